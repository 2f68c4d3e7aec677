// Stand-in for the AdPopcorn SSP SDK's interstitial activity (vendor AAR, not served here); it shows the model's web data or image with a close button.
package com.igaworks.ssp.part.interstitial.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.igaworks.ssp.common.image.ImageLoader;
import com.igaworks.ssp.common.util.StringUtil;
import com.igaworks.ssp.part.interstitial.listener.InterstitialEventManager;
import com.igaworks.ssp.part.interstitial.model.InterstitialModel;

public class IGAWInterstitialActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InterstitialModel model = (InterstitialModel) getIntent().getSerializableExtra("interstitial_intent_model_data");
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		if (model != null && StringUtil.isNotEmpty(model.getWebData())) {
			WebView web = new WebView(this);
			web.loadData(model.getWebData(), "text/html", "utf-8");
			root.addView(web);
		} else if (model != null && StringUtil.isNotEmpty(model.getImageUrl())) {
			ImageView image = new ImageView(this);
			root.addView(image);
			ImageLoader.loadInto(this, model.getImageUrl(), image, 0, 0, null);
		}
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(v -> finish());
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing())
			InterstitialEventManager.getInstance().notifyClose(0);
	}
}
