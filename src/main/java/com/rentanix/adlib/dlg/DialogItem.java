package com.rentanix.adlib.dlg;

import org.json.JSONObject;

/**
 * One house dialog of a campaign and its rules: an OS-level rule ("x", "<=N", ">=N", "=N"), how
 * many times it may be shown, and the percent chance of showing it.
 */
public class DialogItem {

    private final String id;
    private final String timeRule;
    private final int maxCount;
    private final int probability;

    public DialogItem(JSONObject json) {
        // A missing id gives "".
        id = json.optString("id");
        // Defaults: rule "x", shown at most once, chance 100 percent.
        timeRule = json.optString("time", "x");
        maxCount = json.optInt("max", 1);
        probability = json.optInt("prob", 100);
    }

    public String getId() {
        return id;
    }

    public String getTimeRule() {
        return timeRule;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getProbability() {
        return probability;
    }
}
