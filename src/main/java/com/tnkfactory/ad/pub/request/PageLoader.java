/*
 * Loads one page of ad content for a placement and index. loadPage sends the request with
 * ResultMapper, which turns the raw response into an AdContent on the request thread.
 * ResponseCallback runs on the main thread and may preload the content's HTML in a web view before
 * handing it to the caller. Errors skip the preload and go straight to the caller's onError.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;

import com.tnkfactory.ad.pub.AdContent;
import com.tnkfactory.ad.pub.AdLinkUtils;
import com.tnkfactory.ad.pub.AdWebView;
import com.tnkfactory.ad.pub.DevConfig;
import com.tnkfactory.ad.pub.widget.HandlerBindableWidget;
import com.tnkfactory.framework.vo.ValueObject;

class PageLoader extends BaseRequest {
	public PageLoader(Context context) {
		super(context);
	}

	public void loadPage(String placementId, int index, AdFetchCallback adFetchCallback) {
		sendWithMapper(DevConfig.decode("d66d03d8f9"), DevConfig.decode("c17d15b7ed7d9878e7"), new Object[]{placementId, index}, new ResultMapper(placementId),
				new ResponseCallback(this.context, adFetchCallback));
	}

	final class ResponseCallback extends AdFetchCallback {
		private Context context;
		private AdFetchCallback resultCallback;

		public ResponseCallback(Context context, AdFetchCallback adFetchCallback) {
			this.context = context;
			this.resultCallback = adFetchCallback;
		}

		@Override
		public final void onResult(final Object obj) {
			final AdContent content = (AdContent) obj;
			// Preload the HTML content before handing the result to the caller
			if (!AdLinkUtils.isEmpty(content.html)) {
				AdWebView adWebView = null;
				// Only adType 4 and 5 get a web view; any other type with HTML is delivered at
				// once.
				if (content.adType == 4) {
					adWebView = new AdWebView(context);
					if (content.extraSettings != null) {
						adWebView.applyExtraSettings();
					}
				} else if (content.adType == 5) {
					int layer = content.layoutType;
					// Layout types 0 and 1 enable floating; any other value disables it.
					boolean floatingEnabled = (layer == 0 || layer == 1);
					adWebView = new HandlerBindableWidget(context, floatingEnabled);
				}
				if (adWebView != null) {
					content.webView = adWebView;
					adWebView.setPageListener(new AdWebView.PageListener() {
						@Override
						public final void onPageFinished() {
							// The listener is cleared before delivering, so a later page-finished
							// event cannot deliver the same content twice.
							content.webView.setPageListener(null);
							deliver(content);
						}
					});
					content.webView.loadDataWithBaseURL(content.baseUrl, content.html, "text/html", "utf-8", null);
					// Delivery is left to onPageFinished, so the caller hears nothing until the
					// page has loaded.
					return;
				}
			}
			deliver(content);
		}

		@Override
		public final void onError(Throwable th) {
			// With a null caller callback, both onError and deliver do nothing.
			AdFetchCallback adFetchCallback = this.resultCallback;
			if (adFetchCallback != null) {
				adFetchCallback.onError(th);
			}
		}

		final void deliver(Object obj) {
			AdFetchCallback adFetchCallback = this.resultCallback;
			if (adFetchCallback != null) {
				adFetchCallback.onResult(obj);
			}
		}
	}

	final class ResultMapper implements ResultTransformer {
		private String placementId;

		public ResultMapper(String placementId) {
			this.placementId = placementId;
		}

		@Override
		public final Object transform(Object result) {
			// Null and Throwable results pass through unchanged, so CallbackHandler can still
			// route failures to onError; anything else is cast to ValueObject.
			if (result == null || (result instanceof Throwable)) {
				return result;
			}
			ValueObject vo = (ValueObject) result;
			return new AdContent(context, vo);
		}
	}
}
