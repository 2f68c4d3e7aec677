/*
 * Rotates ads from a list of platform entries inside a container view. A background RefreshThread
 * wakes about once a second and calls rotateAd. Once nextRequestTime has passed, rotateAd takes
 * the entry at rotationIndex, advances the index with wrap-around and posts the entry's platform
 * code to internalHandler. On that handler's thread loadPlatformCore finds or builds a
 * SubAdlibAdViewCore for the code, gives it a Handler and starts it; the core's replies (-1
 * failed, 0 succeeded, 1 ready, 2 clicked) update failCount, the shown core and the listener.
 * Cores are cached in cores and coresByPlatform so pauseAll, resumeAll and destroy can reach them.
 * attach must supply the context first, and destroy stops the thread, releases the cores and
 * resets rotation state.
 */
package com.rentanix.adlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.rentanix.adlib.config.AdConfig;
import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.util.AdLogger;
import com.rentanix.adlib.platform.banner.AdlibAdBanner;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class AdlibAdViewBase {
	
	/**
	 * Failures since the last success, compared against this view's entries.size().
	 */
	public int failCount = 0;
	
	/**
	 * 광고 갱신을 위한 간격(초단위 / 0일 경우 entry의 삽입시간을 따름)
	 */
	protected int refreshInterval;

	/**
	 * 광고 UI 트랜지션을 위한 enum
	 */
	public enum TransitionType {
		NONE, SLIDE_LEFT_TO_RIGHT, SLIDE_RIGHT_TO_LEFT, ROTATE
	}
	
	/**
	 * 광고 엔트리 메타 정보를 관리 하기 위한 클래스
	 */
	public class AdEntry {
		/**
		 * 플랫폼 코드
		 */
		public String platformCode;
		/**
		 * 광고 노출 시간
		 */
		public int durationSeconds;
		
		public AdEntry(String platformCode, int durationSeconds)
		{
			this.platformCode = platformCode;
			this.durationSeconds = durationSeconds;
		}
	}
	
	protected String adlibKey;
	
	/**
	 * Context
	 */
	protected Context context = null;
	
	/**
	 * 광고 전환 유형
	 */
	protected TransitionType transitionType = TransitionType.NONE;
	
	/**
	 * 광고 활성화 여부
	 */
	private boolean enabled = false;
	
	/**
	 * Index into entries of the next entry rotateAd will load; it wraps to 0 after the last entry
	 * and is also set back to 0 by a successful load and by resetState.
	 */
	protected int rotationIndex;
	
	/**
	 * 한번만 시도한 후 종료할 지의 여부가 담겨있는 변수
	 */
	protected boolean repeatable = true;
	
	protected long lastRefreshTime;

	/**
	 * 다음 광고 갱신을 위한 시간을 설정하기 위한 변수
	 */
	protected long nextRequestTime;
	/**
	 * Entry Delay Time (milliseconds)
	 */
	protected long entryDelay;
	/**
	 * Seconds to wait before rotating again once every entry has failed in a row; the default 10
	 * gives a 10000 ms pause.
	 */
	protected long retryDelaySeconds = 10;

	/**
	 * Selects the reflective constructor in createCoreByClassName: 2 uses (Context, int) and
	 * passes 2, any other value uses (Context).
	 */
	protected int protocolVersion = 1;

	protected Handler platformHandler = null;

	protected Handler statusHandler = null;

	/**
	 * Requested ad size; while either is 0 the refresh thread calls requestAd instead of
	 * onAdReady, and createBanner is used only when both are non-zero.
	 */
	protected int width;
	protected int height;
	
	protected int preloadIntervalSeconds = 600;
	
	protected boolean paused = false;
	
	/**
	 * 현재 플랫폼 코드
	 */
	protected String currentPlatform = "-100";
	/**
	 * Code most recently started by loadPlatformCore; success and ready replies from a core
	 * started for another code are dropped by comparing against it, and "-100" here and in
	 * currentPlatform matches no platform.
	 */
	protected String requestedPlatform = "-100";
	
	protected AdlibAdViewContainer adContainer = null;
	
	protected Handler listenerHandler;

	protected RefreshThread refreshThread;
	
	public class RefreshThread extends Thread {
		RefreshThread() {
		}

		/**
		 * Waits 500 ms, then about once a second lets the subclass refresh size or readiness and,
		 * while a container exists, calls rotateAd; it ends when interrupted, when an exception
		 * escapes, or after three offline rotations in a row.
		 */
		public void run() {
			try {
				Thread.sleep(500);
				while(!isInterrupted())
				{
					try{
						// Each offline rotation adds 1 and reschedules 5 s ahead, so with the
						// network down at t=0 the count reaches 3 around t=10 s and the thread
						// stops on its next pass; the counter is cleared first so a new thread
						// starts from 0.
						if(refreshFailures >=3){
							refreshFailures = 0;
							interrupt();
							return;
						}
						if(width == 0 || height == 0)
							requestAd();
						else
							onAdReady();
						
						if(adContainer != null){
							rotateAd();
						}
						Thread.sleep(1000);
					}catch (InterruptedException e) {
							interrupt();
							return;
					}
				}
			}catch (InterruptedException e) {
				interrupt();
			}catch(Exception e){
				AdLogger.getInstance().error(AdlibAdViewBase.class, e);
				interrupt();
			}
		}
	};
	
	/**
	 * Puts rotation back at its start: nothing requested or shown, first entry next, and a
	 * deadline of 0 so the next rotateAd acts at once.
	 */
	protected void resetState()
	{
		currentPlatform = "-100";
		requestedPlatform = "-100";
		rotationIndex = 0;
		nextRequestTime = 0;
		entryDelay = 0;
	}
	
	/**
	 * 광고 갱신을 실행하기 위한 함수
	 */
	public void requestNextAd()
	{
		// Clearing the deadline lets rotateAd pass its time check and load the next entry
		// immediately, on the calling thread.
		nextRequestTime = 0;
		rotateAd();
	}
	
	/**
	 * 다음 광고 갱신 시간을 설정하기 위한 함수
	 */
	public void scheduleRefresh(){
		// A non-zero refreshInterval wins over the entry's duration: with 30 the next request is
		// now + 30000 ms; with 0 and an entryDelay of 15000 it is now + 15000 ms.
		long now = new Date().getTime();
		//next request time
		if(refreshInterval != 0)
			nextRequestTime = now + refreshInterval * 1000;
		else
			nextRequestTime = now + entryDelay;
	}
	
	/**
	 * Rotation schedule in order; each entry's code must parse as an int because it travels as
	 * Message.what.
	 */
	protected ArrayList<AdEntry> entries = new ArrayList<AdEntry>();
	protected ArrayList<String> platformCodes = new ArrayList<String>();

	protected View backfillView = null;
	protected boolean scheduleLoaded = false;

	public AdConfig getConfig(){
		return config;
	}

	public void setConfig(AdConfig config){
		this.config = config;
	}
	
	public boolean isBackfillShown() {
		return backfillFlag;
	}
	
	/**
	 * The tag lets addBackfillView recognise this view among the container's children so it is not
	 * added twice.
	 */
	public void setBackfillView(View view){
		backfillView = view;
		if(backfillView != null)
			backfillView.setTag("adlibBackfill");
	}
	
	public void setRefreshInterval(int refreshInterval)
	{
		this.refreshInterval = refreshInterval;
	}
	
	protected Timer refreshTimer = null;
	protected TimerTask refreshTimerTask = null;
	protected abstract void initPlatform(Context context);

	protected int repeatAdType = 1;
	protected int repeatWidth = 0;

	public abstract void loadPlatform(String platformCode);

	protected int repeatHeight = 0;
	protected int repeatIntervalSeconds = 0;
	protected abstract void requestAd();
	protected Handler repeatHandler = null;
	protected Handler eventHandler = null;

	/**
	 * Every core created so far by any path; pauseAll, resumeAll and destroy walk it, and
	 * createCoreByClassName reuses entries whose class name matches.
	 */
	protected ArrayList<SubAdlibAdViewCore> cores = new ArrayList<SubAdlibAdViewCore>();
	/**
	 * Cores built by createCoreByPlatform and createBanner, keyed by code; the first core built
	 * for a code is returned on later calls even if width or height have changed.
	 */
	protected Hashtable<String, SubAdlibAdViewCore> coresByPlatform = new Hashtable<String, SubAdlibAdViewCore>();
	// loads the platform whose code is carried in msg.what
	private Handler internalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try
			{
				// Reverses the int conversion in sendPlatformMessage, so only the plain decimal
				// form survives, e.g. "07" comes back as "7". The handler was created without a
				// Looper argument and so runs on the thread that built this object; any exception
				// from loading is discarded.
				String platformCode = Integer.toString(msg.what);
				loadPlatformCore(platformCode);
			}catch(Exception e){
			}
		}
	};
	
	/**
	 * Synchronized because the refresh thread and requestNextAd both call it; before
	 * nextRequestTime it returns without doing anything.
	 */
	private synchronized void rotateAd(){
		long now = new Date().getTime();
		if (now < nextRequestTime) return;
		
		int startIndex = rotationIndex;
		String pCode;
		
		boolean isNetworkConn = AdManager.getInstance().isNetworkConnected(context);
		// With no network, it retries in 5 s, counts a refresh failure, tells the listener (-1)
		// and shows the backfill on the main thread if nothing is visible. A connected rotation
		// clears the count.
		if(isNetworkConn) refreshFailures = 0;
		if(!isNetworkConn){
			refreshFailures++;
			nextRequestTime = now + 5000;
			if (listenerHandler != null)
				listenerHandler.sendMessage(Message.obtain(listenerHandler, -1, "Network Error"));
			// The view change is posted to internalHandler because rotateAd normally runs on the
			// refresh thread.
			internalHandler.post(new Runnable() {
				public void run() {
					addBackfillView();
				}
			});
		}else if(entries.size() <= startIndex){
			// No entry at the current index, including an empty list: nothing is loaded and the
			// check repeats in 5 s.
			nextRequestTime = now + 5000;
		}else if(entries.size() > startIndex){
			// With 3 entries and index 2, entry 2 is loaded and the index wraps to 0; a 20-second
			// entry sets the next rotation 20000 ms ahead.
			AdEntry entry = entries.get(startIndex);
			
			pCode = entry.platformCode;
			entryDelay = entry.durationSeconds * 1000;

			int nextIndex = startIndex + 1;
			
			if(entries.size() > nextIndex)
				rotationIndex = nextIndex;
			else
				rotationIndex = 0;

			nextRequestTime = now + entryDelay;
			sendPlatformMessage(pCode);
			// For a non-repeatable schedule, wrapping to 0 after the last entry stops the refresh
			// thread through resetTimer.
			if(this.repeatable == false && rotationIndex == 0)
				this.resetTimer();
		}else{
			rotationIndex = 0;
		}
	}
	
	private void sendPlatformMessage(String platformCode){
		if(context == null)return;
		// A code that is not a decimal integer makes parseInt throw NumberFormatException to the
		// caller; nothing is sent before attach has set a context.
		internalHandler.sendEmptyMessage(Integer.parseInt(platformCode));
	}

	/**
	 * Adds the backfill only when the container shows neither the tagged backfill nor any visible
	 * core, so repeated calls add it at most once.
	 */
	private void addBackfillView(){
		if(adContainer == null) return;
		boolean shown = false;
		int childCount = adContainer.getChildCount();
		for(int idx = 0; idx < childCount; idx++){
			View child = adContainer.getChildAt(idx);
			String tag = (String)child.getTag();
			if(tag != null && tag.equals("adlibBackfill")){
				shown = true;
				break;
			}
			if(child instanceof SubAdlibAdViewCore && child != null && child.getVisibility() == View.VISIBLE){
				shown = true;
				break;
			}
		}
		
		if(!shown){
			if(backfillView != null)adContainer.addView(backfillView);
		}
	}

	/**
	 * Resolves a code to a core, wires a Handler for its replies and starts it. An empty class
	 * name or a null core counts as a failed load: the listener gets -1 with a message, then
	 * either the next entry is tried at once or, when failCount reaches entries.size(), the
	 * listener gets -2, failCount resets, rotation waits retryDelaySeconds and the backfill is
	 * shown.
	 */
	@SuppressLint("HandlerLeak")
	private void loadPlatformCore(final String platformCode) {
		AdLogger.getInstance().debug(this.getClass(), "loadPlatformCore : "+platformCode+" / "+rotationIndex);
		String className = PlatformRegistry.getInstance().getClassName(platformCode);
		if(className.equals("")){
			if(listenerHandler != null)
				listenerHandler.sendMessage(Message.obtain(listenerHandler, -1, "[SubAdlibAdView BindPlatform Error] "+PlatformRegistry.getInstance().getPlatformName(platformCode)));
			failCount++;
			// With 3 entries, the first two failures in a row jump straight to the next entry; the
			// third sends -2 and pauses 10 s with the default retryDelaySeconds.
			if(failCount == entries.size()){
				if(listenerHandler != null)
					listenerHandler.sendEmptyMessage(-2);
				failCount = 0;
				long now = new Date().getTime();
				nextRequestTime = now + retryDelaySeconds * 1000;
				addBackfillView();
			}else{
				requestNextAd();
			}
			return;
		}
		
		SubAdlibAdViewCore behavior = null;
		
		// These codes are not built by reflection: with a known size they go through createBanner,
		// otherwise through createCoreByPlatform; all other codes are instantiated from their
		// registered class name.
		if(platformCode.equals("7") || platformCode.equals("77") || platformCode.equals("-1") || platformCode.equals("711")){
			if (width != 0 && height != 0) {
				behavior = createBanner(platformCode, width, height);
			} else {
				behavior = createCoreByPlatform(platformCode);
			}
		}else{
			behavior = createCoreByClassName(className);
		}

		if(behavior == null){
			if(listenerHandler != null)
				listenerHandler.sendMessage(Message.obtain(listenerHandler, -1, "[SubAdlibAdView Empty] "+PlatformRegistry.getInstance().getPlatformName(platformCode)));
			failCount++;
			if(failCount == entries.size()){
				if(listenerHandler != null)
					listenerHandler.sendEmptyMessage(-2);
				failCount = 0;
				long now = new Date().getTime();
				nextRequestTime = now + retryDelaySeconds * 1000;
				addBackfillView();
			}else{
				requestNextAd();
			}
			return;
		}
		behavior.setAdlibKey(getAdlibKey());
		behavior.setPlatformName(PlatformRegistry.getInstance().getPlatformName(platformCode));

		try{
			final SubAdlibAdViewCore coreRef = behavior;
			// Created on the thread running loadPlatformCore, so the core's replies are handled
			// there; msg.what selects the reply kind.
			Handler behaviorHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					AdLogger.getInstance().debug(this.getClass(), "handleMessage : "+rotationIndex+" / "+msg.what);
					switch (msg.what){
					// failed
					case -1:
						try
						{
							// Failure replies are not filtered by requestedPlatform; each one
							// marks the core failed and goes through the same failure counting as
							// a lookup failure.
							adContainer.markFailed(coreRef, platformCode);
							if(platformCode.equals("7") && eventHandler != null){
								eventHandler.sendEmptyMessage(-1);
							}
							if(listenerHandler != null)
								listenerHandler.sendMessage(Message.obtain(listenerHandler, -1, PlatformRegistry.getInstance().getPlatformName(platformCode)));
							failCount++;
							if(failCount == entries.size()){
								if(listenerHandler != null)
									listenerHandler.sendEmptyMessage(-2);
								failCount = 0;
								long now = new Date().getTime();
								nextRequestTime = now + retryDelaySeconds * 1000;
								addBackfillView();
							}else{
								requestNextAd();
							}
						}catch(Exception e){
							requestNextAd();
						}
						break;
					// succeeded
					case 0:
						try
						{
							// A reply from a core that is no longer requested is dropped, so a
							// late success cannot replace a newer request.
							if(platformCode.equals(requestedPlatform) == false)
							{
								return;
							}
							// A success restarts the failure bookkeeping: the rotation index and
							// the view's failCount both go back to 0.
							rotationIndex = 0;
							if(platformCode.equals("7")){
								if(eventHandler != null)
									eventHandler.sendEmptyMessage(1);
								// For code "7" the next rotation is timed again from the moment of
								// success, using refreshInterval or entryDelay.
								scheduleRefresh();
							}
							if(listenerHandler != null)
								listenerHandler.sendMessage(Message.obtain(listenerHandler, 1, PlatformRegistry.getInstance().getPlatformName(platformCode)));
							failCount = 0;
							// The container switches cores and drops the backfill only when the
							// platform changes; another success from the shown platform just
							// notifies the listener.
							if(currentPlatform.equals(platformCode) == false)
							{
								currentPlatform = platformCode;
								adContainer.showCore(coreRef, platformCode);
								removeBackfillView();
							}
							
							if(repeatable== false)
								resetTimer();
						}catch(Exception e){
						}
						break;
					// ready
					case 1:
						try
						{
							// Ignored when stale or when that platform is already on screen, so
							// only a pending switch gets marked ready.
							if(platformCode.equals(requestedPlatform) == false || currentPlatform.equals(platformCode))
							{
								return;
							}
							adContainer.markReady(coreRef, platformCode);
						}catch(Exception e){
						}
						break;
					// clicked
					case 2:
						try{
							if(listenerHandler != null)
								listenerHandler.sendMessage(Message.obtain(listenerHandler, 2, PlatformRegistry.getInstance().getPlatformName(platformCode)));
						}catch(Exception e){
						}
						break;
					}
				}
			};
			if(behavior != null){
				behavior.setEventHandler(behaviorHandler);
				// Set before start so that replies sent during start are checked against this
				// code.
				requestedPlatform = platformCode;
				behavior.start();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses the first cached core whose runtime class name equals className, otherwise builds one
	 * with the constructor chosen by protocolVersion and caches it; any reflective failure is
	 * printed and null returned, which the caller counts as a failed load.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private SubAdlibAdViewCore createCoreByClassName(String className){
		SubAdlibAdViewCore core = null;
		int size = cores.size();
		for(int i = 0; i < size; i++)
		{
			core = cores.get(i);
			if(core.getClass().getName().equals(className))return core;
		}
		core = null;
		try {
			Class coreClass = Class.forName(className);
			if(protocolVersion == 2){
				core = (SubAdlibAdViewCore)coreClass.getConstructor(new Class[] { Context.class, int.class }).newInstance(context, 2);
			}else{
				core = (SubAdlibAdViewCore)coreClass.getConstructor(new Class[] { Context.class }).newInstance(context);
			}
			cores.add(core);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return core;
	}
	
	/**
	 * Builds an AdlibAdBanner without a size for "7" and "711", with the flag true only for "711",
	 * and for "-1" a core whose start does nothing; the result is cached by code and added to
	 * cores.
	 */
	private SubAdlibAdViewCore createCoreByPlatform(String pcode)
	{
		SubAdlibAdViewCore core;
		if(coresByPlatform.containsKey(pcode))
		{
			core = coresByPlatform.get(pcode);
			return core;
		}
		core = null;
		
		try
		{
			if(pcode.equals("7")) {
				core = new AdlibAdBanner(context, this, false);
			}
			
			if(pcode.equals("711")) {
				core = new AdlibAdBanner(context, this, true);
			}
			else if (pcode.equals("-1")){ // no-op core
				// With an empty start this core never replies to the handler loadPlatformCore
				// gives it.
				core = new SubAdlibAdViewCore(context) {
					@Override
					public void start() {
					}
				};
				
			}
			coresByPlatform.put(pcode, core);
			cores.add(core);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return core;
	}

	/**
	 * Same caching as createCoreByPlatform, but passes width and height to AdlibAdBanner; only "7"
	 * and "711" produce a banner here.
	 */
	private SubAdlibAdViewCore createBanner(String pcode, int width, int height) {
		SubAdlibAdViewCore core;
		if(coresByPlatform.containsKey(pcode))
		{
			core = coresByPlatform.get(pcode);
			return core;
		}
		core = null;
		
		try
		{
			if(pcode.equals("7"))
				core = new AdlibAdBanner(context, this, width, height, false);
			
			if(pcode.equals("711"))
				core = new AdlibAdBanner(context, this, width, height, true);
			
			coresByPlatform.put(pcode, core);
			cores.add(core);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return core;
	}

	/**
	 * Expects adContainer to be non-null; its one caller runs right after showCore on the same
	 * container.
	 */
	private void removeBackfillView() {
		if(backfillView != null){
			adContainer.removeView(backfillView);
		}
	}

	protected Timer secondTimer = null;
	protected TimerTask secondTimerTask = null;
	protected int currentCoreIndex = -1;
	protected boolean showBack = false;
	protected boolean isFull = true;
	protected boolean active = false;
	protected JSONObject adData = null;
	protected long lastRefreshTimeUnused;
	protected boolean initialized = false;
	
	/**
	 * Consecutive rotations that found no network; the refresh thread stops itself at 3.
	 */
	private int refreshFailures = 0;
	/**
	 * Stops the refresh thread and clears the deadline so the next rotateAd acts at once, except
	 * while "7" or "711" is shown, whose scheduled deadline is kept.
	 */
	public void resetTimer()
	{
		try{
			if(!currentPlatform.equals("7") && !currentPlatform.equals("711"))
			{
				nextRequestTime = 0;
			}
		}catch(Exception e){
			nextRequestTime = 0;
		}
		
		if(refreshThread != null)
		{
			refreshThread.interrupt();
			refreshThread = null;
		}
	}
	
	/**
	 * Forwards to every core ever created, shown or not.
	 */
	public void resumeAll()
	{
		int size = cores.size();
		for(int i = 0; i < size; i++)
			cores.get(i).resume();
	}
	
	public void pauseAll()
	{
		int size = cores.size();
		for(int i = 0; i < size; i++)
			cores.get(i).pause();
	}
	
	private AdConfig config = new AdConfig();
	
	/**
	 * 광고 전환 유형을 설정하기 위한 함수
	 *
	 * @param transitionType
	 */
	public abstract void setTransitionType(TransitionType transitionType);

	/**
	 * 백필뷰 여부 설정하기 위한 변수
	 */
	protected boolean backfillFlag = false;
	
	/**
	 * 광고 SDK를 초기화하기 위한 함수
	 *
	 * @param ctx context
	 */
	public synchronized void attach(Context ctx){
		try{
			// The context must be set here because sendPlatformMessage and core construction use
			// it; initPlatform runs only if adlibKey is already set, so the key has to be assigned
			// before attach.
			context = ctx;
			PlatformRegistry.getInstance().init(ctx);
			AdLogger.getInstance().init(ctx);
			AdManager.getInstance().startSession(this, context);
			
			if(adlibKey != null){
				initPlatform(ctx);
			}
		}catch(Exception e){
			AdLogger.getInstance().error(this.getClass(), e);
		}
	}
	
	/**
	 * 리소스를 해제하기 위한 함수
	 */
	public void destroy() {
		// The refresh thread is stopped before the container is detached and released; then each
		// core is removed from its parent and destroyed, and the caches and rotation state are
		// cleared so the next rotation starts from the first entry.
		if(adContainer != null)
		{
			resetTimer();
			ViewGroup vg = (ViewGroup)adContainer.getParent();
			if(vg != null)
				vg.removeView(adContainer);
			adContainer.release();
			adContainer = null;
		}

		SubAdlibAdViewCore core;
		int size = cores.size();
		for(int i = 0; i < size; i++)
		{
			core = cores.get(i);
			if(core.attached)
			{
				ViewGroup cvg = (ViewGroup)core.getParent();
				if(cvg != null)
					cvg.removeView(core);
				core.attached = false;
			}
			core.destroy();
		}
		
		cores.clear();
		coresByPlatform.clear();
		
		resetState();
	}
	
	/**
	 * 광고 활성화 및 리소스 할당을 위한 함수
	 * 
	 * @param active 광고 뷰가 활성화 되었는지의 여부
	 */
	public abstract void setActive(boolean active);
	
	/**
	 * 광고 크기가 지정된 경우 갱신 스레드에서 주기적으로 호출되는 함수
	 */
	protected abstract void onAdReady();

	public String getAdlibKey() {
		return adlibKey;
	}

	public TransitionType getTransitionType() {
		return transitionType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}
}
