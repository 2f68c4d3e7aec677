/*
 * Holds an advertising ID and its limit-tracking flag, which DeviceInfo reads.
 */
package com.tnkfactory.ad.pub.request;

public final class AdvertisingIdInfo {
	String advertisingId;
	boolean limitAdTracking;

	AdvertisingIdInfo(String gaid, boolean limitTrack) {
		this.advertisingId = gaid;
		this.limitAdTracking = limitTrack;
	}
}
