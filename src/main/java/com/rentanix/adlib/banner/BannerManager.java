/*
 * Sends banner ad requests to the ad server and reports each outcome to the request's AdListener2
 * as a result code or as loaded ad data. sendRequest builds the query from the request JSON,
 * hashes the full URL into a cache key, and checks a cache of recent failures before starting an
 * AdHttpTask. The Handler it creates parses the reply and records network failures (300) and parse
 * failures (400) through storeEntry, which the next identical request then reads.
 */
package com.rentanix.adlib.banner;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.config.AdConfigDefaults;
import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.util.AdHttpTask;
import com.rentanix.adlib.util.AdLogger;

import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 광고 통신 담당 핸들러 클래스
 */
public class BannerManager {
	/**
	 * Shared manager created on the first getInstance call, so loaders share the cache and context
	 * below.
	 */
	private static BannerManager instance;

	/**
	 * Last context passed to setContext; it builds the common query, so a later loader's context
	 * replaces an earlier one.
	 */
	private Context context = null;

	/**
	 * Failure outcomes keyed by the MD5 of the full request URL, so requests with identical
	 * parameters share one entry.
	 */
	private Hashtable<String, CacheEntry> cache = new Hashtable<String, CacheEntry>();

	/**
	 * 광고 컴포넌트 인스턴스 반환
	 * @return
     */
	public static BannerManager getInstance(){
		if(instance == null){
			instance = new BannerManager();
		}
		return instance;
	}

	/**
	 * 컨텍스트 설정
	 * @param context
     */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 광고 서버로 요청 전송
	 * @param request 서버 요청 파라미터
     */
	public void sendRequest(JSONObject request) {
		try {
			// A missing key makes these getters throw, which sends control to the outer catch and
			// reports 100 when the listener can be read.
			final AdListener2 listener = (AdListener2) request.get("adListener");
			String requestUrl = request.getString("url");
			String mediaKey = request.getString("mediaKey");
			int adType = request.getInt("type");
			int prod = request.getInt("prod");
			int width = request.getInt("width");
			int height = request.getInt("height");

			if(requestUrl == null){
				return;
			}

			if(mediaKey == null){
				return;
			}

			if(listener == null){
				return;
			}

			// Starts from AdManager's common parameters and appends the banner ones; the append
			// order fixes the query string and so the cache key.
			Uri.Builder params = AdManager.getInstance().buildUriBuilder(context);
			params.appendQueryParameter("key", mediaKey);
			params.appendQueryParameter("type", adType + "");
			params.appendQueryParameter("prod", prod + "");
			params.appendQueryParameter("width", width + "");
			params.appendQueryParameter("height", height + "");

			// house=Y is added only when isHouseAd is present and true; false adds nothing.
			if (request.isNull("isHouseAd") == false) {
				if (request.getBoolean("isHouseAd")) {
					params.appendQueryParameter("house", "Y");
				}
			}

			params.appendQueryParameter("e_client" , request.getString("eClient"));
			params.appendQueryParameter("e_load" , request.getString("eLoad"));
			params.appendQueryParameter("e_auto" , request.getString("eAuto"));

			// The full URL only derives the cache key; the HTTP task receives the base URL and the
			// builder separately.
			String url = requestUrl + "?" + params.build().getEncodedQuery();
			AdLogger.getInstance().info(getClass(), "send() url >> " + requestUrl);

			final String cacheKey = AdManager.getInstance().md5(url);

			// The no-argument Handler binds to the calling thread's Looper, so sendRequest must
			// run on a thread that has one, or construction throws and the outer catch reports
			// 100. This handler treats what 1 as a network error and what 2 as response text.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					AdListener2 listener = null;

					try {
						listener = (AdListener2) request.get("adListener");
					} catch (JSONException e) {
					}

					switch(msg.what){

					case 1:
						// 네트워크 에러
						AdLogger.getInstance().info(this.getClass(), "HTTP Connection : Error - " + (msg.obj != null ? msg.obj.toString() : ""));
						// Network failures are cached so identical requests are answered with 300
						// until the current retry delay passes.
						storeFailure(cacheKey, 300);
						if (listener != null) {
							listener.onResultCode(300);
						}
						break;
					case 2:
						// 분석
						AdLogger.getInstance().info(this.getClass(), "HTTP Connection : Success");
						String responseText = (String)msg.obj;
						try {
							JSONObject response = new JSONObject(responseText);
							// Stays true unless exactly one ad is delivered; another result or
							// count, or an exception from onAdLoaded, ends in code 200, which is
							// not cached.
							boolean canNotReceiveAds = true;

							String result = response.getString("result");
							if(result.equals("0")){
								JSONObject data = response.getJSONObject("data");
								// throws when the interval is missing, even though banners do not cache it
								data.getInt("interval");

								if(data.isNull("count") == false){
									int count = data.getInt("count");
									if(count == 1){
										if (listener != null) {
											try {
												// An exception thrown by the listener is swallowed
												// and leaves canNotReceiveAds true, so the same
												// listener then also receives 200.
												listener.onAdLoaded(data);
												canNotReceiveAds = false;
											} catch (Exception e) {

											}
										} else {
											canNotReceiveAds = false;
										}
									}
								}
							}

							if (canNotReceiveAds) {
								if(listener != null){
									listener.onResultCode(200);
								}
							}
						}catch(Exception e){
							AdLogger.getInstance().error(this.getClass(), "[Receive Data Parsing Error] e:" + e.toString() + ", msg:" + e.getMessage());
							// Unparseable text, a missing result, data or interval field, or a
							// non-integer count lands here and is cached as 400 for the default 60
							// seconds.
							storeFailure(cacheKey, 400);
							if(listener != null){
								listener.onResultCode(400);
							}
						}
						break;
					}
				}
			};

