/*
 * Holds one cached request outcome: status, load time, retry step and expiry lengths.
 */
package com.rentanix.adlib.banner;

import java.util.Date;

public class CacheEntry {
	public boolean used = false;
	public int status = 0;
	public Date loadedAt;
	public int retryIndex = 0;
	public int lifetimeSeconds = 60;
	public int intervalSeconds = 60;
}
