package com.rentanix.adlib.interstitial;

import android.content.Context;

import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.util.AdLogger;

import org.json.JSONObject;

/**
 * 광고 SDK 로더 클래스
 */
public class InterstitialLoader {

	private Context context = null;
	private String mediaKey = null;
	
	private AdListener2 listener = null;
	
	/**
	 * 0 takes the ad URL, 1 the full URL; any other value leaves the URL null and reports code 0.
	 */
	private int mode = 0;
	
	private boolean houseAd = false;
	
	private boolean dialogMode = false;
	
	private boolean autoLoad = false;
	
	/**
	 * 광고 로더 생성자 
	 * @param context - 광고 요청 Context
	 */
	public InterstitialLoader(Context context){
		this(context, null);
	}
	
	/**
	 * 광고 로더 생성자 
	 * @param context - 광고 요청 Context
	 * @param mediaKey - 매체 키
	 */
	public InterstitialLoader(Context context, String mediaKey){
		// With a null context nothing is stored, so later requests run without a context.
		if(context == null){
			AdLogger.getInstance().info(InterstitialLoader.class, "Context cannot be null.");
		}else{
			this.context = context;
			this.mediaKey = mediaKey;
			InterstitialManager.getInstance().setContext(this.context);
		}
	}
	
	/**
	 * (기본 타입) 전면 광고 로드
	 */
	public void loadAd(){
		requestAd(1, 0, 0);
	}

	/**
	 * (기본 타입) 지정한 사이즈의 전면 광고 로드
	 * @param width 광고 너비
	 * @param height 광고 높이
	 */
	public void loadAdSized(int width, int height){
		requestAd(1, width, height);
	}

	/**
	 * (3번 타입) 전면 광고 로드
	 */
	public void loadAdKindThree(){
		requestAd(3, 0, 0);
	}
	
	/**
	 * (2번 타입) 전면 광고 로드
	 */
	public void loadAdKindTwo(){
		requestAd(2, 0, 0);
	}
	
	/**
	 * (2번 타입) 지정한 사이즈의 광고 로드
	 * @param width 광고 너비
	 * @param height 광고 높이
     */
	public void loadAdKindTwoSized(int width, int height){
		requestAd(2, width, height);
	} 
	
	/**
	 * 광고 요청
	 * @param prod - 상품 번호
	 */
	public void requestAd(int prod, int width, int height){
		
		// Without a listener no result could be reported, so the request is dropped.
		if(listener == null){
			AdLogger.getInstance().info(InterstitialLoader.class, "You must set ad listener before loading an ad.");
			return;
		}
		
		try{
			String adUrl = null;
			switch(mode){
			case 0:
				adUrl = AdManager.getInstance().getConfig().getAdUrl();
				break;
				
			case 1:
				adUrl = AdManager.getInstance().getConfig().getFullUrl();
				break;
				
			}
			
			if(adUrl == null || adUrl.equals("")){
				listener.onResultCode(0);
				return;
			}
			
			JSONObject param = new JSONObject();
			param.put("adListener", listener);
			param.put("url", adUrl);
			param.put("mediaKey", mediaKey);
			param.put("type", 1);
			param.put("prod", prod);
			// Width and height are sent only when one is nonzero, so 0,0 lets the server choose
			// the size.
			if(width != 0 || height != 0) {
				param.put("width", width);
				param.put("height", height);
			}
			param.put("isHouseAd", houseAd);

			// Dialog mode always sends load "P"; otherwise load is "P" only with auto loading.
			if (dialogMode) {
				param.put("eClient", "DIA");
				param.put("eLoad", "P");
			} else {
				param.put("eClient", "MED");
				if (autoLoad) {
					param.put("eLoad", "P");
				} else {
					param.put("eLoad", "");
				}
			}
			
			// Auto loading is flagged as "A"; otherwise an empty value is still sent.
			if (autoLoad) {
				param.put("eAuto" , "A");
			} else {
				param.put("eAuto" , "");
			}

			AdLogger.getInstance().info(this.getClass(), "isInitializedConfig() : " + AdManager.getInstance().isConfigInitialized(context, mediaKey));
			if(AdManager.getInstance().isConfigInitialized(context, mediaKey) &&
					AdManager.getInstance().getUdid() != null){
				InterstitialManager.getInstance().sendRequest(param);
			}else{
				// Code 0 is also reported when config is not initialized or no UDID exists yet.
				listener.onResultCode(0);
			}
			
		}catch(Exception e){
			// Any exception while building the request is reported as code 100.
			listener.onResultCode(100);
			AdLogger.getInstance().exception(InterstitialLoader.class, e);
		}
	}
	
	/**
	 * 광고 리스너(AdListener2) 등록
	 * @param listener - 광고 응답 결과 리스너 클래스
	 */
	public void setListener(AdListener2 listener){
		this.listener = listener;
	}
	
	/**
	 * 매체 키 변경 
	 * @param mediaKey - 매체 키
	 */
	public void setMediaKey(String mediaKey){
		this.mediaKey = mediaKey;
	}
	
	/**
	 * 어부자 광고 (미 제휴 광고) 요청 여부 설정
	 * @param houseAd - true: 어부자 광고 요청 / false: 어부자 광고 제외
	 */
	public void setHouseAd(boolean houseAd){
		this.houseAd = houseAd;
	}

	/** 
	 * 광고 모드 설정  
	 * @param mode - {0: getAdUrl() 사용, 1: getFullUrl() 사용}
	 */
	public void setMode(int mode){
		this.mode = mode;
	}
	
	/**
	 * 다이얼로그 : true / 전면 : false
	 * @param dialogMode - 다이얼로그 {true:활성화, false:비활성화}
	 */
	public void setDialogMode(boolean dialogMode) {
		this.dialogMode = dialogMode;
	}
	
	/**
	 * 자동 광고 로딩 여부 설정 (e_auto / e_load 파라미터에 반영)
	 * @param autoLoad - 자동 광고 로딩 {true:활성화, false:비활성화}
	 */
	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}
	
	/**
	 * 리스너 해제 및 전면 광고 캐쉬 클리어 처리
     */
	public void destroy() {
	    // Also drops the manager singleton, so the next getInstance starts with an empty cache.
	    listener = null;
	    InterstitialManager.getInstance().clearCache();
    }
}
