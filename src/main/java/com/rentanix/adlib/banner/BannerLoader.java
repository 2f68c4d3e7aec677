package com.rentanix.adlib.banner;

import android.content.Context;

import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.util.AdLogger;

import org.json.JSONObject;

/**
 * 광고 SDK 로더 클래스
 */
public class BannerLoader {

	private Context context = null;
	private String mediaKey = null;
	private AdListener2 listener = null;

	private boolean houseAd = false;

	/**
	 * 광고 로더 생성자
	 * @param context - 광고 요청 Context
	 */
	public BannerLoader(Context context) {
		this(context, null);
	}

	/**
	 * 광고 로더 생성자
	 * @param context - 광고 요청 Context
	 * @param mediaKey - 매체 키
	 */
	public BannerLoader(Context context, String mediaKey) {
		// With a null context nothing is stored, so later loads run without a context.
		if (context != null) {
			this.context = context;
			this.mediaKey = mediaKey;
			BannerManager.getInstance().setContext(context);
		} else {
			AdLogger.getInstance().info(BannerLoader.class, "Context cannot be null.");
		}
	}

	/**
	 * (지정한 사이즈의) 광고 로드
	 * @param prod - 상품 번호
	 * @param width - 광고 길이
	 * @param height - 광고 높이
	 */

	public void load(int prod, int width, int height) {

		// Without a listener no result could be reported, so the request is dropped.
		if (listener == null) {
			AdLogger.getInstance().info(BannerLoader.class, "You must set ad listener before loading an ad.");
			return;
		}

		try {
			String adUrl = AdManager.getInstance().getConfig().getAdUrl();

			// An empty or missing ad URL is reported as code 0 without contacting the server.
			if (adUrl == null || adUrl.equals("")) {
				listener.onResultCode(0);
				return;
			}

			JSONObject param = new JSONObject();
			// The listener travels inside the request JSON so the response handler can find it.
			param.put("adListener", listener);
			param.put("url", adUrl);
			param.put("mediaKey", mediaKey);
			param.put("type", 1);
			param.put("prod", prod);
			param.put("width", width);
			param.put("height", height);
			param.put("isHouseAd", houseAd);
			// Banners always send client "DYN" with load "P" and an empty auto flag.
			param.put("eClient", "DYN");
			param.put("eLoad", "P");
			param.put("eAuto", "");

			AdLogger.getInstance().info(this.getClass(), "isInitializedConfig() : " + AdManager.getInstance().isConfigInitialized(context, mediaKey));
			// Code 0 is also reported when config is not initialized or no UDID exists yet.
			if (AdManager.getInstance().isConfigInitialized(context, mediaKey) &&
					AdManager.getInstance().getUdid() != null) {
				BannerManager.getInstance().sendRequest(param);
			} else {
				listener.onResultCode(0);
			}

		} catch (Exception e) {
			// Any exception while building the request is reported as code 100.
			listener.onResultCode(100);
			AdLogger.getInstance().exception(BannerLoader.class, e);
		}
	}

	/**
	 * 광고 리스너(AdListener2) 등록
	 * @param listener - 광고 응답 결과 리스너 클래스
	 */
	public void setListener(AdListener2 listener) {
		this.listener = listener;
	}

	/**
	 * 매체 키 변경
	 * @param mediaKey - 매체 키
	 */
	public void setMediaKey(String mediaKey) {
		this.mediaKey = mediaKey;
	}

	/**
	 * 어부자 광고 (미 제휴 광고) 요청 여부 설정
	 * @param houseAd - true: 어부자 광고 요청 / false: 어부자 광고 제외
	 */
	public void setHouseAd(boolean houseAd) {
		this.houseAd = houseAd;
	}
}
