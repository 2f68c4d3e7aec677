// Stand-in for the AdPopcorn SSP SDK's VAST video activity (vendor AAR, not served here); the stand-in plays no video and shows a placeholder block that closes on tap.
package com.igaworks.ssp.part.video.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.igaworks.ssp.part.interstitial.listener.InterstitialEventManager;

public class IGAWVideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView placeholder = new TextView(this);
		placeholder.setText("AdPopcorn video");
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(Color.rgb(60, 60, 140));
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setOnClickListener(v -> finish());
		setContentView(placeholder);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing())
			InterstitialEventManager.getInstance().notifyClose(0);
	}
}
