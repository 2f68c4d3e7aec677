/*
 * Callback with one method for an ad received and one for a failed request.
 */
package com.rentanix.adlib;

public interface AdlibListener {
    void onReceiveAd();
    void onFailedToReceiveAd();
}
