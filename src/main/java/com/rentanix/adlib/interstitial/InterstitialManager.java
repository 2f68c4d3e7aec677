/*
 * Sends interstitial ad requests to the ad server and reports each outcome to the request's
 * AdListener2. sendRequest turns the request JSON into a query, hashes the full URL into a cache
 * key, and answers with 201 while a stored outcome is still fresh; otherwise an AdHttpTask fetches
 * the reply and the Handler parses it. Network failures (300), parse failures (400) and no-ad
 * replies (200) are stored through storeEntry. clearCache discards both the cache and the
 * singleton, so the next getInstance starts empty.
 */
package com.rentanix.adlib.interstitial;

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

public class InterstitialManager {
	/**
	 * Created lazily; clearCache sets it back to null so the next getInstance builds a fresh
	 * manager.
	 */
	private static InterstitialManager instance;

	/**
	 * A manager created after clearCache has no context until setContext is called again, as
	 * InterstitialLoader's constructor does.
	 */
	private Context context = null;

	/**
	 * Outcomes keyed by the MD5 of the full request URL; clearCache sets this to null, which
	 * storeEntry handles.
	 */
	private Hashtable<String, CacheEntry> cache = new Hashtable<String, CacheEntry>();
	
	public static InterstitialManager getInstance(){
		if(instance == null){
			instance = new InterstitialManager();
		}
		return instance;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void sendRequest(JSONObject request){
		try{
			// Getters throw on a missing key, sending control to the outer catch, which reports
			// 100.
			final AdListener2 listener = (AdListener2)request.get("adListener");
			String requestUrl = request.getString("url");
			String mediaKey = request.getString("mediaKey");
			int adType = request.getInt("type");
			int prod = request.getInt("prod");
			
			if(requestUrl == null){
				return;
			}
			
			if(mediaKey == null){
				return;
			}
			
			if(listener == null){
				return;
			}
			
			Uri.Builder params = AdManager.getInstance().buildUriBuilder(context);
			params.appendQueryParameter("key", mediaKey);
			params.appendQueryParameter("type", adType + "");
			params.appendQueryParameter("prod", prod + "");
			
			// Width and height are sent only when the request holds them; getString turns the
			// stored integers into text.
			if(request.isNull("width") == false){
				params.appendQueryParameter("width", request.getString("width"));
			}
			if(request.isNull("height") == false){
				params.appendQueryParameter("height", request.getString("height"));
			}
			
			if(request.isNull("isHouseAd") == false){
				if(request.getBoolean("isHouseAd") == true){
					params.appendQueryParameter("house", "Y");
				}
			}
			
			params.appendQueryParameter("e_client" , request.getString("eClient"));
			params.appendQueryParameter("e_load" , request.getString("eLoad"));
			params.appendQueryParameter("e_auto" , request.getString("eAuto"));
			
			// The full URL only derives the cache key; the HTTP task posts the base URL with the
			// builder's parameters.
			String url = requestUrl + "?" + params.build().getEncodedQuery();

			final String cacheKey = AdManager.getInstance().md5(url);

			// The no-argument Handler binds to the calling thread's Looper, so sendRequest must
			// run on a thread with one. This handler treats what 1 as a network error and what 2
			// as response text.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					AdListener2 listener = null;

					try {
						listener = (AdListener2)request.get("adListener");
					} catch (JSONException e) {
					}

					switch(msg.what){
						case 1:
							// 네트워크 에러
							AdLogger.getInstance().info(this.getClass(), "HTTP Connection : Error - " + (msg.obj != null ? msg.obj.toString() : ""));
							// Cached so identical requests get 201 until the retry delay at the
							// stored retryIndex passes.
							storeFailure(cacheKey, 300);
							if(listener != null){
								listener.onResultCode(300);
							}
							break;
						case 2:
							// 분석
							AdLogger.getInstance().info(this.getClass(), "HTTP Connection : Success");
							String responseText = (String)msg.obj;
							// Stays -1 unless result is "0", so a no-ad reply without data keeps
							// the 60-second default.
							int interval = -1;
							try{
								JSONObject response = new JSONObject(responseText);

								boolean canNotReceiveAds = true;

								String result = response.getString("result");
								if(result.equals("0")){
									JSONObject data = response.getJSONObject("data");
									// Read before count, so a missing or non-integer interval
									// throws and the reply is handled as a 400.
									interval = data.getInt("interval");

									if(data.isNull("count") == false){
										int count = data.getInt("count");
										if(count == 1){
											try {
												JSONObject ad = data.getJSONObject("ad");
												// An ad is accepted only when data.ad exists and its
												// adm is present; otherwise, or if onAdLoaded
												// throws, the reply falls through to 200.
												if (ad.isNull("adm") == false) {
													if(listener != null){
														listener.onAdLoaded(data);
													}
													// Set after onAdLoaded returns, so the ad counts as
													// received even with no listener.
													canNotReceiveAds = false;
												}
											} catch (Exception e) {

											}
										}
									}
								}

								if (canNotReceiveAds) {
									// A no-ad reply is cached for the server's interval in
									// seconds: interval 120 holds back identical requests for 120
									// s, while 0 or -1 keeps the 60-second default.
									storeEntry(cacheKey, 200, interval);
									if(listener != null){
										listener.onResultCode(200);
									}
								}
							}catch(Exception e){
								AdLogger.getInstance().error(this.getClass(), "[Receive Data Parsing Error] e:" + e.toString() + ", msg:" + e.getMessage());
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

				// Used entries are dropped whatever their age, and the request proceeds.
				if (ce.used) {
					long cacheExpireDate = ce.loadedAt.getTime() + (ce.lifetimeSeconds * 1000);
					if (cacheExpireDate < now.getTime()) {
						cache.remove(cacheKey);
					} else {
						cache.remove(cacheKey);
					}
				} else {
					// Network failure: within the retry delay the listener gets 201; after it the
					// entry is kept so the next failure can advance retryIndex.
					if (ce.status == 300) {
						long cacheExpireDate = ce.loadedAt.getTime() + (AdConfigDefaults.retryIntervals[ce.retryIndex] * 1000);
						if (cacheExpireDate < now.getTime()) {

						} else {
							cacheHit = true;
							if (listener != null) {
								// Cache hits report 201 rather than the stored status, so a cached
								// 300, 200 or 400 look alike to the listener.
								listener.onResultCode(201);
							}
						}
					} else {
						// Stored 200 and 400 outcomes expire after intervalSeconds: stored at 0 s
						// with interval 60, a request at 59 s gets 201, while one at 61 s removes
						// the entry and goes to the server.
						long cacheExpireDate = ce.loadedAt.getTime() + (ce.intervalSeconds * 1000);

						if (cacheExpireDate < now.getTime()) {
							cache.remove(cacheKey);
						} else {
							cacheHit = true;
							if (listener != null) {
								listener.onResultCode(201);
							}
						}
					}
				}
			}
			
			if (cacheHit == false) {
				AdHttpTask httpTask = new AdHttpTask(handler);
				httpTask.execute(requestUrl, params, AdHttpTask.HttpMethod.POST);
			}
			
		}catch(Exception e){
			try {
				// The listener is read again because the failure may precede the local variable;
				// if it cannot be read, no code is reported.
				AdListener2 listener = (AdListener2) request.get("adListener");
				if(listener != null){
					listener.onResultCode(100);
				}
			}catch (Exception e2) { }
			
			AdLogger.getInstance().error(InterstitialManager.class, "[send] e:" + e.toString() + ", msg:" + e.getMessage());
		}
	}

	private void storeFailure(final String cacheKey, int status) {
		// Lifetime -1 leaves intervalSeconds at its default of 60.
		storeEntry(cacheKey, status, -1);
	}

	private void storeEntry(final String cacheKey, int status, int lifetime) {
		try {
			// A response for a request sent before clearCache stores into its own instance, whose
			// map is null; it is recreated there, though getInstance no longer returns that
			// instance.
			if(cache == null) {
				cache = new Hashtable<String, CacheEntry>();
			}

			CacheEntry ce = new CacheEntry();
			ce.used = false;
			ce.status = status;
			ce.loadedAt = new Date();
			if (lifetime > 0) {
				ce.intervalSeconds = lifetime;
			}

			if (status == 300) {
				CacheEntry oldCe = cache.get(cacheKey);

				if (oldCe != null) {
					// retryIndex advances by one per network failure and wraps to 0 after the last
					// retry interval; other statuses start at 0.
					if (oldCe.retryIndex < (AdConfigDefaults.retryIntervals.length - 1)) {
						ce.retryIndex = oldCe.retryIndex + 1;
					} else {
						ce.retryIndex = 0;
					}
				}
			}

			cache.put(cacheKey, ce);

		} catch (Exception e) {
			// Storage failures are logged but never reported to the listener.
			AdLogger.getInstance().exception(InterstitialManager.class, e);
		}
	}

	/**
	 * Requests already sent keep the old instance, and their handlers still report to the listener
	 * held in the request JSON.
	 */
	public void clearCache() {
		if(cache != null) {
			cache.clear();
			cache = null;
		}

		instance = null;
	}
}
