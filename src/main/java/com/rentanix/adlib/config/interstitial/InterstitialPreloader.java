/*
 * Preloads an interstitial ad and returns it to the caller's Handler instead of showing it.
 * requestAd stores the Handler behind the requesting guard. queryAndRequest resolves the media key
 * and tries the ad modes from index 0, with loader errors moving on through nextAdMode. On success
 * onAdLoaded wraps the mode, the ad data and the current time into a JSONObject sent as what 1.
 * Failures send what -1 with "ADLIBr".
 */
package com.rentanix.adlib.config.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibAdViewBase;
import com.rentanix.adlib.interstitial.AdListener2;
import com.rentanix.adlib.interstitial.InterstitialLoader;
import com.rentanix.adlib.util.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

public class InterstitialPreloader extends AdRequestBase {

	private Context context;
	private AdlibAdViewBase settings;
	private String mediaKey;
	private InterstitialLoader loader;	
	private int currentIndex = 0;
	private ArrayList<String> adModes = new ArrayList<String>();
	private boolean requesting = false;
	private Handler handler = null;
	private boolean houseAd = false;
	private boolean dialogMode = false;
	private boolean autoLoad = false;
	private int lastAdMode = 0;
	private int preloadWidth = -1;
	private int preloadHeight = -1;

	public InterstitialPreloader(Context context, 
			AdlibAdViewBase settings, boolean dialogMode, boolean houseAd, boolean autoLoad) {
		this.context 	  = context;
		this.settings 	  = settings;
		this.houseAd = houseAd;
		this.dialogMode = dialogMode;
		this.autoLoad = autoLoad;
		initLoader();
	}

	/**
	 * Requires non-null settings. Either branch leaves exactly one mode, "21", so the shuffle does
	 * not change the order.
	 */
	private void buildAdModeList()
	{ 
		adModes.clear();
		if(settings.isEnabled()){
			adModes.add("21");
			Collections.shuffle(adModes);
		}else{
			adModes.add("21");
		}
		if(adModes != null && adModes.size() != 0){
			AdLogger.getInstance().info(InterstitialPreloader.class, "InterstitialPreRequest adlibAdList:"+adModes.size());
			for(int i=0 ; i<adModes.size(); i++){
				AdLogger.getInstance().info(InterstitialPreloader.class, "InterstitialPreRequest adlibAdList["+i+"]:"+adModes.get(i));
			}
		}
	}

	/**
	 * Rebuilds the mode list and replaces the loader. Dialog mode, house flag, auto-load and the
	 * mode derived from settings.isEnabled() are all applied before the listener is attached.
	 */
	public void initLoader() {
		currentIndex = 0;
		buildAdModeList();

		loader = new InterstitialLoader(context);
		loader.setHouseAd(houseAd);
		loader.setDialogMode(dialogMode);
		loader.setAutoLoad(autoLoad);
		loader.setMode(settings.isEnabled() ? 1 : 0);				
		loader.setListener(new AdListener2() {
			
			@Override
			public void onResultCode(int errCode) {
				AdLogger.getInstance().debug(this.getClass(), "EI-onError:"+errCode);	
				nextAdMode();
			}
			
			@Override
			public void onAdLoaded(JSONObject ad) {			
				try{
					AdLogger.getInstance().debug(this.getClass(), "EI-onAdsLoaded:"+ad.toString());
					InterstitialPreloader.this.onAdLoaded(ad);
				}catch(Exception e){
					AdLogger.getInstance().error(this.getClass(), e);	
					nextAdMode();
				}
			}
		});		
	}

	public void tryAdMode(int index)
	{						
		try{
			lastAdMode = Integer.parseInt(adModes.get(index));
			switch(lastAdMode){

				case 21:
					// A sized load is used only when both preloadWidth and preloadHeight are
					// positive. Their starting value of -1 selects the unsized loadAdKindTwo.
					if(preloadWidth > 0 && preloadHeight > 0){
						loader.loadAdKindTwoSized(preloadWidth, preloadHeight);
					}else{
						loader.loadAdKindTwo();
					}
					break;
				default:
					notifyFailure();
					break;
			}
		}catch(Exception e){
			AdLogger.getInstance().error(InterstitialPreloader.class, e);	
			notifyFailure();
		}
	}
	
	public void requestAd(Handler handler)
	{
		// Ignored while a request is in flight; only onAdLoaded and notifyFailure clear
		// requesting.
		if(requesting) return;
		requesting = true;
		this.handler = handler;
		queryAndRequest();	
	}	
	
	public void onAdLoaded(Object ad)
	{
		// Cleared before the message is built, so a new requestAd can start even if building it
		// throws and the exception is swallowed.
		requesting = false;
		try{			
			if(handler != null){
				JSONObject adSet = new JSONObject();
				adSet.put("adMode", lastAdMode);
				adSet.put("adData", ad);
				// adDate holds epoch milliseconds from Date.getTime(), taken when the ad arrives
				// rather than when it was requested.
				adSet.put("adDate", new Date().getTime());
				Message msg = Message.obtain(handler, 1, adSet);
				handler.sendMessage(msg);
			}
		}catch(Exception e){
		}
	}	
	
	public void queryAndRequest()
	{		
		AdLogger.getInstance().info(InterstitialPreloader.class, "------------query (Interstitial View) -----------");		
		if(settings != null){
			mediaKey = settings.getAdlibKey();
		}
		if(mediaKey == null){
			notifyFailure();
			return;
		}
		
		loader.setMediaKey(mediaKey);		
		if(adModes == null || adModes.size() == 0){
			buildAdModeList();
		}
		
		if(adModes == null || adModes.size() == 0){
			notifyFailure();	
		}else{
			currentIndex = 0;
			tryAdMode(0);
		}
	}

	public void nextAdMode(){
		// With the single-entry list, any loader error ends the request here through
		// notifyFailure.
		if(currentIndex < adModes.size()-1){
			tryAdMode(++currentIndex);
		}else{
			notifyFailure();	
		}
	}
	
	public void notifyFailure(){
		// Unlike InterstitialController, the tag is always "ADLIBr", whatever houseAd is.
		requesting = false;
		if(handler != null){		
			handler.sendMessage(Message.obtain(handler, -1, "ADLIBr"));
		}		
	}
}
