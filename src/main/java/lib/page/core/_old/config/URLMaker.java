/*
 * Builds request URLs. Static helpers turn key/value pairs into a map or an encoded query string.
 * An instance holds an application key and appends it to one of two URLPattern endpoints, chosen
 * by a flag.
 */
package lib.page.core._old.config;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import lib.page.core.log.AppLog;

public class URLMaker {
	public static String APPINFO = "core://application/appinfo";

	String applicationKey;

	public URLMaker(String applicationKey) {
		this.applicationKey = applicationKey;
	}

	/**
	 * Each inner array is read as {key, value}. Pairs with a null or empty part are skipped, and a
	 * later duplicate key overwrites an earlier one.
	 */
	static Map<String, Object> arrayToParams(String[][] pattern) {
		Map<String, Object> params = new HashMap<String, Object>();

		for (String[] p : pattern) {
			String key = p[0];
			String val = p[1];

			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
				params.put(key, val);
			}
		}

		return params;
	}

	/**
	 * For example, {{"q","a b"},{"x",""}} gives "q=a+b". The empty pair is dropped, and & goes
	 * only between pairs that are kept.
	 */
	static String arrayToQuery(String[][] pattern) {
		StringBuilder sb = new StringBuilder();

		for (String[] p : pattern) {
			String key = p[0];
			String val = p[1];

			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
				try {
					if (sb.length() > 0) sb.append("&");
					sb.append(URLEncoder.encode(key, "UTF-8"));
					sb.append("=");
					sb.append(URLEncoder.encode(val, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("This method requires UTF-8 encoding support", e);
				}
			}
		}

		return sb.toString();
	}

	static String createURL(String prefix, String[][] pattern) {
		// If no pair is kept, the result ends in a bare "?", as in "prefix?".
		return String.format("%s?%s", prefix, arrayToQuery(pattern));
	}

	/* *********************************************
	 *												*
	 *				Command Implements 				*
	 *												*
	 ************************************************/

	/**
	 *  appinfo 요청 URL 을 만든다
	 * @return String
	 */
	public String appinfo(boolean adCms) {
		String jApi;

		// adCms picks the legacy endpoint. The key is appended without encoding, right after the
		// URL's trailing key=.
		if (adCms) {
			jApi = String.format("%s%s", URLPattern.LEGACY_AD_KEY_SERVER, this.applicationKey);
		} else {
			jApi = String.format("%s%s", URLPattern.AD_KEY_SERVER, this.applicationKey);
		}

		AppLog.logDebug("URL => " + jApi);
		return jApi;
	}
}
