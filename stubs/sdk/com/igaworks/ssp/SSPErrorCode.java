// Stand-in for the AdPopcorn SSP SDK's com.igaworks.ssp.SSPErrorCode (vendor AAR, not served here).
package com.igaworks.ssp;

public class SSPErrorCode {
	public static final int NO_PLACEMENT_ID = 1;

	private final int errorCode;
	private final String errorMessage;

	public SSPErrorCode(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
