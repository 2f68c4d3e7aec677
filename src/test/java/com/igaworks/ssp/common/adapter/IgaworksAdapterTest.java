/*
 * Tests of the ad adapter for banner, interstitial, video and native ads. They run against a local
 * HttpServer on a free loopback port that records every requested path and answers .png paths with
 * a 4x4 PNG and all other paths with an empty body. Listener interfaces are replaced by dynamic
 * proxies that append each call's name and arguments to the same events list, so that one list
 * shows callbacks and server hits in arrival order. response builds an AdResponse from a campaign
 * JSON whose BASE placeholder becomes the server's address, and waitFor idles the main looper
 * until an expected entry appears.
 */
package com.igaworks.ssp.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.common.model.AdResponse;
import com.igaworks.ssp.part.banner.IgawBannerAd;
import com.igaworks.ssp.part.banner.listener.BannerAdapterListener;
import com.igaworks.ssp.part.banner.view.BannerAdView;
import com.igaworks.ssp.part.interstitial.activity.IGAWInterstitialActivity;
import com.igaworks.ssp.part.interstitial.listener.InterstitialAdapterListener;
import com.igaworks.ssp.part.interstitial.model.InterstitialModel;
import com.igaworks.ssp.part.nativead.IgawNativeAd;
import com.igaworks.ssp.part.nativead.listener.NativeAdapterListener;
import com.igaworks.ssp.part.video.activity.IGAWVideoActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Plays the SSP core's part: it builds ad responses from JSON and hands them to the adapter. */
@RunWith(RobolectricTestRunner.class)
public class IgaworksAdapterTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final IgaworksAdapter adapter = new IgaworksAdapter();
	/** Listener calls, and the paths the ad server was asked for. */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			events.add(exchange.getRequestURI().getPath());
			// PNG paths get the image bytes; every other path answers with length -1, which tells
			// HttpServer there is no body.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : new byte[0];
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	private <T> T recorder(Class<T> type) {
		// Arguments are rendered with Arrays.toString, so a call with 7 records onLoadSuccess[7]
		// and a call without arguments records its bare name.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
			return null;
		});
	}

	private AdResponse response(String campaign) throws Exception {
		// org.json parses leniently, so the unquoted keys and single-quoted strings in the
		// campaign text are accepted.
		return new AdResponse(new JSONObject("{campaigns: [" + campaign.replace("BASE", base) + "]}"));
	}

	private void waitFor(String event) throws Exception {
		// Polls up to 250 times at 20 ms, about five seconds, idling the main looper each time so
		// posted callbacks run; the failure message lists what did arrive.
		for (int i = 0; i < 250 && !events.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(event + " not in " + events, events.contains(event));
	}

	@Test
	public void bannerShowsTheCampaignImage() throws Exception {
		adapter.setBannerMediationAdapterEventListener(recorder(BannerAdapterListener.class));
		IgawBannerAd banner = new IgawBannerAd(app);
		// The last argument comes back as the listener's argument, here onLoadSuccess[7].
		adapter.startBannerAd(app, AdSize.BANNER_320x50, banner, response("{images: ['BASE/banner.png']}"), 7);
		waitFor("onLoadSuccess[7]");
		// The banner's first child is a BannerAdView whose first child image must hold the
		// downloaded PNG.
		BannerAdView shown = (BannerAdView) banner.getChildAt(0);
		assertNotNull(((ImageView) shown.getChildAt(0)).getDrawable());
	}

	@Test
	public void interstitialOpensItsActivityWithTheModel() throws Exception {
		adapter.setInterstitialMediationAdapterEventListener(recorder(InterstitialAdapterListener.class));
		AdResponse response = response("{type: 1, images: ['BASE/full.png']}");
		adapter.loadInterstitial(app, response, 4);
		adapter.showInterstitial(app, response, 4);
		// The list holds exactly these two entries right after load and show, with no wait and no
		// server path, so both callbacks happen inside the calls.
		assertEquals(Arrays.asList("onLoadSuccess[4]", "onShowSuccess[4]"), events);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(IGAWInterstitialActivity.class.getName(), started.getComponent().getClassName());
		// The model arrives as a Serializable extra, carrying the campaign's image URL with BASE
		// replaced.
		InterstitialModel model = (InterstitialModel) started.getSerializableExtra("interstitial_intent_model_data");
		assertEquals(base + "/full.png", model.getImageUrl());
		// Finishing and destroying the shown activity reports onClose with argument 0.
		ActivityController<IGAWInterstitialActivity> shown = Robolectric.buildActivity(IGAWInterstitialActivity.class, started).setup();
		shown.get().finish();
		shown.pause().stop().destroy();
		assertTrue(events.contains("onClose[0]"));
	}

	@Test
	public void videoInterstitialStartsFromTheApplicationContextOrReportsShowFail() throws Exception {
		adapter.setInterstitialMediationAdapterEventListener(recorder(InterstitialAdapterListener.class));
		// A type 2 campaign with VAST web data starts the video activity from the application
		// context itself.
		AdResponse video = response("{type: 2, web_data: '<VAST/>'}");
		adapter.showInterstitial(app, video, 8);
		assertEquals(IGAWVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a device where the video activity cannot be started
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, IGAWVideoActivity.class));
		adapter.showInterstitial(app, video, 9);
		assertEquals(Arrays.asList("onShowSuccess[8]", "onShowFail[9]"), events);
	}

	@Test
	public void nativeAdBindsItsAssetsAndReportsImpressionAndClick() throws Exception {
		adapter.setNativeMediationAdapterEventListener(recorder(NativeAdapterListener.class));
		IgawNativeAd nativeAd = new IgawNativeAd(app);
		LinearLayout container = new LinearLayout(app);
		ImageView icon = new ImageView(app);
		TextView title = new TextView(app), desc = new TextView(app), cta = new TextView(app);
		IgawNativeAd.IgawViewBinder binder = new IgawNativeAd.IgawViewBinder();
		// Each binder field gets an id, and the same id is set on the matching view, so the ad
		// finds its views by id inside the container.
		container.setId(binder.nativeAdViewId = 11);
		icon.setId(binder.iconImageId = 12);
		title.setId(binder.titleId = 13);
		desc.setId(binder.descId = 14);
		cta.setId(binder.callToActionId = 15);
		container.addView(icon);
		container.addView(title);
		container.addView(desc);
		container.addView(cta);
		nativeAd.addView(container);
		nativeAd.setIgawViewBinder(binder);

		adapter.loadNativeAd(app, response("{title: 'Learn words', desc: 'Daily cards', cta_text: 'Install',"
				+ " icon_image_url: 'BASE/icon.png', landing_url: 'https://shop.example/app', title_required: true,"
				+ " impression_urls: ['BASE/imp'], click_report_urls: ['BASE/click']}"), 3, nativeAd);
		// The text fields are bound and load success and onImpression are reported right after the
		// call, while the impression URL and the icon image arrive at the server later, so the
		// test waits for those paths.
		assertTrue(events.contains("onLoadSuccess[3]"));
		assertEquals("Learn words", title.getText().toString());
		assertEquals("Daily cards", desc.getText().toString());
		assertEquals("Install", cta.getText().toString());
		assertTrue(events.contains("onImpression"));
		waitFor("/imp");
		waitFor("/icon.png");
		// A last idle runs any posted work before the icon's drawable is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(icon.getDrawable());

		// Clicking the container reports the click URL, calls onClicked and starts an activity on
		// the landing URL.
		container.performClick();
		waitFor("/click");
		assertTrue(events.contains("onClicked"));
		assertEquals("https://shop.example/app", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void campaignNeedingAnUnboundAssetFailsWithCode3() throws Exception {
		adapter.setNativeMediationAdapterEventListener(recorder(NativeAdapterListener.class));
		IgawNativeAd nativeAd = new IgawNativeAd(app);
		LinearLayout container = new LinearLayout(app);
		IgawNativeAd.IgawViewBinder binder = new IgawNativeAd.IgawViewBinder();
		container.setId(binder.nativeAdViewId = 21);
		nativeAd.addView(container);
		nativeAd.setIgawViewBinder(binder);

		// A campaign that requires a title with no title view bound fails with code 3, and an
		// empty campaigns list fails with code 2; the recorded arguments are the index, then the
		// code.
		adapter.loadNativeAd(app, response("{title: 'No view for me', title_required: true}"), 5, nativeAd);
		adapter.loadNativeAd(app, new AdResponse(new JSONObject("{campaigns: []}")), 6, nativeAd);
		assertEquals(Arrays.asList("onLoadFail[5, 3]", "onLoadFail[6, 2]"), events);
	}
}
