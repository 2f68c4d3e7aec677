package com.tnkfactory.ad.pub;

/**
 * The SDK's hidden strings. Their cipher is not rebuilt here: decode and lookup hand a value back
 * as it is given, so an encoded name is used as its own name throughout.
 */
public final class DevConfig {
    public static final boolean isDev = false;

    public static String decode(String value) {
        return value;
    }

    public static String lookup(String value) {
        return decode(value);
    }
}
