package com.tnkfactory.ad;

/**
 * Why an ad failed to load or show. The code is the one the ad server answers with.
 */
public enum AdError {
    FAIL_NO_AD(1, "no ad"),
    FAIL_NO_PLACEMENT_ID(2, "no placement id"),
    FAIL_DUP_LOAD(3, "duplicate load"),
    FAIL_BANNER_HEIGHT_100DP(4, "banner height is too small"),
    FAIL_AD_FRAME(5, "ad frame failed"),
    FAIL_SYSTEM(9, "system error");

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Unknown codes count as a system error.
     */
    public static AdError fromCode(int code) {
        // Code 0, which AdContent uses for no error, is not listed here and so maps to
        // FAIL_SYSTEM.
        for (AdError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return FAIL_SYSTEM;
    }
}
