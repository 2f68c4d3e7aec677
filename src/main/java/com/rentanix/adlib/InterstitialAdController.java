/*
 * Shows interstitial and dialog ads for one key, and keeps their schedule in keyed preferences.
 * loadPlatform parses fetched JSON, saves the schedule under "sch" and the interstitial codes
 * under "isch", and passes dialog data to DialogManager. rotateAd then reloads the codes and walks
 * them one at a time through loadNextInterstitial, forwarding each result to statusHandler.
 * Separately, loadAd starts a preload timer that fills cachedAd, and showInterstitial uses that
 * cache to launch AdlibDialogActivity. The lifecycle methods stop and restart the timers and the
 * refresh thread, and requestAd and onAdReady rebuild the rotation entries once per schedule load.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.config.dynamic.DynamicAdController;
import com.rentanix.adlib.config.interstitial.InterstitialController;
import com.rentanix.adlib.config.interstitial.InterstitialPreloader;
import com.rentanix.adlib.dlg.DialogItem;
import com.rentanix.adlib.dlg.DialogManager;
import com.rentanix.adlib.util.AdLogger;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives interstitial display for one key: it walks the saved platform codes, keeps at most one
 * cached ad in cachedAd, and runs two timers. The secondTimer preloads ads and the refreshTimer
 * repeats sized requests. Codes "7" and "711" go to InterstitialController, and every other
 * code goes through a reflected loadInterstitial method.
 */
public class InterstitialAdController extends AdlibAdViewBase {

    /**
     * The key scopes the saved schedule, the interstitial codes and the dialog lookups that this
     * controller reads and writes.
     */
    public InterstitialAdController(String adlibKey) {
        this.adlibKey = adlibKey;
    }

    public InterstitialAdController() {
    }

    /**
     * The preloaded interstitial as {adMode, adData, adDate}, or null when none is cached.
     */
    private JSONObject cachedAd = null;
    /**
     * Set by loadInterstitialCodes when no codes are saved, and cleared by each dispatch in
     * loadNextInterstitial; rotateAd acts only while it is true.
     */
    private boolean stopped = false;
    /**
     * Set only by loadAd. It gates the preload timer restart after a show, the ten-minute expiry
     * check in isReady and the platformHandler notice in showInterstitial.
     */
    private boolean preloadEnabled = false;

    @Override
    public void setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * position is not used; the dialog is picked by this controller's key.
     */
    public boolean showDialog(Context context, String position) {
        return tryDialogAd(context, adlibKey);
    }

    /**
     * Turns preloading on and starts the preload timer, whose first run fetches at once.
     */
    public void loadAd() {
        preloadEnabled = true;
        startIntersTimer();
    }

