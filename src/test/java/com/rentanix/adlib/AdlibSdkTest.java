/*
 * Tests the interstitial controller, banner requests, house dialogs and config handling against a
 * local stub server. Each test starts with the manager singleton released and the stub started. A
 * controller for KEY is then attached to a fresh activity, and the test waits until that key's
 * config is initialized and a udid exists. Teardown releases the controller and stops the stub.
 * Waiting is done by polling: waitFor alternates advancing the main looper's clock with short real
 * sleeps, so replies from background threads can land and their main-thread callbacks can run.
 */
package com.rentanix.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.rentanix.adlib.config.AdConfig;
import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.dlg.DialogManager;
import com.rentanix.adlib.dynamicad.layout.AdlibDynamicView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lib.page.core.ads2.AdController;
import lib.page.core.ads2.AdRotator;
import lib.page.core.banner.AdLibBanner;
import lib.page.core.banner.BannerAdapter;
import stub.adlib.AdlibServerStub;

@RunWith(RobolectricTestRunner.class)
public class AdlibSdkTest {

    /**
     * Key under which the controller is created and under which config prefs are saved and read
     * back.
     */
    private static final String KEY = "TESTKEY";
    private Activity activity;
    private InterstitialAdController adlib;

    /** Starts the SDK for one key the way AdLibBanner does, and waits for its config and udid. */
    @Before
    public void attach() throws Exception {
        // Releasing first keeps a config or udid left by an earlier test in this process from
        // satisfying the wait below straight away.
        AdManager.getInstance().release();
        AdlibServerStub.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adlib = new InterstitialAdController(KEY);
        adlib.attach(activity);
        waitFor(() -> AdManager.getInstance().isConfigInitialized(activity, KEY) && AdManager.getInstance().getUdid() != null);
    }

