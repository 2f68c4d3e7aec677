/*
 * An unchecked exception carrying a message or a cause; RequestThread posts it to a caller's
 * onError.
 */
package com.tnkfactory.ad.pub.request;

public final class SdkException extends RuntimeException {
	public SdkException(String str) {
		super(str);
	}

	public SdkException(Throwable th) {
		super(th);
	}
}
