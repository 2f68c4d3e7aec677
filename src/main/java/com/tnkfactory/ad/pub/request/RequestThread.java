/*
 * Runs one request on its own thread. It makes sure DeviceInfo exists, executes the call through
 * RequestExecutor, optionally maps the result, posts it to the handler as message 1, and then
 * pings any tracking URLs. If device info or its advertising ID is missing, it logs an error and
 * posts an SdkException instead.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.AdExtra;
import com.tnkfactory.ad.pub.DevConfig;

import java.util.List;

final class RequestThread extends Thread {
	Handler handler;
	List<String> urls;
	ResultTransformer resultMapper = null;
	private Context context;
	private String appId;
	private String baseUrl;
	private String methodName;
	private Object[] params;
	private AdExtra options;

	RequestThread(Context context, String appId, String baseUrl, String methodName, Object[] params, AdExtra options) {
		this.context = context;
		this.appId = appId;
		this.baseUrl = baseUrl;
		this.methodName = methodName;
		this.params = params;
		this.options = options;
	}

	@Override
	public final void run() {
		// If DeviceInfo is not built yet, it is built here on this background thread.
		DeviceInfo deviceInfo = DeviceInfo.initialize(context);
		String key;
		if (deviceInfo == null) {
			key = "f55c2ad6e75e852bfa716d5737f839b990df0758";
		} else if (deviceInfo.advertisingId == null) {
			key = "e77c1793fb459878fa71630317fd75be85ce431f2b50c68d51";
		} else {
			RequestExecutor executor = new RequestExecutor(deviceInfo, options);
			Object result;
			try {
				result = executor.execute(appId, baseUrl, methodName, params);
			} catch (Throwable e) {
				// A failure becomes the result itself, so the caller sees it through onError
				// instead of losing it.
				result = e;
			}
			if (resultMapper != null) {
				result = resultMapper.transform(result);
			}
			if (handler != null) {
				Message msg = handler.obtainMessage(1, result);
				handler.sendMessage(msg);
			}
			if (urls != null) {
				// Pings run synchronously after the result is posted, whether or not the call
				// succeeded.
				new UrlPingTask(urls).run();
			}
			return;
		}
		// On this error path the tracking URLs are not pinged.
		Logger.e(DevConfig.decode(key));
		// The caller still gets a result: the failure goes to its onError.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1, new SdkException(DevConfig.decode(key))));
		}
	}
}
