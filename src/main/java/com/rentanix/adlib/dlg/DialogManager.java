package com.rentanix.adlib.dlg;

import android.content.Context;
import android.os.Handler;

import com.rentanix.adlib.config.AdManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Keeps the house dialogs of each key, how often each was shown, and the positions ("@start",
 * "@exit") where interstitials are enabled. When dialogs are due it sends what 10 to the handler.
 */
public class DialogManager {

    private static DialogManager instance = null;
    private Handler handler = null;
    /**
     * Each dialog key maps to its list of dialogs.
     */
    private final HashMap<String, ArrayList<DialogItem>> items = new HashMap<String, ArrayList<DialogItem>>();
    private final ArrayList<String> positions = new ArrayList<String>();

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * A new session registers its own handler.
     */
    public void initialize() {
        // Unlike clear, this keeps the items and the positions.
        handler = null;
    }

    public void registerHandler(Handler handler) {
        this.handler = handler;
    }

    public void clear() {
        handler = null;
        items.clear();
        positions.clear();
    }

    /**
     * Takes the schedule's "inters": a JSON array of enabled positions. Anything else enables none.
     */
    public void setInterstitials(String intersJson) {
        // Cleared first, so bad JSON leaves no position enabled. A failing element stops there and
        // keeps those before it.
        positions.clear();
        try {
            JSONArray arr = new JSONArray(intersJson);
            for (int i = 0; i < arr.length(); i++) positions.add(arr.getString(i));
        } catch (Exception ignored) {
        }
    }

    public boolean isPositionEnabled(String position) {
        return positions.contains(position);
    }

    public void setItems(String key, ArrayList<DialogItem> list) {
        // Stores the caller's list itself and replaces any earlier list for the key.
        items.put(key, list);
    }

    public ArrayList<DialogItem> getItems(String key) {
        // Null for a key with no items.
        return items.get(key);
    }

    public int getShownCount(Context context, String dialogId) {
        // Counts are kept per dialog id and cast from long to int.
        return (int) AdManager.getInstance().getLongPref(context, "dlg_shown", dialogId);
    }

    public void markShown(Context context, String dialogId) {
        // Adds one to the stored count: 2 becomes 3.
        AdManager.getInstance().saveLongPref(context, "dlg_shown", dialogId, getShownCount(context, dialogId) + 1);
    }

    /**
     * Offers the key's dialogs, fetched just now or earlier, to the registered handler.
     */
    public void show(Context context, String key, boolean fetched) {
        // Needs a registered handler and the key; an empty list still counts.
        if (handler != null && items.containsKey(key)) {
            // An empty message with what 10; the handler decides what to show.
            handler.sendEmptyMessage(10);
        }
    }
}
