// Stand-in for the AdPopcorn SSP SDK's collection helper (vendor AAR, not served here).
package com.igaworks.ssp.common.util;

import java.util.Collection;

public class CollectionUtil {
	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}
}
