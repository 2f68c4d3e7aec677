/*
 * Public static defaults: a table of retry intervals and the initial configuration endpoint.
 */
package com.rentanix.adlib.config;

public class AdConfigDefaults {

    public static int[] retryIntervals = {20, 40, 90, 150};
    public static String initUrl = "http://gwk.adnetwork.example/ad/config/init";
}