    @After
    public void release() {
        adlib.release(activity);
        AdlibServerStub.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 150 rounds. That is up to 15 s of simulated looper time and about 3 s of real
        // sleep. It returns silently on timeout, so the assertions that follow are what fail.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only moves the simulated clock, so the real sleep gives background threads
            // time to finish their HTTP calls.
            Thread.sleep(20);
        }
    }

    /** Requests a 320x50 banner as AdLibBanner does and returns the handler's messages. */
    private List<Message> requestBanner(FrameLayout container) throws InterruptedException {
        List<Message> got = new ArrayList<>();
        adlib.requestAdOfSize(320, 50, new Handler(Looper.getMainLooper(), msg -> {
            // A copy is kept because the looper recycles the original message after this callback
            // returns.
            got.add(Message.obtain(msg));
            // A message with what 1 carries the rendered ad view in obj, and it is added to the
            // container as a banner host would. The failure cases below arrive as what -1.
            if (msg.what == 1) container.addView((View) msg.obj);
            return true;
        }));
        // Returns once the first message arrives, so callers read entry 0.
        waitFor(() -> !got.isEmpty());
        return got;
    }

    @Test
    public void adLibBannerAddsTheRenderedBanner() throws Exception {
        // Loads the rotation for the app package before the provider is created.
        AdRotator.getInstance().load(activity.getPackageName());
        // the provider is a process-wide singleton: earlier tests' screens may have made it
        java.lang.reflect.Field instance = AdLibBanner.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a new provider bound to this test's
        // activity.
        instance.set(null, null);
        AdLibBanner banner = AdLibBanner.getInstance(activity);
        FrameLayout container = new FrameLayout(activity);
        List<String> events = new ArrayList<>();
        banner.attach(container, new AdController.BannerListener() {
            @Override
            public void onLoaded(BannerAdapter adapter) {
                events.add("loaded");
            }

            @Override
            public void onFailed(BannerAdapter adapter, String message) {
                events.add(message);
            }
        });
        // A failure adds its message instead of "loaded", so the first event tells success from
        // failure.
        waitFor(() -> !events.isEmpty());
        assertEquals("loaded", events.get(0));
        // The rendered banner is expected as the last, topmost child of the container.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdlibDynamicView);
        // The config fetched from the stub is saved per key and includes a request URL.
        assertTrue(AdManager.getInstance().getKeyedStringPref(activity, "config_data", KEY).contains("request_url"));
        // The udid the manager holds is expected to be the device UUID from the provider.
        assertEquals(DeviceUuidProvider.getInstance().getUuid(), AdManager.getInstance().getUdid());
    }

    @Test
    public void bannerFailsWithoutAdOrServer() throws Exception {
        // With the stub set to return no ad, and then with the stub stopped entirely, the
        // handler's first message is expected to be the failure code -1.
        AdlibServerStub.noAd = true;
        assertEquals(-1, requestBanner(new FrameLayout(activity)).get(0).what);
        AdlibServerStub.stop();
        assertEquals(-1, requestBanner(new FrameLayout(activity)).get(0).what);
    }

    private Intent nextStarted(String type) {
        // Drains started intents until one has the wanted type. Non-matching intents are consumed
        // and lost to later calls.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (type.equals(i.getStringExtra("type"))) return i;
        }
        return null;
    }

    @Test
    public void preloadedInterstitialShowsOnceADay() throws Exception {
        // Preloads first: the show call below is expected to succeed only with a ready ad.
        adlib.loadAd();
        waitFor(adlib::isReady);
        assertTrue(adlib.showInterstitial("@start"));
        Intent shown = nextStarted("interstitial");
        assertEquals(AdlibDialogActivity.class.getName(), shown.getComponent().getClassName());
        // Building the dialog activity from the started intent lets the display actually take
        // place, as it would on a device.
        Robolectric.buildActivity(AdlibDialogActivity.class, shown).setup();

        waitFor(adlib::isReady);
        assertTrue(adlib.isReady());
        // A new ad is ready again, so the refusal comes from the once-a-day limit rather than from
        // a missing ad.
        assertFalse(adlib.showInterstitial("@start"));
        assertNull(nextStarted("interstitial"));
    }

    @Test
    public void houseDialogShowsUpToItsCap() throws Exception {
        // Attaching alone is expected to show house dialog d1 from the stub's config. The test
        // waits until its shown count rises.
        waitFor(() -> DialogManager.getInstance().getShownCount(activity, "d1") > 0);
        Intent dialog = nextStarted("dialog");
        assertNotNull(dialog);
        assertEquals("d1", dialog.getStringExtra("did"));
        assertEquals(1, DialogManager.getInstance().getShownCount(activity, "d1"));
        // With d1 shown once, a further showDialog call is refused, as the test expects for its
        // cap.
        assertFalse(adlib.showDialog(activity, "@start"));
    }

    @Test
    public void configReplyWithoutDataIsAskedAgainAtTheStartUrl() throws Exception {
        // the saved, stale config names a config server that answers without data
        HttpServer noData = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noData.createContext("/", ex -> {
            // A result field but no config data.
            byte[] reply = "{\"result\":\"0\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        noData.start();
        AdManager am = AdManager.getInstance();
        am.saveKeyedString(activity, "config_data", KEY, "{\"xcommon\":{\"config_url\":\"http://127.0.0.1:"
                + noData.getAddress().getPort() + "/config\"}}");
        // An update time of 0 makes the saved config look old, so attaching again refetches it
        // from the no-data server.
        am.saveLongPref(activity, "config_data_utime", KEY, 0);
        adlib.attach(activity);
        // request_url appears only after the manager falls back to asking the start URL, which is
        // served by the stub.
        waitFor(() -> am.getKeyedStringPref(activity, "config_data", KEY).contains("request_url"));
        noData.stop(0);
        assertTrue(am.getKeyedStringPref(activity, "config_data", KEY).contains("request_url"));
    }

    @Test
    public void configParsingFillsGettersAndDefaults() throws Exception {
        AdManager am = AdManager.getInstance();
        // Expected mapping: banner_use 20 goes to getRateType1, inters_use 10 to getRateType2, and
        // half_use 30 to getRateType3. The interval of 30 becomes getIntervalSeconds. The grace
        // period, absent from the JSON, defaults to 7200. inters_daily_freq "y" leaves
        // isDateLimited false.
        am.parseConfig(activity, new JSONObject("{\"xsmart\":{\"request_url\":\"http://a/ad\",\"demo_url\":\"http://a/full\"},"
                + "\"xpreload\":{\"interval\":30},\"xschedule\":{\"inters_use\":10,\"banner_use\":20,\"half_use\":30,\"inters_daily_freq\":\"y\"}}"), KEY, null);
        AdConfig c = am.getConfig();
        assertEquals("http://a/ad", c.getAdUrl());
        assertEquals("http://a/full", c.getFullUrl());
        assertEquals(20, c.getRateType1());
        assertEquals(10, c.getRateType2());
        assertEquals(30, c.getRateType3());
        assertEquals(30, c.getIntervalSeconds());
        assertEquals(7200, c.getGraceSeconds());
        assertFalse(c.isDateLimited());

        // A non-numeric banner_use must not replace the config: the same AdConfig object stays
        // current.
        am.parseConfig(activity, new JSONObject("{\"xschedule\":{\"banner_use\":\"bad\"}}"), KEY, null);
        assertSame(c, am.getConfig());
    }
}
