package com.tnkfactory.ad.pub;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.pub.request.AdFetchCallback;
import com.tnkfactory.ad.pub.request.PopupPageLoader;
import com.tnkfactory.ad.pub.request.RequestExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        await(() -> !loaded.isEmpty());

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
                events.add(-100);
            }
        });
        popup.attachToContainer(container);
        await(() -> events.contains(-100) && server.requests.contains("bid ad-popup"));

        popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> events.contains(AdListener.CLOSE_SIMPLE));
        assertEquals(View.GONE, popup.getVisibility());
        server.stop();
    }
}
