/*
 * Singleton that coordinates an ad SDK session. It keeps request identity (udid, user agent,
 * carrier name, language, package) in fields, stores settings in the private "com.adlibr"
 * SharedPreferences file under "key|subKey" names, and fetches and caches a per-key remote config
 * that parseConfig turns into the shared adConfig. startSession claims the single current ad view
 * and runs initialize, which loads the device id, fills the user agent, sets up the image loader
 * and reads the carrier. loadConfig then applies the cached config and calls requestConfig only
 * when the cache is stale, while the show* methods act only for the current view.
 */
package com.rentanix.adlib.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rentanix.adlib.AdlibAdViewBase;
import com.rentanix.adlib.AdlibSdk;
import com.rentanix.adlib.DeviceUuidProvider;
import com.rentanix.adlib.GoogleAdIdProvider;
import com.rentanix.adlib.InterstitialAdController;
import com.rentanix.adlib.dlg.DialogManager;
import com.rentanix.adlib.interstitial.InterstitialManager;
import com.rentanix.adlib.config.interstitial.InterstitialController;
import com.rentanix.adlib.util.AdHttpTask;
import com.rentanix.adlib.util.AdLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by every caller of the singleton; only the preference getters
 * synchronize, on this object.
 */
@SuppressLint("NewApi")
public class AdManager {
    
    /**
     * Created lazily by getInstance and set back to null by release, so the first getInstance
     * after a release builds a fresh object with default fields.
     */
    private static AdManager instance = null;
    
    /**
     * Set by loadAdvertisingId's background task (fetched id, or the device UUID as fallback) and
     * by startSession from the saved "gaid" preference; while null, requestConfig sends a fixed
     * placeholder.
     */
    private String udid = null;
    /**
     * Filled once by initialize; buildLandingUrl URL-encodes it by hand, while buildUriBuilder
     * leaves the encoding to Uri.Builder.
     */
    private String userAgent = null;
    /**
     * Carrier name read from TelephonyManager in initialize; sent as the "tm" parameter.
     */
    private String networkOperator = null;
    /**
     * Language code, refreshed on every buildUriBuilder call that has a context.
     */
    private String locale = null;
    /**
     * Cached on the first buildUriBuilder call with a context and never refreshed after that.
     */
    private String packageName = null;

    /**
     * Set true at the start of loadAdvertisingId, so initialize loads the id and warms up the SDK
     * only once per instance.
     */
    private boolean started = false;
    
    /**
     * Only read, by getHandler.
     */
    private HashMap<String, Handler> handlers = new HashMap<String, Handler>();

    /**
     * The one view that owns the session: set by startSession when empty, cleared by
     * clearCurrentAd, and compared by identity in isCurrentAd before any dialog or interstitial is
     * shown.
     */
    private AdlibAdViewBase currentAd = null;
    
    /**
     * Reset to true by startSession and set false when the start interstitial runs, which limits
     * it to one showing per session.
     */
    private boolean startAdEnabled = true;

    /**
     * Starts as an empty AdConfig and is replaced as a whole by parseConfig, so it is not null in
     * this class.
     */
    private AdConfig adConfig = new AdConfig();
    
    private String configUrl = null;
    
