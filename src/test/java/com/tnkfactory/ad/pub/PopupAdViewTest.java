/*
 * Tests popup ads, tap counting and image fetching. The first test loads popup content through
 * PopupPageLoader from the fake ad server and shows it in a container of matching size. It then
 * checks the impression and bid, and that a back key press closes the popup with CLOSE_SIMPLE and
 * hides it. The second checks that TapDetector reports a burst of quick taps only once. The third
 * serves an undecodable reply and then a real PNG from one URL, and checks that BitmapLoader
 * returns null and then a bitmap.
 */
package com.tnkfactory.ad.pub;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.pub.request.AdFetchCallback;
import com.tnkfactory.ad.pub.request.PopupPageLoader;
import com.tnkfactory.ad.pub.request.RequestExecutor;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import tnk.TnkAdServer;

@RunWith(RobolectricTestRunner.class)
public class PopupAdViewTest {

    @Test
    public void popupShowsInItsContainerAndClosesOnBack() throws Exception {
        TnkAdServer server = new TnkAdServer();
        RequestExecutor.serverUrl = server.url();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AdContent> loaded = new ArrayList<>();
        new PopupPageLoader(activity).loadPage("popup", 2, new AdFetchCallback() {
            @Override
            public void onLoaded(Object ad) {
                loaded.add((AdContent) ad);
            }
        });
        // The loaded content is needed before the popup view can be created from it.
        await(() -> !loaded.isEmpty());

        // The container is given the same 300 by 400 size that the popup is created with.
        ContainerLayout container = new ContainerLayout(activity, 300, 400);
        activity.setContentView(container);
        PopupAdView popup = PopupAdView.create(activity, 300, 400, loaded.get(0));
        List<Integer> events = new ArrayList<>();
        popup.setListener(new ViewListener() {
            public void onVerified(int errorCode) {
            }

            public void onClicked() {
            }

            public void onEvent(int event) {
                events.add(event);
            }

            public void onImpression() {
                // The impression is recorded as -100 in the same list as the other event codes.
                events.add(-100);
            }
        });
        popup.attachToContainer(container);
        await(() -> events.contains(-100) && server.requests.contains("bid ad-popup"));

        // Both the down and the up of the back key are sent, as a real key press would send them.
        popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> events.contains(AdListener.CLOSE_SIMPLE));
        assertEquals(View.GONE, popup.getVisibility());
        server.stop();
    }

    @Test
    public void tapsWithinOneAndAHalfSecondsCountOnce() {
        TapDetector detector = new TapDetector(Robolectric.buildActivity(Activity.class).setup().get());
        List<Integer> taps = new ArrayList<>();
        // The tap callback is replaced, so each reported tap adds one entry.
        detector.gestureListener.tapCallback = () -> taps.add(1);
        long now = SystemClock.uptimeMillis();
        // Taps start at now, now + 500 and now + 1000, each lifted after 50 ms. All three fall
        // within 1500 ms and are expected to count as one.
        for (long at = now; at < now + 1500; at += 500) {
            detector.onTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            detector.onTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertEquals(1, taps.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageReplyThatDoesNotDecodeIsFetchedAgain() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 RGB image encoded as PNG, used for the second reply.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // A one-element array lets the server handler see the reply being swapped later.
        byte[][] reply = {"<html>busy</html>".getBytes("UTF-8")};
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply[0].length);
            exchange.getResponseBody().write(reply[0]);
            exchange.close();
        });
        images.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/img/banner.png";
        // The HTML body does not decode, so null is expected.
        assertNull(BitmapLoader.loadBitmap(activity, url));
        reply[0] = png.toByteArray();
        // The same URL returns a bitmap once the reply is a real PNG, so the earlier failure was
        // not kept for that URL.
        assertNotNull(BitmapLoader.loadBitmap(activity, url));
        images.stop(0);
    }
}
