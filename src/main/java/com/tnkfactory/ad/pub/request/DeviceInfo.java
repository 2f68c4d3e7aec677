/*
 * Takes a one-time snapshot of app, device, locale, display, network, advertising-ID and DRM
 * details and keeps it in a process-wide singleton that requests read. initialize builds it on
 * first call under a lock and returns the same object afterwards. getInstance only returns what
 * initialize stored, so it is null until initialize has run. Package, meta-data, advertising-ID
 * and DRM reads each sit in their own try block, so a failure there leaves only those fields at
 * their defaults.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.AdLinkUtils;
import com.tnkfactory.ad.pub.DevConfig;
import com.tnkfactory.ad.pub.DisplayInfo;
import com.tnkfactory.ad.pub.PrefsHolder;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class DeviceInfo {
	private static DeviceInfo instance;
	String appId = null;
	String appVersion = null;
	/**
	 * Stays null if reading the advertising ID throws; RequestThread then refuses every request,
	 * and because instance is set only once this lasts for the process.
	 */
	public String advertisingId = null;
	String drmDeviceId = null;
	String drmSecurityLevel = null;
	String installerPackage = null;
	boolean limitAdTracking = false;
	String packageName;
	String deviceModel;
	String osVersion;
	String sdkVersion;
	String country;
	String countryCode;
	String language;
	int timezoneOffsetHours;
	boolean isTablet;
	int screenWidth;
	int screenHeight;
	String carrierFlag;
	String networkOperator;
	String networkType;
	/**
	 * Both stored values come from shared preferences and are -1 when unset.
	 */
	public int storedValue1;
	public int storedValue2;

	private DeviceInfo(Context context) {
		long ts = System.currentTimeMillis();
		packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
			appVersion = pinfo.versionName;
			installerPackage = pm.getInstallerPackageName(packageName);
		} catch (Exception e) {
			Logger.e("initialization failed : " + e.toString());
		}

		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// The second key is tried only if the first is missing or empty; a missing meta-data
			// bundle throws into the catch below and gets the same fallback ID.
			appId = metaData.getString("tnk_pub_id");
			if (AdLinkUtils.isEmpty(appId)) {
				appId = metaData.getString("tnkad_app_id");
			}
			if (AdLinkUtils.isEmpty(appId)) {
				appId = "YOUR_TEST_APP_ID";
				Logger.e("no meta-data : Test ID will be used.");
			} else {
				// Dashes and surrounding whitespace are removed, e.g. "ab-cd " becomes "abcd".
				appId = appId.replaceAll("-", "").trim();
			}
		} catch (Exception e) {
			appId = "YOUR_TEST_APP_ID";
			Logger.e("no meta-data : Test ID will be used.");
		}
		deviceModel = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
		String[] countryCodes = AdLinkUtils.getCountryCodes(context);
		country = countryCodes[0];
		countryCode = countryCodes[1].toUpperCase();
		language = Locale.getDefault().getLanguage();
		int tzOffsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		// Integer division truncates toward zero, so half-hour zones lose the fraction: +5:30
		// (19800000 ms) gives 5 and -3:30 gives -3.
		timezoneOffsetHours = tzOffsetMs / 3600000;
		isTablet = AdLinkUtils.isTablet(context);
		DisplayInfo.DisplaySize displaySize = DisplayInfo.getDisplaySize(context);
		// When orientation is 0 the reported width and height are swapped before being stored.
		screenWidth = displaySize.orientation == 0 ? displaySize.height : displaySize.width;
		screenHeight = displaySize.orientation == 0 ? displaySize.width : displaySize.height;
		// carrierFlag is "O" only when this particular package is installed, otherwise empty.
		if (AdLinkUtils.isPackageInstalled(context, "com.skt.skaf.A000Z00040")) {
			carrierFlag = "O";
		} else {
			carrierFlag = "";
		}
		networkOperator = AdLinkUtils.getNetworkOperator(context);
		networkType = AdLinkUtils.getNetworkType(context);
		if (this.advertisingId == null) {
			try {
				AdvertisingIdInfo adIdInfo = AdvertisingIdReader.read(context);
				String id = adIdInfo.advertisingId;
				if (id == null) {
					this.advertisingId = "";
				} else {
					// Normalised to lowercase without dashes, e.g. "AB-12" becomes "ab12"; a null
					// ID becomes the empty string, which still lets requests proceed.
					this.advertisingId = id.replaceAll("-", "").toLowerCase();
				}
				this.limitAdTracking = adIdInfo.limitAdTracking;
			} catch (Exception e) {
				Logger.e("error #f002 : " + context.getPackageName() + ": " + e.getMessage());
			}
		}
		// MediaDrm needs API 18; on older devices both DRM fields stay null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			MediaDrm mediaDrm = null;
			try {
				// Widevine DRM scheme
				UUID uuid = new UUID(-1301668207276963122L, -6645017420763422227L);
				mediaDrm = new MediaDrm(uuid);
				drmDeviceId = Base64.encodeToString(mediaDrm.getPropertyByteArray("deviceUniqueId"), Base64.NO_WRAP).trim();
				drmSecurityLevel = mediaDrm.getPropertyString("securityLevel");
			} catch (Throwable t) {
				Logger.d("error #f003 : " + t.toString());
			} finally {
				// close() replaced release() from API 28; each branch calls the one matching the
				// running version. A failed property read releases the object as well.
				if (mediaDrm != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						mediaDrm.close();
					} else {
						mediaDrm.release();
					}
				}
			}
		}
		PrefsHolder prefsHolder = PrefsHolder.getInstance(context);
		storedValue1 = PrefsHolder.getPreferences(prefsHolder.context).getInt("__tnk_0001_", -1);
		storedValue2 = PrefsHolder.getPreferences(prefsHolder.context).getInt("__tnk_0002_", -1);
		Logger.i("## TNK SDK v7.07.2 initialized in " + (System.currentTimeMillis() - ts) + " msec.");
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	static synchronized DeviceInfo initialize(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
			try {
				// A failed load of this class is only logged as a keep-rule hint; initialization
				// still completes.
				instance.getClass().getClassLoader().loadClass("com.tnkfactory.framework.vo.ValueObject");
			} catch (Exception e) {
				Logger.e("Using progard? Put '-keep class com.tnkfactory.**' in your proguard setting file !!");
			}
			if (DevConfig.isDev) {
				Logger.e("On Development System!!??");
			}
		}
		return instance;
	}
}
