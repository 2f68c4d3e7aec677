/*
 * Tests the banner view and the banner provider against a local fake ad server. Before each test,
 * its base URL is written into the static RequestExecutor.serverUrl. The server records each
 * request as a line such as "bid <ad>", "ping /track/<ad>" or "action <ad>", and tests wait for
 * those lines. Both the view listener and the provider listener append to one events list, so the
 * order of loads and errors can be asserted.
 */
package com.tnkfactory.ad;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tnkfactory.ad.pub.DisplayInfo;
import com.tnkfactory.ad.pub.request.RequestExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lib.page.core.R;
import lib.page.core.ads2.AdController;
import lib.page.core.ads2.AdRotator;
import lib.page.core.banner.BannerAdapter;
import lib.page.core.banner.TnkBannerProvider;
import tnk.TnkAdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    private TnkAdServer server;
    private Activity activity;
    private FrameLayout root;
    /**
     * Errors are recorded by their enum name, for example FAIL_NO_AD.
     */
    private final List<String> events = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onLoad(AdItem item) {
            events.add("load");
        }

        @Override
        public void onError(AdItem item, AdError error) {
            events.add(error.name());
        }

        @Override
        public void onShow(AdItem item) {
            events.add("show");
        }

        @Override
        public void onClick(AdItem item) {
            events.add("click");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TnkAdServer();
        // Static, so it is set again for every test; loadFailuresReachOnError clears it on
        // purpose.
        RequestExecutor.serverUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        // The root is set as content so banners added to it get laid out with real sizes.
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The height is a layout-params value in pixels or WRAP_CONTENT, and decides whether the
     * view's height check passes.
     */
    private BannerAdView banner(String placementId, int height) {
        BannerAdView view = new BannerAdView(activity, placementId);
        view.setListener(listener);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @Test
    public void providerBannerLoadsShowsReportsImpressionAndClick() throws Exception {
        AdRotator.getInstance().load(activity.getPackageName());
        // the provider is a process-wide singleton: earlier tests' screens may have made it
        java.lang.reflect.Field instance = TnkBannerProvider.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance create a provider on this test's
        // activity.
        instance.set(null, null);
        View view = TnkBannerProvider.getInstance(activity).attach(root, new AdController.BannerListener() {
            @Override
            public void onLoaded(BannerAdapter adapter) {
                events.add("load");
            }

            @Override
            public void onFailed(BannerAdapter adapter, String message) {
                events.add(message);
            }
        });
        // The fake server names ads "ad-" plus the placement id taken from resources.
        String ad = "ad-" + activity.getString(R.string.tnkad_placement_id);
        // Waits for both the load callback and the impression ping to the track path.
        await(() -> events.contains("load") && server.requests.contains("ping /track/" + ad));
        assertTrue(server.requests.contains("bid " + ad));
        // The first TextView found in the rendered tree holds the served title.
        List<TextView> texts = DisplayInfo.findAll(view, TextView.class);
        assertEquals("Learn ten words a day", texts.get(0).getText().toString());

        // Tapping the first image is expected to send an action request and open a VIEW intent for
        // the landing URL, with the ad id in its query.
        DisplayInfo.findAll(view, ImageView.class).get(0).performClick();
        await(() -> server.requests.contains("action " + ad));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith(server.url() + "/landing/" + ad + "?ad=" + ad));
    }

    @Test
    public void loadFailuresReachOnError() throws Exception {
        // This failure arrives before load returns, since the list is checked without waiting.
        banner("", ViewGroup.LayoutParams.WRAP_CONTENT).load();
        assertEquals(List.of("FAIL_NO_PLACEMENT_ID"), events);

        BannerAdView twice = banner("twice", ViewGroup.LayoutParams.WRAP_CONTENT);
        twice.load();
        // The second load on the same view fails right away; the event is at index 1, after the
        // earlier placement failure.
        twice.load();
        assertEquals("FAIL_DUP_LOAD", events.get(1));

        // The server answers this placement with no fill.
        server.noFill.add("empty");
        banner("empty", ViewGroup.LayoutParams.WRAP_CONTENT).load();
        await(() -> events.contains("FAIL_NO_AD"));

        // a feed banner squeezed below 90 dp is refused
        banner("short", 50).load();
        await(() -> events.contains("FAIL_BANNER_HEIGHT_100DP"));

        // With no server URL the request cannot be made, which is reported as FAIL_SYSTEM. The
        // next setUp restores the URL.
        RequestExecutor.serverUrl = null;
        banner("offline", ViewGroup.LayoutParams.WRAP_CONTENT).load();
        await(() -> events.contains("FAIL_SYSTEM"));
    }
}
