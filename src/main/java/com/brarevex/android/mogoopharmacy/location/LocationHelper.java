package com.brarevex.android.mogoopharmacy.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Asks the enabled location providers for one position and hands it to the caller's handler: a
 * message with what 1 and arg1/arg2 the latitude/longitude times 1,000,000, or what 0 when no fix
 * came within the given seconds. It stops listening either way.
 */
public class LocationHelper implements LocationListener {

	public static final int MESSAGE_FIX = 1;
	public static final int MESSAGE_NO_FIX = 0;

	private LocationManager locationMgr;
	private Handler handler;
	private String TAG;
	private boolean DEBUG;
	private boolean done = false;

	private Runnable timeout = new Runnable() {
		public void run() {
			if (DEBUG) Log.d(TAG, "LocationHelper: no fix in time");
			finish(handler.obtainMessage(MESSAGE_NO_FIX));
		}
	};

	/**
	 * @param tag the caller's log tag
	 * @param debug logs the lookup under that tag
	 */
	public LocationHelper(LocationManager locationManager, Handler handlerGPS, String tag, boolean debug) {
		locationMgr = locationManager;
		handler = handlerGPS;
		TAG = tag;
		DEBUG = debug;
	}

	public void getCurrentLocation(int seconds) {
		Location lastKnown = null;
		for (String provider : locationMgr.getProviders(true)) {
			locationMgr.requestLocationUpdates(provider, 0, 0, this, handler.getLooper());
			if (lastKnown == null) {
				lastKnown = locationMgr.getLastKnownLocation(provider);
			}
		}
		handler.postDelayed(timeout, seconds * 1000L);
		if (lastKnown != null) {
			onLocationChanged(lastKnown);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (DEBUG) Log.d(TAG, "LocationHelper fix: " + location.getLatitude() + "," + location.getLongitude());
		finish(handler.obtainMessage(MESSAGE_FIX, (int) Math.round(location.getLatitude() * 1000000),
				(int) Math.round(location.getLongitude() * 1000000)));
	}

	private void finish(Message message) {
		if (done) {
			return;
		}
		done = true;
		locationMgr.removeUpdates(this);
		handler.removeCallbacks(timeout);
		handler.sendMessage(message);
	}
}
