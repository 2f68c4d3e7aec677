package alib.word.app;

/**
 * Function to provide app-specific info
 */
public interface AppInfoProvider {
	/**
	 * Returns defValue when the app has no value for the key.
	 */
	String getValue(String key, String defValue);
}
