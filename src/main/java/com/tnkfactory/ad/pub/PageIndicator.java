package com.tnkfactory.ad.pub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one a page, the current one filled.
 */
final class PageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int currentPage;

    PageIndicator(Context context) {
        super(context);
    }

    void setCount(int count) {
        this.count = count;
        invalidate();
    }

    void setCurrentPage(int page) {
        this.currentPage = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float left = (getWidth() - count * radius * 3) / 2f + radius * 1.5f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(left + i * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
