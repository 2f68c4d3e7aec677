package com.rentanix.adlib;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanix.adlib.dlg.DialogItem;
import com.rentanix.adlib.dlg.DialogManager;
import com.rentanix.adlib.util.AdHttpTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings for interstitials and house dialogs: the OS level that dialog rules compare with, and
 * the dialog server that the schedule names.
 */
public class AdlibConfig {

    private static AdlibConfig instance = null;

    public int osLevel = Build.VERSION.SDK_INT;
    public String dlgUrl = null;

    public static AdlibConfig getInstance() {
        if (instance == null) {
            instance = new AdlibConfig();
        }
        return instance;
    }

    public String getClassName(String platformCode) {
        return PlatformRegistry.getInstance().getClassName(platformCode);
    }

    public String getDetail(String platformCode) {
        return PlatformRegistry.getInstance().getPlatformName(platformCode) + " (" + platformCode + ")";
    }

    /**
     * A dialog can only be shown when the schedule named a dialog server.
     */
    public boolean isPlatformAllowed(String dialogId) {
        // A null or empty dlgUrl blocks every dialog.
        return dlgUrl != null && !dlgUrl.equals("");
    }

    /**
     * Fetches the items of dialog campaign did from dlgUrl, then lets the dialog manager offer them.
     */
    public void showDialog(final String key, String did) {
        // With no dialog server, no request is sent.
        if (!isPlatformAllowed(did)) return;
        Uri.Builder params = new Uri.Builder();
        // key and did are sent as POST parameters.
        params.appendQueryParameter("key", key);
        params.appendQueryParameter("did", did);
        // A main-looper handler runs the parsing and the DialogManager calls on the main thread.
        new AdHttpTask(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message other than what 2 is ignored.
                if (msg.what != 2) return;
                // Any parse error drops the whole response: nothing is stored and no dialog is
                // offered.
                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    // result must be the string "0"; any other value ends here.
                    if (!json.getString("result").equals("0")) return;
                    JSONArray arr = json.getJSONObject("data").getJSONArray("items");
                    ArrayList<DialogItem> items = new ArrayList<DialogItem>();
                    for (int i = 0; i < arr.length(); i++) {
                        items.add(new DialogItem(arr.getJSONObject(i)));
                    }
                    // Replaces the key's earlier items before they are offered.
                    DialogManager.getInstance().setItems(key, items);
                    DialogManager.getInstance().show(null, key, true);
                } catch (Exception ignored) {
                }
            }
        }).request(dlgUrl, params, AdHttpTask.HttpMethod.POST);
    }
}
