package com.tnkfactory.framework.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply object from the ad server, read with defaults instead of exceptions.
 */
public class ValueObject extends JSONObject {
    public ValueObject(String json) throws JSONException {
        super(json);
    }

    public float getFloat(String key, float defaultValue) {
        return (float) optDouble(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return optInt(key, defaultValue);
    }

    /**
     * Null when the key is missing.
     */
    @Override
    public String getString(String key) {
        return isNull(key) ? null : optString(key);
    }
}
