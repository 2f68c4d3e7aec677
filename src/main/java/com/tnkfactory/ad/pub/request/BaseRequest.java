/*
 * Base for request classes: each send method builds a RequestThread from the stored context and
 * app ID and starts it, so the call returns at once and the work runs off the calling thread. The
 * three variants differ in what follows the request: a result mapper plus callback, a callback
 * alone, or tracking pings with no callback. Results come back through CallbackHandler, which is
 * bound to the main looper, so callbacks run on the main thread.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tnkfactory.ad.pub.AdExtra;
import com.tnkfactory.ad.pub.DevConfig;

import java.util.List;

class BaseRequest {
	static final String serverKey = DevConfig.isDev ? "ce6c1586fa0bde24f77a720d2af73eb68bd91716365c868a1f5af86a11eee976344c"
			: "ce6c1586fa0bde24f26f2a5730f233b189ce0c0b3d0bcb861d18a37014aae83931";
	private String appId = null;
	protected Context context = null;

	/**
	 * Without an explicit app ID, one decoded from a fixed string through DevConfig is used.
	 */
	protected BaseRequest(Context context) {
		this(context, DevConfig.decode(DevConfig.isDev ? "ce6c1586fa0bde24e7716f4770ed3bbb8cdb000d2b57d1c71358ba310bebad777b49c3"
				: "ce6c1586fa0bde24f26f2a5730f233b189ce0c0b3d0bcb861d18a37014aae83931"));
	}

	protected BaseRequest(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	protected final void sendWithMapper(String baseUrl, String method, Object[] params, ResultTransformer resultMapper,
			AdFetchCallback adFetchCallback) {
		RequestThread requestThread = new RequestThread(context, appId, baseUrl, method, params, null);
		// The mapper runs on the request thread before the result is posted, so the callback
		// receives the transformed object.
		requestThread.resultMapper = resultMapper;
		requestThread.handler = new CallbackHandler(adFetchCallback);
		requestThread.start();
	}

	protected final void sendWithCallback(String baseUrl, String method, Object[] params, AdFetchCallback adFetchCallback) {
		RequestThread requestThread = new RequestThread(context, appId, baseUrl, method, params, null);
		requestThread.urls = null;
		// With a null callback no handler is set, and the thread posts nothing back.
		if (adFetchCallback != null) {
			requestThread.handler = new CallbackHandler(adFetchCallback);
		}
		requestThread.start();
	}

	protected final void sendTracked(String baseUrl, String method, Object[] params, AdExtra adExtra, List<String> pingUrls) {
		RequestThread requestThread = new RequestThread(this.context, appId, baseUrl, method, params, adExtra);
		// No handler is set, so no result is delivered; the ping URLs are requested after the call
		// finishes, on the same thread.
		requestThread.urls = pingUrls;
		requestThread.start();
	}

	static final class CallbackHandler extends Handler {
		private AdFetchCallback callback;

		public CallbackHandler(AdFetchCallback callback) {
			super(Looper.getMainLooper());
			this.callback = callback;
		}

		@Override
		public final void handleMessage(Message msg) {
			try {
				Object obj = msg.obj;
				// Only what == 1 is handled, the code RequestThread uses; a Throwable result,
				// including a caught request failure, goes to onError and anything else to
				// onResult.
				switch (msg.what) {
					case 1: {
						if (obj instanceof Throwable) {
							this.callback.onError((Throwable) obj);
						} else {
							this.callback.onResult(obj);
						}
						break;
					}
				}
			} catch (Throwable e) {
				// Exceptions thrown by the callback are printed and swallowed so they do not
				// propagate into the main looper.
				e.printStackTrace();
			}
		}
	}
}
