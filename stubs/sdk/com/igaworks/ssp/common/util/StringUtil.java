// Stand-in for the AdPopcorn SSP SDK's string helper (vendor AAR, not served here).
package com.igaworks.ssp.common.util;

public class StringUtil {
	public static boolean isNotEmpty(String value) {
		return value != null && !value.isEmpty();
	}
}
