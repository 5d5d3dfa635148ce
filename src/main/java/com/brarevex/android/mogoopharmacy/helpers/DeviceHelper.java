/*
 * Each getter reads its value fresh on each call, from Settings.Secure through the given resolver,
 * the package manager, android.os.Build or the clock, so nothing is cached between calls.
 */
package com.brarevex.android.mogoopharmacy.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Facts about this device that go out with every sync request. The unique id also keeps votes one
 * per device.
 */
public class DeviceHelper {

	private static final String TAG = "MogooDeviceHelper";
	public static Boolean DEBUG = false;

	private Context myContext;
	private ContentResolver contentResolver;

	public DeviceHelper(Context context, ContentResolver resolver) {
		myContext = context;
		contentResolver = resolver;
	}

	public String getUniqueId() {
		// Read through the resolver passed to the constructor. A value put into Settings.Secure on
		// that resolver shows on the next call.
		return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
	}

	public String getAppVersion() {
		try {
			return myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			if (DEBUG) Log.d(TAG, "getAppVersion err: " + e.toString());
			// An empty string stands for an unknown version, so callers always get a non-null
			// String from this path.
			return "";
		}
	}

	public String getDeviceBrand() {
		return Build.BRAND;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getDeviceDisplay() {
		return Build.DISPLAY;
	}

	public String getDeviceDev() {
		return Build.DEVICE;
	}

	public String getDeviceDateTime() {
		// Uses the device's default time zone and locale with a 24-hour clock, giving second
		// precision with no zone marker.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
