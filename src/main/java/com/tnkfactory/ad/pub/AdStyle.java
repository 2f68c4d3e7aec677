/*
 * Holds string styles in a map reached through one shared static instance. set stores each value
 * under its key after DevConfig.decode, while the getters look up the KEY_* strings as they are,
 * so a getter finds a value only if its decoded key equals that string.
 */
package com.tnkfactory.ad.pub;

import java.util.HashMap;
import java.util.Map;

public class AdStyle {
	protected static AdStyle adStyle = new AdStyle();
	protected Map<String, String> map;

	public AdStyle() {
		map = new HashMap<String, String>();
	}

	static AdStyle instance() {
		return adStyle;
	}

	protected static String ENC_CLOSE_BUTTON_LABEL = "c27e0490ed49c27cff";
	protected static String ENC_ACTION_BUTTON_LABEL = "c76c0399f1579473fa";
	protected static String ENC_EXIT_BUTTON_LABEL = "cf6004c5ef5d956de0";
	protected static String ENC_FRAME_TITLE = "c875119afe54976fe0";
	protected static String ENC_USE_WINDOW_MODE = "de7c0393ef50906ff5";

	private static String KEY_CLOSE_BUTTON_LABEL = "dfefdx3wl";
	private static String KEY_ACTION_BUTTON_LABEL = "atboxfexi";
	private static String KEY_EXIT_BUTTON_LABEL = "ixe3fldfs";
	private static String KEY_FRAME_TITLE = "nmplwefds";
	static String KEY_USE_TEST_MODE = "xdbefaadf";

	String getCloseButtonLabel() {
		return getString(KEY_CLOSE_BUTTON_LABEL);
	}

	String getActionButtonLabel() {
		return getString(KEY_ACTION_BUTTON_LABEL);
	}

	String getExitButtonLabel() {
		return getString(KEY_EXIT_BUTTON_LABEL);
	}

	String getFrameTitle() {
		return getString(KEY_FRAME_TITLE);
	}

	String getTestCode() {
    	return getString(KEY_USE_TEST_MODE);
	}

	String getString(String key) {
		return map.get(key);
	}

	/**
	 * Returns true only for the stored string "Y"; a missing key or "N" gives false.
	 */
	boolean getBoolean(String key) {
		String b = map.get(key);
		return "Y".equals(b);
	}

	/**
	 * 문자열 스타일 설정<br>
	 * 
	 * @param key
	 *            이름 문자열 ENC_* 상수
	 * @param value
	 *            변경할 이름 문자열
	 */
	public void set(String key, String value) {
		// The key is decoded before storing, and a later set with the same decoded key replaces
		// the earlier value.
		map.put(DevConfig.decode(key), value);
	}
	
	/**
	 * 논리 스타일 설정<br>
	 * 
	 * @param key
	 *            이름 문자열 ENC_* 상수
	 * @param value
	 *            설정할 값 (Y/N 으로 저장)
	 */
    public void set(String key, boolean value) {
    	set(key, value ? "Y" : "N");
    }
}
