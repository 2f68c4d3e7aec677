/*
 * Supplies a device id that stays the same across calls. loadOrCreateUuid fills it once,
 * preferring a 32-character value in uuid.dat under the registry's storage path, then the
 * "randomUUID" preference, and otherwise an MD5 hex digest of a fresh random UUID saved to
 * preferences. The chosen value is then written back to the file. getUuid returns null until
 * loadOrCreateUuid has run.
 */
package com.rentanix.adlib;

import android.content.Context;

import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.util.AdLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceUuidProvider {
	private String uuid;
	private static DeviceUuidProvider instance = null;
	
	public static DeviceUuidProvider getInstance(){
		if(instance == null)instance = new DeviceUuidProvider();
		return instance;
	}

	/**
	 * Hex-encodes the digest two uppercase characters per byte: masking gives 0 to 255, and values
	 * up to 15 get a leading zero, so byte 0x0A becomes "0A" and 16 bytes give the 32 characters
	 * the file check expects.
	 */
	private String md5(String s) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		digest.update(s.getBytes(), 0, s.length());
		byte[] md5hash = digest.digest();
		StringBuilder builder = new StringBuilder();
		for (byte b : md5hash) {
			int i = (0xFF & b);
			if (i <= 0xF) 
				builder.append("0");
			builder.append(Integer.toHexString(i));
		}
		return builder.toString().toUpperCase();
	}

	public void loadOrCreateUuid(Context context) {
		if (uuid == null) {
			String path = PlatformRegistry.getInstance().getStoragePath();
			
			if (path != null) {
				String filePath = path + "/uuid.dat";
				try {
					String openUdidValue = PlatformRegistry.getInstance().readFile(filePath);
					AdLogger.getInstance().debug(null, "opendUdidValue : " + openUdidValue);
					if (openUdidValue != null && openUdidValue.length() == 32) {
						uuid = openUdidValue;
						return;
					}
				} catch (Exception e) {
					// no file
				}
			}

			uuid = AdManager.getInstance().getStringPref(context, "randomUUID");
			if (uuid == null || uuid.equals("")) {
				String randomUUID = UUID.randomUUID().toString();
				uuid = md5(randomUUID);
				AdLogger.getInstance().debug(null, "randomUUIDNew : " + randomUUID);
				AdLogger.getInstance().debug(null, "randomUUIDNew Md5 : " + uuid);
				AdManager.getInstance().saveStringPref(context, "randomUUID", uuid);
			}
			if(path != null)
			{
				PlatformRegistry.getInstance().writeFile(path + "/uuid.dat", uuid);
			}
		}
		AdLogger.getInstance().debug(null, "randomUUID : " + uuid);
	}

	public String getUuid(){
		return uuid;
	}
}
