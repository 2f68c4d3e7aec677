/*
 * Builds its screen in code: a web view, either full screen or centred at 300 by 250 dp, with a
 * Close button at the top end. Any result of building it ends in finish, and onDestroy then
 * releases the SDK for "@exit".
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.rentanix.adlib.config.AdManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Shows an interstitial ("type" interstitial: the markup of "data".ad.adm) or a house dialog
 * ("type" dialog: the page of dialog "did"). An interstitial at "@start" or "@exit" records today
 * as its display date, which canDisplayToday reads. Closing one at "@exit" releases the SDK.
 */
public class AdlibDialogActivity extends Activity {

    /**
     * Kept from the intent so onDestroy can check it.
     */
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        position = intent.getStringExtra("position");
        FrameLayout root = new FrameLayout(this);
        WebView web = new WebView(this);
        // With no "isFull" extra, the web view fills the screen.
        FrameLayout.LayoutParams lp = intent.getBooleanExtra("isFull", true)
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(AdManager.getInstance().dpToPixels(this, 300), AdManager.getInstance().dpToPixels(this, 250), Gravity.CENTER);
        root.addView(web, lp);
        if ("dialog".equals(intent.getStringExtra("type"))) {
            // Uri.encode escapes reserved characters in the dialog id before it goes into the
            // query.
            web.loadUrl(AdlibConfig.getInstance().dlgUrl + "?did=" + Uri.encode(intent.getStringExtra("did")));
        } else {
            try {
                // A missing extra, bad JSON, or no "ad" or "adm" ends the activity at once, and
                // the return skips building the rest.
                String adm = new JSONObject(intent.getStringExtra("data")).getJSONObject("ad").getString("adm");
                web.loadDataWithBaseURL(null, adm, "text/html", "utf-8", null);
            } catch (Exception e) {
                finish();
                return;
            }
            // Any non-null position records the date, as eight digits of year, month and day,
            // under the intent's "mediaKey".
            if (position != null) {
                AdManager.getInstance().saveKeyedString(this, "inters_display_date", intent.getStringExtra("mediaKey"),
                        new SimpleDateFormat("yyyyMMdd").format(new Date()));
            }
        }
        final Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // A missing or zero "backSec" shows the button at once; otherwise it stays invisible until
        // the delay has passed.
        int backSec = intent.getIntExtra("backSec", 0);
        if (backSec > 0) {
            close.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    close.setVisibility(View.VISIBLE);
                }
            }, backSec);
        }
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the "@exit" position releases the SDK.
        if ("@exit".equals(position)) {
            AdManager.getInstance().release();
        }
    }
}