			boolean cacheHit = false;
			if (cache.containsKey(cacheKey)) {
				CacheEntry ce = cache.get(cacheKey);
				Date now = new Date();

				// An entry marked used is dropped whether or not its lifetime has passed, and the
				// request then goes to the server.
				if (ce.used) {
					long cacheExpireDate = ce.loadedAt.getTime() + (ce.lifetimeSeconds * 1000);
					if (cacheExpireDate < now.getTime()) {
						cache.remove(cacheKey);
					} else {
						cache.remove(cacheKey);
					}
				} else {
					// A cached network failure waits out the retry delay at its retryIndex; after
					// the delay the entry is kept, so the next network failure can read it and
					// advance the index.
					if (ce.status == 300) {
						long cacheExpireDate = ce.loadedAt.getTime() + (AdConfigDefaults.retryIntervals[ce.retryIndex] * 1000);
						if (cacheExpireDate < now.getTime()) {

						} else {
							cacheHit = true;
							if (listener != null) {
								listener.onResultCode(ce.status);
							}
						}
					} else {
						// Other failures (400) use intervalSeconds, which stays 60 because
						// storeFailure passes -1: stored at 0 s, a request at 30 s gets 400
						// without network, and at 61 s the entry is removed and the request goes
						// out.
						long cacheExpireDate = ce.loadedAt.getTime() + (ce.intervalSeconds * 1000);

						if (cacheExpireDate < now.getTime()) {
							cache.remove(cacheKey);
						} else {
							cacheHit = true;
							if (listener != null) {
								listener.onResultCode(ce.status);
							}
						}
					}
				}
			}

			if (cacheHit == false) {
				AdHttpTask httpTask = new AdHttpTask(handler);
				// Posts to the base URL with the built parameters; the handler above receives the
				// outcome.
				httpTask.execute(requestUrl, params, AdHttpTask.HttpMethod.POST);
			}

		}catch(Exception e){
			// The listener is read again because the failure may precede the local variable; if it
			// cannot be read, no code is reported.
			try {
				AdListener2 listener = (AdListener2) request.get("adListener");
				if(listener != null){
					listener.onResultCode(100);
				}
			} catch (Exception e2) {

			}

			AdLogger.getInstance().error(BannerManager.class, "[send] e:" + e.toString() + ", msg:" + e.getMessage());
		}
	}

	private void storeFailure(final String cacheKey, int status) {
		storeEntry(cacheKey, status, -1);
	}

	/**
	 * Replaces any entry for the key with a fresh unused one stamped now. For status 300 the
	 * retryIndex continues from the previous entry, 0 with none, then one higher per failure,
	 * wrapping to 0 after the last retry interval; other statuses start at 0.
	 */
	private void storeEntry(final String cacheKey, int status, int lifetime) {
		try {
			if(cache == null) {
				cache = new Hashtable<String, CacheEntry>();
			}

			CacheEntry ce = new CacheEntry();
			ce.used = false;
			ce.status = status;
			ce.loadedAt = new Date();
			// Only a positive lifetime overrides the 60-second default interval.
			if (lifetime > 0) {
				ce.intervalSeconds = lifetime;
			}

			if (status == 300) {
				CacheEntry oldCe = cache.get(cacheKey);

				if (oldCe != null) {
					if (oldCe.retryIndex < (AdConfigDefaults.retryIntervals.length - 1)) {
						ce.retryIndex = oldCe.retryIndex + 1;
					} else {
						ce.retryIndex = 0;
					}
				}
			}

			cache.put(cacheKey, ce);

		} catch (Exception e) {

		}
	}
}
