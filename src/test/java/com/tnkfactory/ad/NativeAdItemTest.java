/*
 * Tests native ads that fill the app's own views, against the local fake ad server. NativeAdLayout
 * tells the item, by view id, where the title goes, which container receives the image, and which
 * views are clickable. The first test loads before binding and checks the filled views and the
 * show, bid and action requests. The second binds before loading, with two ads on the same views
 * in turn. It checks that a raw touch on the container reaches the ad bound last.
 */
package com.tnkfactory.ad;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tnkfactory.ad.pub.NativeAdLayout;
import com.tnkfactory.ad.pub.request.RequestExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tnk.TnkAdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdItemTest {

    @Test
    public void nativeAdFillsTheAppsViewsAndReportsImpressionAndClick() throws Exception {
        TnkAdServer server = new TnkAdServer();
        RequestExecutor.serverUrl = server.url();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout group = new LinearLayout(activity);
        TextView title = new TextView(activity);
        // Ids 1 and 2 are what the layout fields below refer to; the item looks them up inside the
        // bound group.
        title.setId(1);
        FrameLayout container = new FrameLayout(activity);
        container.setId(2);
        group.addView(title, 300, 40);
        group.addView(container, 300, 100);
        activity.setContentView(group);

        List<String> events = new ArrayList<>();
        NativeAdItem item = new NativeAdItem(activity, "native");
        item.setListener(new AdListener() {
            @Override
            public void onLoad(AdItem ad) {
                events.add("load");
            }

            @Override
            public void onShow(AdItem ad) {
                events.add("show");
            }
        });
        // Here the ad is loaded before it is bound; the second test does the opposite.
        item.load();
        await(() -> events.contains("load"));

        NativeAdLayout layout = new NativeAdLayout();
        layout.hasTitle = true;
        layout.titleId = 1;
        layout.containerId = 2;
        // The image container is the only view that reports clicks.
        layout.clickableIds = new int[]{2};
        item.bind(group, layout);
        // Binding a loaded ad is expected to fire onShow and a bid request for "ad-native".
        await(() -> events.contains("show") && server.requests.contains("bid ad-native"));
        assertEquals("Learn ten words a day", title.getText().toString());
        // The served image is placed as the container's first child.
        assertTrue(container.getChildAt(0) instanceof ImageView);

        container.performClick();
        await(() -> server.requests.contains("action ad-native"));
        server.stop();
    }

    @Test
    public void anAdBoundAfterATapModeAdGetsTheTaps() throws Exception {
        TnkAdServer server = new TnkAdServer();
        // The server answers the "tap" placement in tap mode.
        server.tapClick.add("tap");
        RequestExecutor.serverUrl = server.url();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout group = new LinearLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(2);
        group.addView(container, 300, 100);
        activity.setContentView(group);
        NativeAdLayout layout = new NativeAdLayout();
        layout.containerId = 2;
        layout.clickableIds = new int[]{2};

        List<String> events = new ArrayList<>();
        // Both items share one container and layout. The tap-mode ad is bound first and the plain
        // one second, and each waits for its own show.
        for (String placement : new String[]{"tap", "native"}) {
            NativeAdItem item = new NativeAdItem(activity, placement);
            item.setListener(new AdListener() {
                @Override
                public void onShow(AdItem ad) {
                    events.add("show " + placement);
                }
            });
            item.bind(group, layout);
            item.load();
            await(() -> events.contains("show " + placement));
        }

        long now = SystemClock.uptimeMillis();
        // A raw down and up 50 ms apart, rather than performClick, drives the touch path. The
        // action is expected only for the later-bound "native" ad.
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> server.requests.contains("action ad-native"));
        server.stop();
    }
}