    /**
     * Both ends are inclusive, so randomInt(1, 100) yields 1 to 100 and a rate of 30 passes on a
     * draw of 30 or less, about 30 percent of calls.
     */
    private int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Recent means a show time was saved and lies less than timeWindow ms before now. With a 60000
     * ms window and a show 20000 ms ago this returns true. A zero or missing time, or any read
     * error, counts as not recent.
     */
    private boolean isShownRecently(long timeWindow) {
        try {
            long now = new Date().getTime();
            long shownDate = AdManager.getInstance().getLongPref(context, "showInterstitial_date", getAdlibKey());
            return shownDate > 0 && (now - shownDate) < timeWindow;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null context drops the request without notifying handler. When isEnabled() is true the
     * request always goes out; otherwise a draw must fall within the type's rate. With rate 40 and
     * draw 55, handler gets what -1 instead.
     */
    private void requestAd(int adType, int width, int height, Handler handler) {
        if (context == null)
            return;

        int rand = randomInt(1, 100);
        // adType 2 and 3 select their own rates. Any other value falls back to the type 1 rate.
        int rate = adType == 2 ? AdManager.getInstance().getConfig().getRateType2()
                : adType == 3 ? AdManager.getInstance().getConfig().getRateType3()
                : AdManager.getInstance().getConfig().getRateType1();

        if (isEnabled() || rand <= rate) {
            new DynamicAdController(context, this, adType, width, height, isEnabled()).requestAd(handler);
        } else {
            // The skip notice goes only to a caller-supplied handler.
            if (handler != null)
                handler.sendMessage(Message.obtain(handler, -1, "ADLIBr"));
        }
    }

    /**
     * The first character picks a comparison with osLevel, and the rule must hold at least one
     * character. "<" and ">" read the number from index 2 and compare inclusively, so "<=21"
     * matches osLevel 21. "=" reads from index 1, so "=19" matches only 19.
     */
    private boolean matchesTimeRule(String rule) {
        String type = rule.substring(0, 1);
        if (type.equals("x")) {
            return true;
        } else if (type.equals("<")) {
            // An unparsable number stays -1, so "<" then never matches and ">" always matches.
            int val = -1;
            try {
                val = Integer.parseInt(rule.substring(2));
            } catch (Exception e) {
            }
            return AdlibConfig.getInstance().osLevel <= val ? true : false;
        } else if (type.equals(">")) {
            int val = -1;
            try {
                val = Integer.parseInt(rule.substring(2));
            } catch (Exception e) {
            }
            return AdlibConfig.getInstance().osLevel >= val ? true : false;
        } else if (type.equals("=")) {
            int val = -1;
            try {
                val = Integer.parseInt(rule.substring(1));
            } catch (Exception e) {
            }
            return AdlibConfig.getInstance().osLevel == val ? true : false;
        }
        // Any other first character fails the rule.
        return false;
    }

    /**
     * Resolves the class named for the code and its public loadInterstitial(Context, Handler,
     * String) method, returning null on any failure. An empty name reports a bind error when
     * statusHandler is set. A class or method that cannot be found is logged and reported as
     * empty.
     */
    private Method findLoadMethod(String platformCode) {
        String className = AdlibConfig.getInstance().getClassName(platformCode);
        if (className.isEmpty() && statusHandler != null) {
            statusHandler.sendMessage(Message.obtain(statusHandler, -1, "[SubAdlibAdView BindPlatform Error] " + AdlibConfig.getInstance().getDetail(platformCode)));
            return null;
        }
        try {
            Class<?> cls = Class.forName(className);
            Class<?>[] methodArgs = new Class[]{Context.class, Handler.class, String.class};
            try {
                return cls.getMethod("loadInterstitial", methodArgs);
            } catch (NoSuchMethodException e) {
                AdLogger.getInstance().error(getClass(), e);
            }
        } catch (ClassNotFoundException e) {
            AdLogger.getInstance().error(InterstitialAdController.class, e);
        }
        if (statusHandler != null) {
            statusHandler.sendMessage(Message.obtain(statusHandler, -1, "[SubAdlibAdView Empty] " + AdlibConfig.getInstance().getDetail(platformCode)));
        }
        return null;
    }

    /**
     * Keeps a cached ad younger than 600 seconds and returns without a request. An older one is
     * dropped and a new preload starts. For example, an ad stamped 700000 ms ago is cleared and
     * refetched.
     */
    private void fetchCachedAd() {
        if (cachedAd != null) {
            // A missing adDate stays 0, which makes the ad look expired.
            long adDate = 0;
            try {
                adDate = cachedAd.getLong("adDate");
            } catch (Exception e) {
            }
            long now = new Date().getTime();
            if (now - adDate > 600 * 1000) {
                cachedAd = null;
            } else {
                return;
            }
        }

        // new Handler() binds to the calling thread's looper; the preload timer calls this method
        // from a main-looper runnable.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a what of 1 fills the cache. Other results leave cachedAd null, so
                // isReady stays false.
                if (msg.what == 1) {
                    cachedAd = (JSONObject) msg.obj;
                }
            }
        };

        if (context == null)
            return;

        new InterstitialPreloader(context,
                this, false, false, true).requestAd(handler);
    }

    private void clearPaused() {
        paused = false;
    }

