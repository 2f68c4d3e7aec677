/*
 * Keeps the process-wide list of ad network names the banner rotates through, a current position
 * in that list, and a key for each network. load fills the list and keys at once from string
 * resources. It then schedules a Timer that fetches app info from the server, first after 300 ms
 * and then every PERIOD.APPINFO ms. A valid response rebuilds the list from rolling_list with the
 * server's networks spliced in, overlays the server's keys, and is cached through
 * KeyValueDBHelper. Rebuilding the list, locally or from the server, puts the index back at 0.
 */
package lib.page.core.ads2;

import android.content.Context;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lib.page.core.BaseApplication2;
import lib.page.core.R;
import lib.page.core._old.cache.KeyValueDBHelper;
import lib.page.core._old.config.PERIOD;
import lib.page.core._old.config.URLMaker;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRotator {
    private static AdRotator instance = null; // 싱글톤 객체
    private boolean testMode = false;
    private static Context appContext = null;
    /**
     * resolveKeys only adds or overwrites entries, so a key stays after its network leaves the
     * list.
     */
    private Map<String, String> keys = new HashMap<String, String>();
    private List<String> networks = new ArrayList<String>();
    private int index = 0;
    /**
     * Each load call schedules one more polling task on this timer.
     */
    private Timer timer;

    private AdRotator() {
        appContext = BaseApplication2.getAppContext();
        timer = new Timer();
    }

    /**
     * optString gives "" for a missing field, so both fields must be present. "keyset" holds an
     * object, whose text form is non-empty.
     */
    private boolean isValidResponse(JSONObject data) {
        if (data != null) {
            String adkey = data.optString("ad");
            String keyset = data.optString("keyset");
            if (adkey != null && adkey.length() > 0 && keyset != null && keyset.length() > 0)
                return true;
        }
        return false;
    }

    public static AdRotator getInstance() {
        if (instance == null) {
            instance = new AdRotator();
        }
        return instance;
    }

    /**
     * When a network is absent from the server keyset, the error is printed and the network is
     * skipped. resolveKeys then uses its resource key.
     */
    private Map<String, String> extractKeys(List<String> networks, JSONObject data) {
        Map<String, String> keyset = new HashMap<String, String>();
        for (String network : networks) {
            try {
                keyset.put(network, data.getString(network));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keyset;

    }

    private void schedulePolling(String apiKey) {
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // Each poll runs its request on a new thread started from the timer thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // apiKey is the api_key given to load. testMode is read anew on every
                        // poll.
                        String url = new URLMaker(apiKey).appinfo(testMode);
                        AndroidNetworking.get(url).build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                anError.printStackTrace();
                            }

                            @Override
                            public void onResponse(JSONObject data) {
                                // Invalid responses and network errors leave the current list and
                                // keys untouched.
                                if (isValidResponse(data)) {
                                    applyServerConfig(data);
                                    KeyValueDBHelper.getInstance(appContext).saveJSONObject(URLMaker.APPINFO, data);
                                }
                            }
                        });
                    }
                }).start();

            }

        };
        timer.schedule(tt, 300, PERIOD.APPINFO);
    }

    /**
     * A server key wins; otherwise the network's string resource is used. Names with no case
     * below, such as "off", get no key, and getKey returns "" for them.
     */
    private void resolveKeys(List<String> list, Map<String, String> keyset) {
        for (String network : list) {
            String key = null;
            if (keyset != null) {
                key = keyset.get(network);
            }
            if (key == null) {

                switch (network) {
                    case "admob":
                        key = appContext.getResources().getString(R.string.admob_banner_key);
                        break;
                    case "inmobi":
                        key = appContext.getResources().getString(R.string.inmobi_banner_key);
                        break;
                    case "facebook":
                        key = appContext.getResources().getString(R.string.facebook_banner_key);
                        break;
                    case "cauly":
                        key = appContext.getResources().getString(R.string.cauly_app_code);
                        break;
                    case "tad":
                        key = appContext.getResources().getString(R.string.ad_key_tad);
                        break;
                    case "pangle":
                        key = appContext.getResources().getString(R.string.pangle_placement_id);
                        break;
                    case "adpopcorn":
                        key = appContext.getResources().getString(R.string.adpopcorn_banner_key);
                        break;
                    case "man":
                        key = appContext.getResources().getString(R.string.man_ad_key);
                        break;
                    case "tnk":
                        key = appContext.getResources().getString(R.string.tnkad_placement_id);
                        break;
                    case "adlib":
                        key = appContext.getResources().getString(R.string.adlib_api_key);
                        break;
                    case "pubnative":
                        key = appContext.getResources().getString(R.string.pubnative_zone_id);
                        break;
                }
            }
            if (key != null) {
                keys.put(network, key);
            }
        }
    }

    private void applyLocalKeys() {
        // 서버를 사용하지 않음. 모든 설정을 로컬에서 함.
        List<String> list = loadLocalNetworks();
        resolveKeys(list, null);
    }

    private List<String> loadLocalNetworks() {
        String chain = appContext.getString(R.string.rolling_list_local);
        networks.clear();
        // There is no trimming or empty-entry filter. For example, "admob, cauly" gives "admob"
        // and " cauly", and the second matches no adapter in AdController.
        String[] arr = chain.split(",");
        for (String network : arr) {
            networks.add(network);
        }
        index = 0;
        return networks;
    }

    /**
     * Example: rolling_list "admob,SERVER,off" with server list "cauly,,facebook" gives admob,
     * cauly, facebook, off. Empty server entries are dropped; resource entries are kept as they
     * are.
     */
    private List<String> loadServerNetworks(String serverList) {
        String chain = appContext.getString(R.string.rolling_list);
        networks.clear();
        String[] arr = chain.split(",");
        for (String network : arr) {
            if (network.contentEquals("SERVER")) {
                String[] serverArr = serverList.split(",");
                for (String serverNetwork : serverArr) {
                    if (!TextUtils.isEmpty(serverNetwork)) {
                        networks.add(serverNetwork);
                    }
                }
            } else {
                networks.add(network);
            }
        }
        index = 0;
        return networks;
    }

    private void applyServerConfig(JSONObject data) {
        try {
            // The list is rebuilt before the keyset is read. A response whose "keyset" is not an
            // object therefore leaves the new list paired with the old keys.
            List<String> list = loadServerNetworks(data.getString("ad"));
            Map<String, String> keyset = extractKeys(list, data.getJSONObject("keyset"));
            resolveKeys(list, keyset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs a non-empty list; on an empty one, get(0) throws IndexOutOfBoundsException.
     */
    public String getCurrentNetwork() {
        return networks.get(index);
    }

    public String getKey(String network) {
        String key = keys.get(network);
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        return key;
    }

    public int getNetworkCount() {
        return networks.size();
    }

    public void resetIndex() {
        index = 0;
    }

    public boolean containsNetwork(String network) {
        return getNetworkCount() > 0 ? networks.contains(network) : false;
    }

    /**
     * Wraps around: with 3 entries the index goes 0, 1, 2, 0.
     */
    public void nextNetwork() {
        if (index + 1 >= networks.size()) {
            index = 0;
        } else {
            index++;
        }
    }

    /**
     * The local list is usable as soon as this returns; server data replaces it only when a poll
     * succeeds.
     */
    public void load(String api_key) {
        applyLocalKeys();
        schedulePolling(api_key);
    }

    /**
     * Sets testMode first so the first poll already uses it. Calling load directly leaves testMode
     * as it is.
     */
    public void start(String api_key, boolean testMode) {
        this.testMode = testMode;
        load(api_key);
    }

}