    /**
     * Lazy creation with no locking; callers are expected to reach it from one thread.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * App-private files directory plus "/com.adlibr"; initialize puts the image disk cache in its
     * "/image" subfolder.
     */
    public String getStoragePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/com.adlibr";
    }

    /**
     * Returns "" for a null context or key, a missing entry, or any exception, so callers test for
     * the empty string rather than null.
     */
    public String getStringPref(Context context, String key) {
        synchronized (this) {
            try {
                if (context == null || key == null) return "";
                SharedPreferences spref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
                return spref.getString(key, "");
            } catch (Exception e) {
                AdLogger.getInstance().logException(getClass(), e);
                return "";
            }
        }        
    }

    /**
     * Reads the composite name key + "|" + subKey, e.g. key "config_data" and subKey "abc" read
     * "config_data|abc"; every failure returns "".
     */
    public String getKeyedStringPref(Context context, String key, String subKey) {
        synchronized (this) {
            try {
                if (context == null || key == null || subKey == null) return "";
                SharedPreferences spref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
                return spref.getString(key + "|" + subKey, "");
            } catch (Exception e) {
                AdLogger.getInstance().logException(getClass(), e);
                return "";
            }
        }
    }

    /**
     * Wraps the landing url in a click-tracking url built from adConfig.clickUrl plus device and
     * ad parameters. With clickUrl C and key K the result is C?key=K&udid=...&landing=<encoded
     * url>. The original url comes back unchanged when there is no click url, when key is null, or
     * when anything throws.
     */
    public String buildLandingUrl(Context context, String url, String key,
                                  int adtype, int exposureType, int clickAction) {
        String result = url;
        try {
            // With no config in memory (for example after release), the config cached for this key
            // is parsed first so clickUrl can be available.
            if(adConfig.commonJson == null){
                String configs = "";
                if(!key.equals("")) {
                    configs = getKeyedStringPref(context, "config_data", key);
                }
                if(!configs.equals("")) {
                    try {
                        JSONObject configData = new JSONObject(configs);
                        getInstance().parseConfig(context, configData, key, null);
                    } catch (JSONException ignored){}
                }
            }
            String clickUrl = adConfig.clickUrl;
            // Without a click url or a key there is nothing to wrap, so the plain target is
            // returned.
            if(clickUrl == null || clickUrl.equals("") || key == null) return url;
            clickUrl += "?";
            clickUrl += "key=" + key;
            clickUrl += "&udid=" + udid;
            clickUrl += "&ver=" + AdlibSdk.getInstance().getVersion();
            if(userAgent != null) {
                clickUrl += "&agent=" + URLEncoder.encode(userAgent, "utf-8");
            }
            clickUrl += "&cc=" + context.getResources().getConfiguration().locale.getLanguage();
            clickUrl += "&ty=A";
            clickUrl += "&mo=" + Build.MODEL;
            clickUrl += "&os=" + Build.VERSION.RELEASE;
            clickUrl += "&bn=" + context.getPackageName();
            if(networkOperator != null) {
                clickUrl += "&tm=" + URLEncoder.encode(networkOperator, "utf-8");
            }
            clickUrl += "&type=" + adtype;
            clickUrl += "&prod=" + exposureType;
            clickUrl += "&svc=" + clickAction;
            // Encoding the landing url keeps its own query characters from merging into the
            // tracking url's query.
            clickUrl += "&landing=" + URLEncoder.encode(url, "utf-8");
            AdLogger.getInstance().info(getClass(), "paringUrl : " + clickUrl);
            result = clickUrl;
        } catch (Exception ignored){}
        return result;
    }

    public void showStartDialog(final AdlibAdViewBase adView, final Context context) {
        if(!isCurrentAd(adView)) return;

        DialogManager.getInstance().registerHandler(new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what == 10) {
                    boolean result = ((InterstitialAdController)adView).showDialog(context, "@start");
                    AdLogger.getInstance().info(getClass(), "showStartDialog : " + result);
                }
            }
        });
    }

    /**
     * Identity comparison; false whenever no session is active.
     */
    public boolean isCurrentAd(AdlibAdViewBase adView) {
        return currentAd != null && currentAd == adView;
    }

    /**
     * The context must be an Activity; any other context fails the cast and yields 0.
     */
    public int getScreenWidth(Context context) {
        try {
            return ((Activity) context).getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) { return 0; }
    }

    /**
     * Returns 0 for null arguments, a missing entry or an error; loadConfig reads 0 as "never
     * updated".
     */
    public long getLongPref(Context context, String key, String subKey) {
        synchronized (this) {
            if (context == null || key == null || subKey == null) return 0;
            try {
                SharedPreferences spref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
                return spref.getLong(key + "|" + subKey, 0);
            } catch (Exception e) {
                AdLogger.getInstance().logException(getClass(), e);
                return 0;
            }
        }        
    }

    public void showEndDialog(final AdlibAdViewBase adView, final Context context) {
        try {
            if(isCurrentAd(adView) && ((Activity) context).isFinishing()) {
                boolean result = ((InterstitialAdController)adView).showDialog(context, "@exit");
                AdLogger.getInstance().info(getClass(), "showEndDialog : " + result);
            }
        } catch (Exception e) {}
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Same Activity requirement and 0 fallback as getScreenWidth.
     */
    public int getScreenHeight(Context context) {
        try {
            return ((Activity) context).getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) { return 0; }
    }

    /**
     * Clears the SDK, dialog and interstitial caches, then drops the singleton. Fields of this
     * object are not reset, so a caller still holding the old reference sees its old state, while
     * getInstance returns a new object.
     */
    public void release(){
        AdlibSdk.getInstance().clear();
        DialogManager.getInstance().clear();
        InterstitialManager.getInstance().clearCache();
        instance = null;
    }

    public void showStartInterstitial(final AdlibAdViewBase adView, final Context context) {
        try {
            if(isCurrentAd(adView) && startAdEnabled ) {
                if(((InterstitialAdController)adView).isReady()) {
                    if(DialogManager.getInstance().isPositionEnabled("@start")) {
                        // This Handler uses the calling thread's Looper, and the runnable clears
                        // startAdEnabled only when it runs.
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                startAdEnabled = false;
                                InterstitialController interstitialController = new InterstitialController(context, adView, false, true);
                                interstitialController.showAtPosition("@start");
                                AdLogger.getInstance().info(getClass(), "showStartIntersitialAd");
                            }
                        }, 500L);
                    }
                } else {
                    ((InterstitialAdController)adView).loadAd();
                }
            }
        } catch (Exception e) { }
    }

    /**
     * false for null arguments, a missing entry or an error, which isConfigInitialized reads as
     * "not yet".
     */
    public boolean getBooleanPref(Context context, String key, String subKey) {
        synchronized (this) {
            if (context == null || key == null || subKey == null) return false;
            try {
                SharedPreferences spref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
                return spref.getBoolean(key + "|" + subKey, false);
            } catch (Exception e) {
                AdLogger.getInstance().logException(getClass(), e);
                return false;
            }
        }
    }

    public AdConfig getConfig() {
        return adConfig;
    }

    /**
     * When the exit interstitial is not shown (position disabled or showInterstitial returned
     * false), the SDK is released at once; when it is shown, release is left to whatever follows
     * that interstitial.
     */
    public void showEndInterstitial(final AdlibAdViewBase adView, final Context context) {
        try {
            if(isCurrentAd(adView) && ((Activity) context).isFinishing()) {
                boolean result = false;
                if(DialogManager.getInstance().isPositionEnabled("@exit")) {
                    result = ((InterstitialAdController)adView).showInterstitial("@exit");
                    AdLogger.getInstance().info(getClass(), "showEndInterstitialAd : " + result);
                }
                if(!result) {
                    release();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * True only when an active network exists and reports itself connected; any failure is logged
     * and gives false.
     */
    @SuppressWarnings("deprecation")
    public boolean isNetworkConnected(Context context) {
        try {
            final ConnectivityManager connectivityManager =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo!= null && netInfo.isConnected();
        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
        return false;
    }
    /**
     * Weaker than isNetworkConnected: true as soon as an active network object exists, even one
     * still connecting.
     */
    @SuppressWarnings("deprecation")
    public boolean hasActiveNetwork(Context context) {
        try {
            final ConnectivityManager connectivityManager =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo!= null;
        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
        return false;
    }

    /**
     * Order matters. The dialog manager is set up on every call, but the id load and SDK warm-up
     * run only on the first call per instance because loadAdvertisingId sets started. After that
     * the user agent, the global image loader and the carrier name are filled in, each under its
     * own try so one failure does not skip the others.
     */
    public void initialize(Context context) {

        DialogManager.getInstance().initialize();

        if(!getInstance().isStarted()) {
            getInstance().loadAdvertisingId(context);
            AdlibSdk.getInstance().warmUp(context);
            AdlibSdk.getInstance().prepare(context);
        }

        try {
            if(context != null && userAgent == null) {
                // From API 17 the default user agent is read directly; older versions build a
                // throwaway WebView, which must happen on the UI thread, and destroy it at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } else {
                    WebView myWebView = new WebView(context);
                    userAgent = myWebView.getSettings().getUserAgentString();
                    myWebView.destroy();
                }
            }
        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }

        try {
            // The image loader is process-wide, so it is configured only if nothing has
            // initialized it yet.
            if(context != null && !ImageLoader.getInstance().isInited()) {
                File cacheDir;
                try {
                    String targetPath = getStoragePath(context) + "/image";
                    cacheDir = new File(targetPath);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // mkdirs can fail silently, so a directory that still does not exist falls
                    // back to the library's default cache directory.
                    if (!cacheDir.exists()) {
                        cacheDir = StorageUtils.getCacheDirectory(context);
                    }
                } catch (Exception e) {
                    cacheDir = StorageUtils.getCacheDirectory(context);
                }
                DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                optionsBuilder.cacheOnDisk(true);
                optionsBuilder.cacheInMemory(true);
                DisplayImageOptions options = optionsBuilder.build();
                ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
                configBuilder.defaultDisplayImageOptions(options);
                // The disk cache has no size limit, so cached ad images stay until the directory
                // is cleared.
                configBuilder.diskCache(new UnlimitedDiskCache(cacheDir));
                ImageLoaderConfiguration config = configBuilder.build();
                ImageLoader.getInstance().init(config);
            }
        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
        try {
            // A null context throws here and is ignored, leaving networkOperator unchanged.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = manager.getNetworkOperatorName();

            // Both country codes are only logged; this local variable hides the locale field,
            // which keeps its value.
            String locale = manager.getNetworkCountryIso();
            AdLogger.getInstance().info(getClass(), "getNETWORKCountryIso:" + locale);
            locale = manager.getSimCountryIso();
            AdLogger.getInstance().info(getClass(), "getSimCountryIso:" + locale);

        } catch (Exception ignored) {}
    }

    /**
     * Marks the instance started, then loads or creates the device UUID on the calling thread. An
     * AsyncTask fetches the id off the main thread and sets udid to it, or to the UUID when the
     * result is null or empty. A non-empty id is also saved as "gaid" so the next startSession can
     * use it before this task finishes.
     */
    public void loadAdvertisingId(final Context context) {
        started = true;
        DeviceUuidProvider.getInstance().loadOrCreateUuid(context);
        String result = DeviceUuidProvider.getInstance().getUuid();
        AdLogger.getInstance().info(AdManager.class,  result);
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                String ret = GoogleAdIdProvider.getInstance().fetchGaid(context);
                AdLogger.getInstance().info(getClass(), ret);
                if(ret != null && !ret.equals("")) {
                    udid = ret;
                } else {
                    udid = DeviceUuidProvider.getInstance().getUuid();
                }
                if(ret != null && !ret.equals("")) {
                    saveStringPref(context, "gaid", ret);
                }
                return ret;
            }
        }.execute();
    }

    /**
     * Rounds half up: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26 px.
     */
    public int dpToPixels(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Holds query parameters only, with no scheme or host; requestConfig adds key and date and
     * hands it to AdHttpTask together with the target address. Parameters whose value is null are
     * left out, and Uri.Builder encodes each value.
     */
    public Uri.Builder buildUriBuilder(Context context) {
        Uri.Builder builder = new Uri.Builder();
        if(udid != null ) {
            builder.appendQueryParameter("udid", udid);
        }
        builder.appendQueryParameter("ver", AdlibSdk.getInstance().getVersion());
        if(userAgent != null )
            builder.appendQueryParameter("agent", userAgent);

        if(context != null) {
            try {
                locale = context.getResources().getConfiguration().locale.getLanguage();
                if (packageName == null)
                    packageName = context.getPackageName();
            } catch (Exception ignored) {}
        }

        if(locale != null )
            builder.appendQueryParameter("cc", locale);

        builder.appendQueryParameter("ty", "A");
        builder.appendQueryParameter("mo", Build.MODEL);
        builder.appendQueryParameter("br", Build.BRAND);
        builder.appendQueryParameter("os", Build.VERSION.RELEASE);

        if(packageName != null )
            builder.appendQueryParameter("bn", packageName);

        if(networkOperator != null )
            builder.appendQueryParameter("tm", networkOperator);
        return builder;
    }

    /**
     * Returns 32 lowercase hex characters, or null if MD5 is unavailable; the bytes come from the
     * platform default charset.
     */
    public String md5(String s) {
        try {
// Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

// Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the first, which
                // keeps the leading zero: byte 0x0A becomes "10a", then "0a".
                hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) { e.printStackTrace();}

        return null;
    }

    /**
     * Applies the cached config for key to adConfig and to the view's schedule, then returns early
     * if the cache is still fresh. Otherwise it requests a new config, with one automatic retry
     * when the first reply has no usable data. An empty or null key does nothing.
     */
    public void loadConfig(final Context context, final String key, final AdlibAdViewBase adView) {

        try {
            if(key == null || key.equals("")) return;
            String configs = "";
            if(!key.equals("")) {
                configs = getKeyedStringPref(context, "config_data", key);
            }
            AdLogger.getInstance().info(getClass(), key + " - saved config data : " + configs);
            if(!configs.equals("")) {
                try {
                    JSONObject configData = new JSONObject(configs);
                    getInstance().parseConfig(context, configData, key, adView);
                } catch (JSONException ignored){}
            }

            // The cached JSON is parsed a second time only to pass its xschedule to the view; any
            // failure here, such as a missing view, is ignored.
            if(!configs.equals("")) {
                try {
                    JSONObject configData = new JSONObject(configs);
                    if(!configData.isNull("xschedule")) {
                        adView.loadPlatform(configData.getString("xschedule"));
                    }
                } catch (Exception ignored){}
            }

            long lastupdate = getInstance().getLongPref(context, "config_data_utime", key);
            long interval = getInstance().getLongPref(context, "config_data_interval", key);
            // An interval outside 1..3600 seconds falls back to 600, so a bad stored value cannot
            // stop refreshes or make them constant.
            if(interval <= 0 || interval > 3600) interval = 600L;

            // With no cached data or a zero timestamp the freshness check is skipped and a request
            // is always made.
            if( !configs.equals("") &&
                    lastupdate > 0 ) {
                // Fresh means saved within the last interval seconds: with interval 300, a save
                // 200 s ago returns here, while a save 400 s ago goes on to request.
                if( lastupdate > ( new Date().getTime() - interval * 1000) ) {
                    AdLogger.getInstance().info(getClass(), "Already you got config information.");
                    return;
                }
                AdLogger.getInstance().info(getClass(), "You need to get config information.");
            }

            // This handler only reacts to what == 3, a first reply without data or unparsable. It
            // then repeats the request in retry mode with no result handler, so nothing is
            // reported back from that second attempt.
            Handler initResponseHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 3) {
                        AdManager.getInstance().requestConfig(context, key, adView, null, true);
                    }
                }
            };

            // The first attempt runs in non-retry mode, so it may use the config address from the
            // previous config.
            getInstance().requestConfig(context, key, adView, initResponseHandler, false);

        } catch (Exception ignored) {}
    }

    /**
     * Sends the config request and handles the reply on the main thread. Codes sent to
     * resultHandler: 1 for an error (obj holds text, or nothing when setup throws), 2 for success
     * (obj holds the data JSON text), 3 for a first reply without data or that could not be
     * parsed. The address is chosen in order: the config_url from the last parsed config (skipped
     * on retry), then the configUrl field if it is http(s), then AdConfigDefaults.initUrl.
     */
    public void requestConfig(final Context context, final String key, final AdlibAdViewBase adView, final Handler resultHandler, final boolean isRetry) {

        AdLogger.getInstance().info(AdManager.class,"===========requestConfig : " + key + ", udid : " + udid + ", isRetry : " + isRetry + "=============");

        if(key == null || key.equals("")) return;

        try {

            if(context == null) return;

            Uri.Builder builder = getInstance().buildUriBuilder(context);
            // Before the device id is known, a fixed placeholder is sent in its place.
            if(udid == null) builder.appendQueryParameter("udid", "xxxxxxxxxx");
            builder.appendQueryParameter("key", key);
            // Echoes the xad_date of the last parsed config back to the server.
            if(adConfig != null && adConfig.adDate != null) {
                builder.appendQueryParameter("date", adConfig.adDate);
            }

            // An empty query string is reported as error code 1 and nothing is sent.
            if(builder.build().getEncodedQuery() == null || builder.build().getEncodedQuery().equals("")) {
                AdLogger.getInstance().error(getClass(), "The config parameter is empty.");
                if(resultHandler != null) {
                    resultHandler.sendMessage(Message.obtain(resultHandler, 1, "The config parameter is empty."));
                }
                return;
            }

            // Bound to the main Looper so parseConfig, setConfig and loadPlatform run on the UI
            // thread whichever thread delivers the reply.
            Handler responseHandler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    switch(msg.what) {
                        case 2:
                            AdLogger.getInstance().info(getClass(),"HTTP Connection : Success");
                            String responseText = (String) msg.obj;
                            try {
                                JSONObject json = new JSONObject(responseText);
                                // A "result" of "0" means the server accepted the request; any
                                // other value is reported as code 1.
                                if (json.getString("result").equals("0")) {
                                    if (!json.isNull("data")) {
                                        JSONObject data = json.getJSONObject("data");
                                        parseConfig(context, data, key, adView);
                                        // Defaults to 600 seconds when the reply has no interval;
                                        // loadConfig clamps the stored value when it reads it.
                                        int interval = 600;
                                        try {interval = data.getInt("interval");} catch (Exception ignored){}

                                        AdLogger.getInstance().info(getClass(), "adConfig.updateDate : " + adConfig.lastLoadTime);

                                        // These three entries are what loadConfig reads back: the
                                        // raw data text, the load time that parseConfig just
                                        // stamped on adConfig, and the refresh interval.
                                        saveKeyedString(context, "config_data", key, json.getString("data"));
                                        saveLongPref(context, "config_data_utime", key, adConfig.lastLoadTime);
                                        saveLongPref(context, "config_data_interval", key, interval);

                                        // The schedule is loaded and code 2 is sent only
                                        // when both a view and a handler were given. Retries and
                                        // cache-only loads skip both.
                                        if(adView != null && resultHandler != null) {
                                            if(!data.isNull("xschedule")) {
                                                adView.loadPlatform(data.getString("xschedule"));
                                            }
                                            resultHandler.sendMessage(Message.obtain(resultHandler, 2, json.getString("data")));
                                        }
                                    } else {
                                        // A reply without data triggers code 3 on the first
                                        // attempt, which makes loadConfig's handler retry; on a
                                        // retry it becomes error code 1.
                                        if(resultHandler != null && !isRetry)  {
                                            resultHandler.sendEmptyMessage(3);
                                        } else if(resultHandler != null && isRetry) {
                                            resultHandler.sendMessage(Message.obtain(resultHandler, 1, "[Receive Data Null]"));
                                        }
                                    }
                                } else {
                                    if(resultHandler != null) {
                                        resultHandler.sendMessage(Message.obtain(resultHandler, 1, "[Receive Data Error]"));
                                    }
                                }

                            } catch (Exception e) {
                                AdLogger.getInstance().error(getClass(),"[Receive Data Parsing Error] e:" + e.toString() + ", msg:" + e.getMessage());
                                // Parse failures follow the same rule: code 3 on the first
                                // attempt, error code 1 with the exception text on a retry.
                                if(resultHandler != null && !isRetry)  {
                                    resultHandler.sendEmptyMessage(3);
                                } else if(resultHandler != null && isRetry) {
                                    resultHandler.sendMessage(Message.obtain(resultHandler, 1, "[Receive Data Parsing Error] e:" + e.toString() + ", msg:" + e.getMessage()));
                                }
                            }
                            break;

                        // Transport failures from AdHttpTask are passed on as code 1 with the same
                        // text.
                        case 1:
                            AdLogger.getInstance().info(getClass(),"HTTP Connection : Error - " + (msg.obj!=null ? msg.obj.toString() : ""));
                            if(resultHandler != null) {
                                resultHandler.sendMessage(Message.obtain(resultHandler, 1, "HTTP Connection : Error - " + (msg.obj!=null ? msg.obj.toString() : "")));
                            }
                            break;
                    }
                }
            };

            String savedConfigUrl = null;
            if(adConfig != null) savedConfigUrl = adConfig.getConfigUrl();
            // A retry ignores the server-supplied address and falls through to configUrl or the
            // built-in default.
            if(isRetry) savedConfigUrl = null;

            if(savedConfigUrl != null && !savedConfigUrl.equals("") ) {
                AdHttpTask task = new AdHttpTask(responseHandler);
                task.request(savedConfigUrl, builder, AdHttpTask.HttpMethod.POST);

            } else if(configUrl != null &&
                    ( configUrl.startsWith("http://") || configUrl.startsWith("https://"))) {

                AdHttpTask task = new AdHttpTask(responseHandler);
                task.request(configUrl, builder, AdHttpTask.HttpMethod.POST);

            } else {

                AdHttpTask task = new AdHttpTask(responseHandler);
                task.request(AdConfigDefaults.initUrl, builder, AdHttpTask.HttpMethod.POST);
            }

        } catch (Exception e) {

            // Setup exceptions send an empty code 1 with no message object.
            if(resultHandler != null) resultHandler.sendEmptyMessage(1);

            AdLogger.getInstance().error(AdManager.class,"[AdlibAdPlatform] e:"+ e.toString() + ", msg:"+ e.getMessage());
        }
    }

    /**
     * Stores under the plain key with no "|subKey" part; apply() writes to disk in the background.
     */
    public void saveStringPref(Context context, String key, String value) {
        if (context == null || key == null) return;
        try {
            SharedPreferences spref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spref.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
    }

    /**
     * Uses the same "key|subKey" naming that getLongPref reads.
     */
    public void saveLongPref(Context context, String key, String subKey, long value) {
        if (context == null || key == null || subKey == null) return;
        try {
            SharedPreferences spref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spref.edit();
            editor.putLong(key + "|" + subKey, value);
            editor.apply();
        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
    }

    /**
     * Counterpart of getKeyedStringPref, used for the cached config data.
     */
    public void saveKeyedString(Context context, String key, String subKey, String value) {
        if (context == null || key == null || subKey == null) return;
        try {
            SharedPreferences spref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spref.edit();
            editor.putString(key + "|" + subKey, value);
            editor.apply();
        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
    }

    /**
     * Counterpart of getBooleanPref, used to mark a key's config as initialized.
     */
    public void saveBooleanPref(Context context, String key, String subKey, boolean value) {
        if (context == null || key == null || subKey == null) return;
        try {
            SharedPreferences spref = context.getSharedPreferences("com.adlibr", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spref.edit();
            editor.putBoolean(key + "|" + subKey, value);
            editor.apply();


        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
    }

    /**
     * Builds a new AdConfig from the optional sections xcommon, xsmart, xpreload and xschedule;
     * absent or null fields keep AdConfig's defaults. adConfig and the view are updated only if
     * every read succeeds, otherwise the previous config stays. For example
     * {"xschedule":{"inters_daily_freq":"Y"}} sets only dateLimited to true.
     */
    public void parseConfig(final Context context, JSONObject json, final String key, final AdlibAdViewBase adView) {
        AdConfig configuration = new AdConfig();
        try {

            // Stamped with the current time; requestConfig saves this as the config timestamp.
            configuration.lastLoadTime = new Date().getTime();

            // xcommon
            if (!json.isNull("xcommon")) {
                configuration.commonJson = json.getJSONObject("xcommon");
                if (!configuration.commonJson.isNull("config_url")) {
                    configuration.configUrl = configuration.commonJson.getString("config_url");
                }
                if (!configuration.commonJson.isNull("click_url")) {
                    configuration.clickUrl = configuration.commonJson.getString("click_url");
                }
                if (!configuration.commonJson.isNull("pkg_url")) {
                    configuration.commonJson.getString("pkg_url");
                }
                if (!configuration.commonJson.isNull("xad_date")) {
                    configuration.adDate = configuration.commonJson.getString("xad_date");
                }
            }
            // xsmart
            if (!json.isNull("xsmart")) {
                configuration.smartJson = json.getJSONObject("xsmart");
                if (!configuration.smartJson.isNull("request_url")) {
                    configuration.adUrl = configuration.smartJson.getString("request_url");
                }
                if (!configuration.smartJson.isNull("demo_url")) {
                    configuration.fullUrl = configuration.smartJson.getString("demo_url");
                }
                if (!configuration.smartJson.isNull("banner_time")) {
                    configuration.bannerTime = configuration.smartJson.getInt("banner_time");
                }
                if (!configuration.smartJson.isNull("half_time")) {
                    configuration.halfTime = configuration.smartJson.getInt("half_time");
                }
            }

            // The xpreload values "interval", "check" and "display" are stored as seconds in
            // separate fields.
            if (!json.isNull("xpreload")) {
                JSONObject cache = json.getJSONObject("xpreload");
                if (!cache.isNull("interval")) {
                    configuration.intervalSeconds = cache.getInt("interval");
                }
                if (!cache.isNull("check")) {
                    configuration.graceSeconds = cache.getInt("check");
                }
                if (!cache.isNull("display")) {
                    configuration.startDelaySeconds = cache.getInt("display");
                }
            }

            // xschedule
            if (!json.isNull("xschedule")) {
                configuration.scheduleJson = json.getJSONObject("xschedule");
                if (!configuration.scheduleJson.isNull("inters_use")) {
                    configuration.intersRate = configuration.scheduleJson.getInt("inters_use");
                }
                if (!configuration.scheduleJson.isNull("banner_use")) {
                    configuration.bannerRate = configuration.scheduleJson.getInt("banner_use");
                }
                if (!configuration.scheduleJson.isNull("half_use")) {
                    configuration.halfRate = configuration.scheduleJson.getInt("half_use");
                }
                if (!configuration.scheduleJson.isNull("inters_daily_freq")) {
                    // Only the exact string "Y" turns the daily limit on; any other value turns it
                    // off.
                    configuration.dateLimited = configuration.scheduleJson.getString("inters_daily_freq").equals("Y");
                }
            }

            adConfig = configuration;

            if(adView != null) adView.setConfig(configuration);

        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
        // Outside the try, so the key is marked initialized even when parsing failed.
        saveBooleanPref(context, "config_initialized", key, true);
    }

    /**
     * Hides the view and detaches it from its parent, then calls a public no-argument destroy() by
     * reflection if the view's class has one (WebView does). For other views getMethod throws and
     * the exception is ignored, because the view has already been removed.
     */
    public void destroyView(View view) {
        AdLogger.getInstance().debug(AdManager.class, "destroyView:" + view);
        try {
            if(view != null) {
                view.setVisibility(View.GONE);
                ViewGroup parent = (ViewGroup)view.getParent();
                if(parent != null) {
                    parent.removeView(view);
                }
                Method method = view.getClass().getMethod("destroy");
                method.invoke(view);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Stops any pending image load for this view, so a recycled ImageView does not receive an old
     * ad's image.
     */
    public void cancelImageLoad(ImageView imageView) {
        try {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
    }

    /**
     * Clears the session only for the view that owns it, so a stale view cannot end a newer
     * session.
     */
    public void clearCurrentAd(AdlibAdViewBase adView) {
        if(currentAd != null && currentAd == adView) {
            currentAd = null;
        }
    }

    /**
     * Restores the saved id into udid first, so requests made right away carry it before the
     * background fetch finishes. Only a view arriving while no session is active becomes current
     * and runs initialize; later views are ignored until clearCurrentAd.
     */
    public void startSession(AdlibAdViewBase adView, Context context) {
        String gaid = getStringPref(context, "gaid");
        if(gaid != null && !gaid.equals("")) udid = gaid;
        if(currentAd == null) {
            currentAd = adView;
            startAdEnabled = true;
            initialize(context);
        }
    }

    /**
     * Loads into the view through the global image loader, using the memory and disk caching set
     * in initialize.
     */
    public void displayImage(String media, ImageView image) {
        try {
            ImageLoader.getInstance().displayImage(media, image);
        } catch (Exception e) {
            AdLogger.getInstance().logException(AdManager.class, e);
        }
    }

    /**
     * Same as displayImage, but reports progress to the listener; errors are ignored without
     * logging.
     */
    public void displayImageWithListener(String media, ImageView image, ImageLoadingListener listener) {
        try {
            ImageLoader.getInstance().displayImage(media, image, listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * True once parseConfig has run for this key, even if that parse failed.
     */
    public boolean isConfigInitialized(Context context, String key) {
        return getBooleanPref(context, "config_initialized", key);
    }

    /**
     * Loads the cached config the same way as buildLandingUrl, then opens url as given with
     * ACTION_VIEW. NEW_TASK lets a non-Activity context start it. It returns false on any
     * exception, such as a null key or no app able to handle the url.
     */
    public boolean openLandingUrl(Context context,
                                  String url,
                                  String key, int adtype,
                                  int exposureType, int clickAction) {
        boolean ret = false;
        try {
            if(adConfig.commonJson == null){
                String configs = "";
                if(!key.equals("")) {
                    configs = getKeyedStringPref(context, "config_data", key);
                }
                if(!configs.equals("")) {
                    try {
                        JSONObject configData = new JSONObject(configs);
                        getInstance().parseConfig(context, configData, key, null);
                    } catch (JSONException ignored){ }
                }
            }
            Uri uriUrl = Uri.parse(url);
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setData(uriUrl);
            context.startActivity(localIntent);
            ret = true;
        } catch (Exception ignored) { }
        return ret;
    }

    /**
     * Destroys every child of parent except contentView, collecting them first because destroyView
     * removes children and would shift the indexes. For children [A, content, B], A and B are
     * destroyed and the method returns true with content made visible; if contentView is not a
     * child, every child is destroyed and it returns false.
     */
    public boolean removeSiblingViews(View contentView, ViewGroup parent) {
        int count = parent.getChildCount();
        ArrayList<View> views = new ArrayList<>();
        boolean ret = false;
        for( int i = 0; i < count; i++ ) {
            View v = parent.getChildAt(i);
            if(v != null) {
                if(v != contentView) {
                    views.add(v);
                } else {
                    ret = true;
                }
            }
        }
        for( int i = 0; i < views.size(); i++ ) {
            destroyView(views.get(i));
        }
        views.clear();
        if(ret) contentView.setVisibility(View.VISIBLE);
        return ret;
    }

    /**
     * Truncates instead of rounding: 27 px at density 2.625 is 10.28, which gives 10 dp.
     */
    public int pxToDp(Context context, int px) {
        return (int) (px / Float.valueOf(context.getResources().getDisplayMetrics().density));
    }

    /**
     * Returns null when no handler is stored under the token.
     */
    public Handler getHandler(String serialToken) {
        Handler result = null;
        try {
            if(handlers.containsKey(serialToken)) {
                result = handlers.get(serialToken);
            }
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * May be null until loadAdvertisingId's task finishes or startSession finds a saved id.
     */
    public String getUdid() {
        return this.udid;
    }
}