    /**
     * cancelTimer nulls secondTimer, so the null check below always passes and each call restarts
     * the timer with a fresh first run at delay 0.
     */
    private void startIntersTimer() {
        cancelTimer();
        if (secondTimer == null) {
            // The grace window is counted from this restart.
            lastRefreshTime = new Date().getTime();
            secondTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (context == null)
                        return;

                    // Timer runs on its own thread, so the work is posted to the main looper,
                    // where fetchCachedAd creates its Handler.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            long graceMs = AdManager.getInstance().getConfig().getGraceSeconds() * 1000;
                            long now = new Date().getTime();
                            boolean isContinued;
                            // Within the grace window after a start, preloading continues. After
                            // it, preloading continues only if a show was saved within the last
                            // graceMs. With a 30 s grace, a start 40 s ago and a show 10 s ago,
                            // the fetch runs; with a show 45 s ago it is skipped.
                            if (now < lastRefreshTime + graceMs) {
                                isContinued = true;
                            } else {
                                isContinued = isShownRecently(graceMs);
                            }
                            AdLogger.getInstance().debug(getClass(), "[mIntersTask] isPauseInterstitial : " + paused + ", isContinued : " + isContinued);
                            if (!InterstitialAdController.this.paused && isContinued) {
                                fetchCachedAd();
                            }
                        }
                    });
                }
            };
            secondTimer = new Timer();
            preloadIntervalSeconds = AdManager.getInstance().getConfig().getIntervalSeconds();
            // The interval must be positive, because Timer.schedule rejects a period of zero or
            // less.
            secondTimer.schedule(secondTimerTask, 0, preloadIntervalSeconds * 1000);
        }
    }

    /**
     * Runs only with a repeat width and height set. The period has a floor of 10 seconds, so
     * repeatIntervalSeconds 3 becomes 10000 ms.
     */
    private void startRepeatTask() {
        if (repeatWidth > 0 && repeatHeight > 0) {
            if (repeatIntervalSeconds < 10)
                repeatIntervalSeconds = 10;

            // Any earlier repeat timer is cancelled so only one refresh timer runs.
            stopRepeatTask();

            refreshTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (context == null)
                        return;

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            // The repeat fields are read each time the task fires, not when it is
                            // scheduled.
                            requestAd(repeatAdType, repeatWidth, repeatHeight, repeatHandler);
                        }
                    });
                }
            };

            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTimerTask, 0, repeatIntervalSeconds * 1000);
        }
    }

    /**
     * Can be called with no timer running; it then only clears the task.
     */
    private void stopRepeatTask() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        refreshTimerTask = null;
    }

    /**
     * Walks platformCodes from currentCoreIndex and dispatches one code per call. Code "7" is
     * sampled with the type 2 rate, "711" is always dispatched, and other codes need a resolvable
     * load method. A skipped code recurses to the next index until the list ends. With codes
     * ["7","3"], rate 40 and a draw of 70, "7" is skipped and "3" is dispatched.
     */
    protected void loadNextInterstitial(final boolean isFull, final boolean showBack) {
        int size = platformCodes.size();
        if (size <= 0)
            return;

        if (currentCoreIndex >= size)
            return;

        stopped = false;
        int index = currentCoreIndex;
        String platformCode = platformCodes.get(index);

        Method loadMethod = null;

        if (platformCode.equals("7")) {
            int rand = randomInt(1, 100);

            if (rand > AdManager.getInstance().getConfig().getRateType2()) {
                currentCoreIndex++;
                loadNextInterstitial(isFull, showBack);
                return;
            }
        } else if (!platformCode.equals("711")) {
            loadMethod = findLoadMethod(platformCode);
            if (loadMethod == null) {
                currentCoreIndex++;
                loadNextInterstitial(isFull, showBack);
                return;
            }
        }

        // Messages queue on this thread's looper, so when one is handled currentCoreIndex already
        // points past the dispatched code.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String status = (String) msg.obj;

                switch (msg.what) {
                    // An error forwards its text and then tries the next code, which returns at
                    // once once the list is exhausted.
                    case -1: {
                        AdLogger.getInstance().debug(getClass(), "DID_ERROR : " + status);
                        if (statusHandler != null) {
                            statusHandler.sendMessage(Message.obtain(statusHandler, -1, status));

                            // Past the last code, 8526 signals that the walk is exhausted, and
                            // statusHandler is dropped so later messages are not forwarded.
                            if (currentCoreIndex >= platformCodes.size()) {
                                statusHandler.sendEmptyMessage(8526);
                                statusHandler = null;
                            }
                        }

                        loadNextInterstitial(isFull, showBack);
                        break;
                    }
                    case 1: {
                        if (statusHandler != null) {
                            statusHandler.sendMessage(Message.obtain(statusHandler, 1, status));
                        }
                        break;
                    }
                    // 8527 is forwarded and ends reporting for this walk by dropping
                    // statusHandler.
                    case 8527: {
                        if (statusHandler != null) {
                            statusHandler.sendMessage(Message.obtain(statusHandler, 8527, status));
                            statusHandler = null;
                        }
                        break;
                    }
                }
            }
        };

        if (context == null)
            return;

        try {
            if (platformCode.equals("7")) {
                // "7" and "711" both use InterstitialController and differ only in its third
                // argument.
                new InterstitialController(context, this, false, false).show(handler, isFull, showBack);
            } else if (platformCode.equals("711")) {
                new InterstitialController(context, this, true, false).show(handler, isFull, showBack);
            } else {
                // loadMethod is non-null here, because a failed lookup returned earlier.
                loadMethod.invoke(this, context, handler, getAdlibKey());
            }
        } catch (Exception e) {
            AdLogger.getInstance().debug(InterstitialAdController.class, "[mIntersTask] nextInterstitial : " + e);
            // A thrown dispatch is turned into an error message, so the walk moves on through the
            // handler.
            handler.sendMessage(Message.obtain(handler, -1, e.toString()));
        }
        // The index advances even when the dispatch threw, so a failing code is never retried in
        // this pass; its error message moves the walk on to the next code.
        currentCoreIndex = index + 1;
    }

    /**
     * Shows the first item, in list order, that matches the time rule, is under its per-id max
     * count, passes its probability draw and is allowed by AdlibConfig. An item with max 3 that
     * was shown 3 times is skipped. An item that fails the draw is not retried in this call. Null
     * items return false.
     */
    public boolean tryDialogAd(Context context, String adlibKey) {
        DialogManager dm = DialogManager.getInstance();
        ArrayList<DialogItem> items = dm.getItems(adlibKey);
        if (items == null)
            return false;
        for (int i = 0; i < items.size(); i++) {
            DialogItem item = items.get(i);
            String iid = item.getId();
            if (!matchesTimeRule(item.getTimeRule()))
                continue;
            if (dm.getShownCount(context, iid) < item.getMaxCount()) {
                int rand = randomInt(1, 100);
                if (rand > item.getProbability())
                    continue;
                if (!AdlibConfig.getInstance().isPlatformAllowed(iid))
                    continue;
                showDialogAd(iid);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts only with a container attached and no refresh thread running.
     */
    protected void startFetchThread() {
        if (adContainer != null
                && refreshThread == null) {

            try {
                // Platforms other than -100, 7 and 711 get nextRequestTime 0, so the thread
                // requests at once. A null currentPlatform throws and is handled the same way.
                if (!currentPlatform.equals("-100") &&
                        !currentPlatform.equals("7") &&
                        !currentPlatform.equals("711")) {
                    nextRequestTime = 0;
                }
            } catch (Exception e) {
                nextRequestTime = 0;
            }

            refreshThread = new AdlibAdViewBase.RefreshThread();
            refreshThread.start();
        }
    }

    /**
     * Stops the preload timer; it can be called when none runs.
     */
    public void cancelTimer() {
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer.purge();
            secondTimer = null;
        }
        secondTimerTask = null;
    }

    /**
     * The daily limit applies only when the config is date-limited. A saved eight-character value
     * equal to today's yyyyMMdd string blocks display; any other value allows it.
     */
    public boolean canDisplayToday() {
        if (AdManager.getInstance().getConfig().isDateLimited()) {
            String savedDate = AdManager.getInstance().getKeyedStringPref(context, "inters_display_date", getAdlibKey());
            if (savedDate != null && savedDate.length() == 8) {
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                if (savedDate.equals(today))
                    return false;
            }
        }
        return true;
    }

    public void reportAlreadyUsed() {
        if (statusHandler != null) {
            statusHandler.sendMessage(Message.obtain(statusHandler, -1, "The first interstitial ad of today was already used."));
        }
        AdLogger.getInstance().debug(InterstitialAdController.class, "DID_ERROR : The first interstitial ad of today was already used.");
    }

    /**
     * Needs a context, a network and a cached ad. The ten-minute expiry applies only while
     * preloading is on, and it also drops the expired ad. Without preloading, a cached ad of any
     * age counts as ready.
     */
    public boolean isReady() {
        if (context == null)
            return false;

        if (!AdManager.getInstance().isNetworkConnected(context))
            return false;

        if (cachedAd == null) {
            return false;
        } else {
            if (preloadEnabled) {
                long adDate = 0;
                try {
                    adDate = cachedAd.getLong("adDate");
                } catch (Exception e) {
                }
                long now = new Date().getTime();
                if (now - adDate > 600 * 1000) {
                    cachedAd = null;
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * context is nulled so that pending timer runs stop at their context check. The repeat
     * settings are zeroed so startRepeatTask does nothing until they are set again. An exception
     * logs and skips the remaining steps. The argument is not used.
     */
    public void release(Context activity) {
        synchronized (this) {
            try {
                cancelTimer();
                destroy();
                context = null;
                stopRepeatTask();
                repeatWidth = 0;
                repeatHeight = 0;
                repeatIntervalSeconds = 0;
                repeatHandler = null;
                AdManager.getInstance().clearCurrentAd(this);
            } catch (Exception e) {
                AdLogger.getInstance().error(getClass(), e);
            }
        }
    }

    public void onPause(Context activity) {
        synchronized (this) {
            try {
                // markPaused sets paused. That stops the preload work and lets onResume
                // restart the repeat task.
                backfillFlag = true;
                markPaused();
                pauseAll();
                // Only a finishing Activity triggers the exit dialog and exit interstitial; a
                // plain Context skips them.
                if (activity instanceof Activity) {
                    Activity act = (Activity) activity;
                    if (act.isFinishing()) {
                        AdManager.getInstance().showEndDialog(this, activity);
                        AdManager.getInstance().showEndInterstitial(this, activity);
                    }
                }
                // The repeat timer stops here, and onResume restarts it only after this pause.
                resetTimer();
                stopRepeatTask();
            } catch (Exception e) {
                AdLogger.getInstance().error(getClass(), e);
            }
        }
    }

    public void onResume(Context activity) {
        synchronized (this) {
            try {
                backfillFlag = false;
                // Checked before clearPaused, because the flag set by onPause is what allows the
                // restart; a resume without a pause starts no repeat task.
                if (paused)
                    startRepeatTask();
                clearPaused();
                resumeAll();
                // The new context is set before startFetchThread, so the refresh thread and later
                // timer runs use this activity.
                context = activity;
                startFetchThread();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    cancelTimer();
                    destroy();
                } catch (Exception ex) {
                    AdLogger.getInstance().error(getClass(), ex);
                }
            } catch (Exception e) {
                AdLogger.getInstance().error(getClass(), e);
            }
        }
    }

    /**
     * Acts only when stopped. loadInterstitialCodes sets stopped again if no codes are saved, and
     * then loadNextInterstitial finds an empty list.
     */
    public void rotateAd() {
        if (stopped) {
            stopped = false;

            loadInterstitialCodes();
            loadNextInterstitial(isFull, showBack);
        }
    }

    /**
     * Requests from here always use the type 1 rate.
     */
    public void requestAdOfSize(int width, int height, Handler handler) {
        if (context == null)
            return;

        requestAd(1, width, height, handler);
    }

    public boolean showInterstitial(String requestType) {
        // The attempt time is saved before any check, so even a refused call opens the
        // isShownRecently window used by the preload timer.
        AdManager.getInstance().saveLongPref(context, "showInterstitial_date", getAdlibKey(), new Date().getTime());

        // Only "@start" and "@exit" are held to the daily limit; a null requestType skips it.
        if (requestType != null && (requestType.equals("@start") || requestType.equals("@exit"))) {
            if (!canDisplayToday())
                return false;
        }

        boolean shown = false;

        if (isReady()) {
            int dialogAdMode = 0;
            String dialogAdData = null;
            try {
                dialogAdMode = cachedAd.getInt("adMode");
                // Only mode 21 passes its adData JSON as a string to the activity; every other
                // mode sends null data.
                if (dialogAdMode == 21) {
                    JSONObject adData = cachedAd.getJSONObject("adData");
                    dialogAdData = adData.toString();
                }
            } catch (Exception e) {
            }
            try {
                if (preloadEnabled) {
                    if (platformHandler != null) {
                        platformHandler.sendMessage(Message.obtain(platformHandler, 1, "ADLIBr"));
                    }
                }
                // Only an Activity context launches the ad; otherwise the cache is kept and false
                // is returned.
                if (context instanceof Activity) {
                    // The cache is cleared before launch, so one preloaded ad is shown at most
                    // once.
                    cachedAd = null;
                    // Non-"@exit" requests restart preloading for the next ad. "@exit" and null do
                    // not.
                    if (requestType != null && !requestType.equals("@exit")) {
                        if (preloadEnabled) {
                            startIntersTimer();
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "interstitial");
                    bundle.putBoolean("isFull", true);
                    bundle.putString("position", requestType);
                    bundle.putString("amc", toString());
                    bundle.putBoolean("preload", true);
                    bundle.putString("mediaKey", getAdlibKey());
                    bundle.putInt("adMode", dialogAdMode);
                    bundle.putString("data", dialogAdData);
                    Intent intent = new Intent(context, AdlibDialogActivity.class);
                    intent.putExtras(bundle);
                    ((Activity) context).startActivity(intent);
                    shown = true;
                }
            } catch (Exception e) {
            }
        } else {
            // isReady may have dropped an expired ad, so this restart also covers an expired
            // cache.
            if ((cachedAd == null && requestType != null && !requestType.equals("@exit"))) {
                if (preloadEnabled)
                    startIntersTimer();
            }
        }

        return shown;
    }

    @Override
    protected void initPlatform(Context context) {
        AdManager.getInstance().showStartDialog(this, context);
        AdManager.getInstance().loadConfig(context, adlibKey, this);
        AdManager.getInstance().showStartInterstitial(this, context);

        long startWindow = AdManager.getInstance().getConfig().getStartDelaySeconds() * 1000;

        boolean isContinued = isShownRecently(startWindow);
        if (isContinued) {
            startIntersTimer();
        }
    }

    public void showDialogAd(final String dialogId) {
        if (context == null)
            return;
        // The dialog is counted as shown before the launch, so a failed startActivity still uses
        // up one of its max count.
        DialogManager.getInstance().markShown(context, dialogId);
        Bundle bundle = new Bundle();
        bundle.putString("type", "dialog");
        bundle.putString("did", dialogId);
        Intent intent = new Intent(context, AdlibDialogActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void loadInterstitialCodes() {
        // This is the "isetting" text that loadPlatform saves.
        String interstitialJson = AdManager.getInstance().getKeyedStringPref(context, "isch", adlibKey);
        // The list is replaced only when a value is saved, and the walk starts again at its first
        // code. A bad entry mid-array leaves the entries read so far.
        if (interstitialJson != null && !interstitialJson.equals("")) {
            platformCodes.clear();
            currentCoreIndex = 0;
            try {
                JSONArray jsonArray = new JSONArray(interstitialJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    platformCodes.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
            }
        } else {
            stopped = true;
        }
    }

    @Override
    public void loadPlatform(final String text) {
        try {
            JSONObject json = new JSONObject(text);
            json.put("now", new Date().getTime());
            String saveText = json.toString();
            // throws when "setting" is not a JSON array, so nothing is saved
            new JSONArray(json.getString("setting"));
            AdManager.getInstance().saveKeyedString(context, "sch", adlibKey, saveText);
            try {
                String iSetting = json.getString("isetting");
                AdManager.getInstance().saveKeyedString(context, "isch", adlibKey, iSetting);
            } catch (Exception e) {
            }
            try {
                String intersJson = json.getString("inters");
                DialogManager.getInstance().setInterstitials(intersJson);
            } catch (Exception e) {
                DialogManager.getInstance().setInterstitials("");
            }
            // A missing "dlg" throws here, after the schedule was already saved.
            String did = json.getString("dlg");
            if (!did.equals("")) {
                AdlibConfig.getInstance().dlgUrl = json.getString("dlg_url");
                String campaign = AdManager.getInstance().getKeyedStringPref(context, "campaign", adlibKey);
                boolean isShow = true;
                if (!campaign.equals("")) {
                    if (did.equals(campaign))
                        isShow = false;
                }
                if (isShow) {
                    AdlibConfig.getInstance().showDialog(adlibKey, did);
                } else {
                    DialogManager.getInstance().show(context, adlibKey, false);
                }
            }
        } catch (Exception e) {
        }
        // Whatever failed above, the schedule flag is reset so the next requestAd rereads the
        // saved schedule, and the codes are rotated.
        scheduleLoaded = false;
        rotateAd();
    }

    @Override
    protected void requestAd() {
        synchronized (this) {
            if (!scheduleLoaded) {
                String scheduleJson = AdManager.getInstance().getKeyedStringPref(context, "sch", adlibKey);
                // With no saved schedule, nothing is built and the flag stays false.
                if (scheduleJson == null) return;
                try {
                    JSONObject json = new JSONObject(scheduleJson);
                    JSONArray scheduleArr = json.getJSONArray((getProtocolVersion() == 2) ? "hsetting" : "setting");
                    if (scheduleArr != null) {
                        rotationIndex = 0;
                        nextRequestTime = 0;
                        failCount = 0;
                        entries.clear();
                        String useOptimization = json.getString((getProtocolVersion() == 2) ? "hoptimization" : "optimization");
                        if (useOptimization.equals("Y")) {
                            entries.add(new AdlibAdViewBase.AdEntry("7", 20));
                        }
                        for(int i=0; i < scheduleArr.length(); i++) {
                            JSONObject platformObj = scheduleArr.getJSONObject(i);
                            entries.add(new AdlibAdViewBase.AdEntry(
                                    platformObj.get("aid").toString(),
                                    Integer.parseInt(platformObj.get("sec").toString())));
                        }
                    }
                } catch (Exception e) {
                    // On a parse error scheduleLoaded stays false, so the next call retries with a
                    // possibly partial entries list.
                    return;
                }
                if (adContainer != null) {
                    adContainer.setAdsCount(entries.size());
                }
                scheduleLoaded = true;
            }
        }
    }

    @Override
    protected void onAdReady() {
        synchronized (this) {
            if (!scheduleLoaded) {
                String scheduleJson = AdManager.getInstance().getKeyedStringPref(context, "sch", adlibKey);
                if (scheduleJson == null) return;
                try {
                    JSONObject json = new JSONObject(scheduleJson);
                    JSONArray scheduleArr = json.getJSONArray("setting");
                    if (scheduleArr != null) {
                        rotationIndex = 0;
                        nextRequestTime = 0;
                        failCount = 0;
                        entries.clear();
                        for(int i=0; i < scheduleArr.length(); i++) {
                            JSONObject platformObj = scheduleArr.getJSONObject(i);
                            String platform = platformObj.getString("aid");
                            if (platform.equals("7") ||
                                    platform.equals("711")) {
                                entries.add(new AdlibAdViewBase.AdEntry(platform, Integer.parseInt(platformObj.get("sec").toString())));
                            }
                        }
                    }
                } catch (Exception e) {
                    return;
                }
                if (adContainer != null) {
                    adContainer.setAdsCount(entries.size());
                }
                scheduleLoaded = true;
            }
        }
    }

    /**
     * onResume reads this flag to decide whether to restart the repeat task.
     */
    public void markPaused() {
        paused = true;
    }
}
