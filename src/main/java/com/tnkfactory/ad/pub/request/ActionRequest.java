package com.tnkfactory.ad.pub.request;

import android.content.Context;

import com.tnkfactory.ad.pub.AdContent;
import com.tnkfactory.ad.pub.DevConfig;
import com.tnkfactory.framework.vo.ValueObject;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reports an action on a shown ad: a click, or a point reached in its video. The callback, if
 * any, gets the server's error code as an Integer.
 */
public final class ActionRequest extends BaseRequest {
    public static final int CLICK = 0;
    private final AdContent adData;

    public ActionRequest(Context context, AdContent content) {
        super(context, content.appId);
        this.adData = content;
    }

    public void send(int actionId, Map<String, Object> params, AdFetchCallback callback) {
        Object[] args = new Object[]{adData.adId, actionId, params == null ? null : new JSONObject(params)};
        String baseUrl = DevConfig.decode("d66d03d8e0");
        if (callback == null) {
            sendWithCallback(baseUrl, "action", args, null);
            return;
        }
        sendWithMapper(baseUrl, "action", args, new ResultTransformer() {
            @Override
            public Object transform(Object result) {
                return result instanceof ValueObject ? (Object) ((ValueObject) result).getInt("error", 0) : result;
            }
        }, callback);
    }
}
