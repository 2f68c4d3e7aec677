/*
 * Empty abstract base that InterstitialController and InterstitialPreloader both extend, giving
 * them a common type.
 */
package com.rentanix.adlib.config.interstitial;

public abstract class AdRequestBase {
}
