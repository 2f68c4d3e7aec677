package com.tnkfactory.ad.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen size, view visibility and view-tree lookups.
 */
public final class DisplayInfo {

    public static final class DisplaySize {
        public int width;
        public int height;
        /** 1 when the screen is taller than wide, else 0. */
        public int orientation;
    }

    public static DisplaySize getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DisplaySize size = new DisplaySize();
        size.width = metrics.widthPixels;
        size.height = metrics.heightPixels;
        size.orientation = size.width < size.height ? 1 : 0;
        return size;
    }

    public static DisplaySize get(Context context) {
        return getDisplaySize(context);
    }

    /**
     * A view is visible when it is shown on screen with some area; with whole, at least half of
     * its area must be on screen.
     */
    public static boolean isVisible(View view, boolean whole) {
        Rect rect = new Rect();
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0
                || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return !whole || 2L * rect.width() * rect.height() >= (long) view.getWidth() * view.getHeight();
    }

    public static boolean isViewVisible(View view, boolean whole) {
        return isVisible(view, whole);
    }

    /**
     * The colour in the middle of one edge of the bitmap: side 0 top, 1 bottom, 2 left, 3 right.
     */
    public static int edgeColor(Bitmap bitmap, int side) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        switch (side) {
            case 0:
                return bitmap.getPixel(w / 2, 0);
            case 1:
                return bitmap.getPixel(w / 2, h - 1);
            case 2:
                return bitmap.getPixel(0, h / 2);
            default:
                return bitmap.getPixel(w - 1, h / 2);
        }
    }

    /**
     * Every view of the given type in the tree under root, root included.
     */
    public static <T> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    public static <T> List<T> findChildViews(View root, Class<T> type) {
        return findAll(root, type);
    }
}
