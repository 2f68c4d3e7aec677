/*
 * Runs one interstitial request. show or showAtPosition stores the display options and calls
 * queryAndRequest, which resolves the media key and tries the ad-mode list from index 0. tryAdMode
 * maps a mode string to a loader call. On an error result the loader's listener calls nextAdMode,
 * which ends in notifyFailure once the list is used up. On success, onAdLoaded posts what 1 and
 * starts AdlibDialogActivity with the ad and options packed in a Bundle. The requesting flag
 * blocks overlapping calls until success or failure clears it.
 */
package com.rentanix.adlib.config.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibAdViewBase;
import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.interstitial.AdListener2;
import com.rentanix.adlib.interstitial.InterstitialLoader;
import com.rentanix.adlib.util.AdLogger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class InterstitialController extends AdRequestBase{
	
	private Context context;
	private AdlibAdViewBase settings = null;
	private String mediaKey;
	private InterstitialLoader loader;	
	private int currentIndex = 0;
	private ArrayList<String> adModes = new ArrayList<String>();
	private boolean requesting = false;
	private Handler handler = null;
	private boolean isFull = false;
	private boolean showBack = false;
	private boolean preload;
	private boolean isHouse;
	private long expireTime = 0l;
	private String position = null;
	private int adMode = 0;
	
	
	public InterstitialController(Context context, AdlibAdViewBase settings, boolean isHouse, boolean preload){
		this.context 	  = context;
		this.settings 	  = settings;
		this.isHouse = isHouse;
		this.preload = preload;
		initLoader();
	}

	/**
	 * Requires non-null settings. Both branches produce the single entry "21", so the shuffle has
	 * nothing to reorder and the list always holds one mode.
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
			AdLogger.getInstance().info(InterstitialController.class, "InterstitialRequest adlibAdList:"+adModes.size());
			for(int i=0 ; i<adModes.size(); i++){
				AdLogger.getInstance().info(InterstitialController.class, "InterstitialRequest adlibAdList["+i+"]:"+adModes.get(i));
			}
		}
	}

	public void initLoader() {
		currentIndex = 0;
		buildAdModeList();
		
		loader = new InterstitialLoader(context);
		// The loader mode follows settings.isEnabled(): 1 when enabled, 0 otherwise.
		loader.setMode(settings.isEnabled() ? 1 : 0);		
		loader.setHouseAd(isHouse);
		loader.setAutoLoad(preload);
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
					InterstitialController.this.onAdLoaded(ad);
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
			// A non-numeric entry or an out-of-range index throws and ends in notifyFailure. Only
			// mode 21 starts a load.
			adMode = Integer.parseInt(adModes.get(index));
			switch(adMode){
				case 21:
					loader.loadAdKindTwo();					
					break;
				default:
					notifyFailure();
					break;
			}
		}catch(Exception e){
			AdLogger.getInstance().error(InterstitialController.class, e);	
			notifyFailure();
		}
	}
	
	public void show(Handler handler, boolean isFull, boolean showBack)
	{
		// Ignored while a request is in flight; only onAdLoaded and notifyFailure clear
		// requesting.
		if(requesting) return;
		requesting = true;
		this.handler = handler;
		this.isFull = isFull;
		this.showBack = showBack;
		this.position = null;
		queryAndRequest();	
	}	
	
	public void onAdLoaded(Object ad)
	{
		requesting = false;
		// When settings reports a backfill as already shown, the ad is dropped without any
		// message, though requesting has already been cleared.
		if(settings.isBackfillShown()) return;
		try{			
			if(handler != null){
				// Success is signalled as what 1, with "HOUSE" or "ADLIBr" as obj, before the
				// activity starts.
				handler.sendMessage(Message.obtain(handler, 1, isHouse ? "HOUSE" : "ADLIBr"));
			}
			Bundle bundle = new Bundle();
	        bundle.putString("type", "interstitial");
	        bundle.putBoolean("isFull", isFull);
			// backSec 1500 is passed only when showBack is false; otherwise the key is left out.
			if(!showBack){
				bundle.putInt("backSec", 1500);
			}
	        
	        bundle.putInt("adMode", adMode);
	        bundle.putString("amc", settings.toString());
	        bundle.putString("mediaKey", mediaKey);	  
	        bundle.putString("position", position);
	        bundle.putBoolean("preload", false);
	        bundle.putBoolean("isHouse", isHouse);
	        bundle.putString("data", ad.toString());	        
	        // expTime is added only when expireTime is positive.
	        if(expireTime > 0) bundle.putLong("expTime", expireTime);	        
	        Intent intent = new Intent(context, AdlibDialogActivity.class);
	        intent.putExtras(bundle);
	        context.startActivity(intent);
		}catch(Exception e){
			AdLogger.getInstance().error(InterstitialController.class, e);	
			if(handler != null) handler.sendMessage(Message.obtain(handler, -1, isHouse ? "HOUSE" : "ADLIBr"));
		}
	}	
	
	/**
	 * Unlike show, this forces full screen with the back option shown and keeps whatever Handler
	 * an earlier show call stored, which may be null.
	 */
	public void showAtPosition(String position)
	{
		if(requesting) return;
		requesting = true;
		this.isFull = true;
		this.showBack = true;		
		this.position = position;
		queryAndRequest();	
	}
	
	public void queryAndRequest()
	{		
		
		
		if(settings != null){
			mediaKey = settings.getAdlibKey();
		}
		if(mediaKey == null){
			notifyFailure();
			return;
		}
		
		loader.setMediaKey(mediaKey);		
		// Rebuilds the list if it is empty. The second check fails the request only if the rebuild
		// still leaves it empty.
		if(adModes == null || adModes.size() == 0){
			buildAdModeList();
		}
		
		if(adModes == null || adModes.size() == 0){
			notifyFailure();	
		}else{
			AdLogger.getInstance().info(InterstitialController.class, "------------query (Interstitial Activity) -----------");
			currentIndex = 0;
			tryAdMode(0);
		}
	}

	public void nextAdMode(){
		// With one mode, currentIndex 0 is not below size-1 = 0, so the first loader error goes
		// straight to notifyFailure.
		if(currentIndex < adModes.size()-1){
			tryAdMode(++currentIndex);
		}else{
			notifyFailure();	
		}
	}
	
	public void notifyFailure(){
		requesting = false;
		if(handler != null){		
			handler.sendMessage(Message.obtain(handler, -1, isHouse ? "HOUSE" : "ADLIBr"));
		}		
	}
	
}
