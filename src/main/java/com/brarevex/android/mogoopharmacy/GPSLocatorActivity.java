/*
 * Shows a map with a marker overlay drawn at markerPoint, which holds whole microdegrees and is
 * the state shared by onCreate, the location handler, the overlay and confirm. It stays null until
 * setMarker runs, either at once from the extras or later from a LocationHelper message that
 * arrives on the main-thread Handler. Touches move it only for the add and edit referers. Confirm
 * turns it back into degrees and asks Geocoder for an address, falling back to the address extra.
 * The result is then either stored in the app or returned to the caller.
 */
package com.brarevex.android.mogoopharmacy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.brarevex.android.mogoopharmacy.location.LocationHelper;

import java.util.List;

/**
 * Map screen with a marker on the given point, or on the device's position when the point is 0,0.
 * From the add and edit screens the marker can be dragged, and confirm hands back latCoord,
 * longCoord and address. From "AroundMe" confirm stores the point in the app and opens the entries
 * around it. Cancel and back hand back an Intent without extras.
 */
public class GPSLocatorActivity extends BaseActivity
{
	/**
	 * Tags this screen's logs. It is also passed to LocationHelper as that helper's tag.
	 */
	private static final String TAG = "MogooGPSLocatorActivity";
	/**
	 * Gates only this class's own logging. LocationHelper is always built with debug false, so
	 * turning this on does not log the lookup.
	 */
	public static Boolean DEBUG = false;
	static final int ZOOM = 16;

	/**
	 * Set once in onCreate. setMarker and MarkerOverlay use it to centre the map and to map pixels
	 * to points.
	 */
	MapView mapView;
	/**
	 * Null means no point yet. While it is null, the overlay draws nothing and confirm refuses
	 * with a toast instead of finishing.
	 */
	GeoPoint markerPoint;
	/**
	 * intentReferer picks the header text, whether the marker can be dragged and what confirm
	 * does. address is what getAddress returns when geocoding yields nothing, and it may be null.
	 */
	String locationTitle, address, intentReferer;
	/**
	 * Fixed in onCreate: true only for the AddEntry and EditEntry referers.
	 */
	boolean draggable;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gmap);
		// Cancel and back hand back an Intent without extras.
		setResult(RESULT_CANCELED, new Intent());

		// The launching Intent must carry extras. A missing double reads as 0.0 and a missing
		// string as null.
		Bundle extras = getIntent().getExtras();
		double latCoord = extras.getDouble("latCoord");
		double longCoord = extras.getDouble("longCoord");
		locationTitle = extras.getString("locationTitle");
		address = extras.getString("address");
		intentReferer = extras.getString("intentReferer");
		// Comparing from the literal side keeps a null referer from failing; a null referer gives
		// a fixed marker.
		draggable = "AddEntry".equals(intentReferer) || "EditEntry".equals(intentReferer);

		TextView dragText = (TextView) findViewById(R.id.drag);
		if ("AddEntry".equals(intentReferer)) {
			dragText.setText(R.string.drag_drop_set_marker);
		} else if ("EditEntry".equals(intentReferer)) {
			dragText.setText(R.string.drag_drop_correct_marker);
		} else {
			dragText.setText(locationTitle);
		}

		mapView = (MapView) findViewById(R.id.mapView);
		mapView.getController().setZoom(ZOOM);
		// The overlay is added before any point exists, because it reads markerPoint afresh on
		// each draw.
		mapView.getOverlays().add(new MarkerOverlay());

		// 0,0 means "no point given", so the device position is looked up instead. Until the
		// handler answers, markerPoint stays null.
		if (latCoord == 0 && longCoord == 0) {
			getMyLocation();
		} else {
			setMarker(latCoord, longCoord);
		}

		Button confirmButton = (Button) findViewById(R.id.confirmLocButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmLocation();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.cancelLocButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setMarker(double latCoord, double longCoord)
	{
		// Scales degrees to microdegrees, e.g. 46.769 becomes 46769000. Rounding rather than a
		// plain cast keeps a product a hair below the whole number from losing one unit.
		markerPoint = new GeoPoint((int) Math.round(latCoord * 1000000), (int) Math.round(longCoord * 1000000));
		mapView.getController().setCenter(markerPoint);
	}

	public void getMyLocation()
	{
		// Created on the thread running onCreate, so handleMessage runs there too and can touch
		// markerPoint and the map.
		Handler handlerGPS = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (DEBUG) Log.d(TAG, "Handler returned with message: " + m.toString());
				if (m.what == LocationHelper.MESSAGE_FIX) {
					// arg1 and arg2 arrive as microdegrees: 46752100 becomes 46.7521 here and
					// 46752100 again in setMarker.
					setMarker(m.arg1 / 1000000.0, m.arg2 / 1000000.0);
				} else {
					// Any message other than a fix, i.e. the timeout, only shows a toast and
					// leaves markerPoint null.
					Toast.makeText(getBaseContext(), R.string.no_gps_signal, Toast.LENGTH_LONG).show();
				}
			}
		};
		// Waits up to 10 seconds for a fix.
		new LocationHelper((LocationManager) getSystemService(Context.LOCATION_SERVICE), handlerGPS, TAG, false).getCurrentLocation(10);
	}

	private void confirmLocation()
	{
		// With no point, the screen stays open so the user can wait for a fix or cancel.
		if (markerPoint == null) {
			Toast.makeText(getBaseContext(), R.string.no_location_update, Toast.LENGTH_LONG).show();
			return;
		}
		double latCoord = markerPoint.getLatitudeE6() / 1000000.0;
		double longCoord = markerPoint.getLongitudeE6() / 1000000.0;
		// Geocoding runs on the calling thread before the screen finishes.
		String markerAddress = getAddress(latCoord, longCoord);

		// This branch never calls setResult, so the caller still receives the canceled result set
		// in onCreate while EntriesAroundMeActivity opens.
		if ("AroundMe".equals(intentReferer)) {
			mogooApp.setLatLongCoord(latCoord, longCoord, markerAddress, locationTitle);
			startActivity(new Intent(getApplicationContext(), EntriesAroundMeActivity.class));
		} else {
			Intent result = new Intent();
			result.putExtra("latCoord", latCoord);
			result.putExtra("longCoord", longCoord);
			result.putExtra("address", markerAddress);
			setResult(RESULT_OK, result);
		}
		if (DEBUG) Log.d(TAG, "confirm lat:" + latCoord + " long:" + longCoord + " address: " + markerAddress);
		finish();
	}

	/**
	 * The address Geocoder gives for the point, else the one this screen was given.
	 */
	private String getAddress(double latCoord, double longCoord)
	{
		try {
			List<Address> found = new Geocoder(this).getFromLocation(latCoord, longCoord, 1);
			// getMaxAddressLineIndex is -1 when an address has no lines, so the check keeps
			// getAddressLine(0) from being asked for a line that does not exist.
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				return found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			if (DEBUG) Log.d(TAG, "getAddress err: " + e.toString());
		}
		return address;
	}

	/**
	 * An inner class, so it reads and writes the activity's markerPoint and reads draggable
	 * directly.
	 */
	private class MarkerOverlay extends Overlay
	{
		@Override
		public void draw(Canvas canvas, MapView map, boolean shadow) {
			if (markerPoint == null) {
				return;
			}
			// Projected anew on every draw, so the marker follows panning and zooming.
			Point point = map.getProjection().toPixels(markerPoint, null);
			Drawable marker = getResources().getDrawable(R.drawable.marker);
			int halfWidth = marker.getIntrinsicWidth() / 2;
			// Anchors the drawable's bottom centre on the point. For example, a 40x60 drawable at
			// pixel (200,300) gets bounds (180,240,220,300).
			marker.setBounds(point.x - halfWidth, point.y - marker.getIntrinsicHeight(), point.x + halfWidth, point.y);
			marker.draw(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView map) {
			if (!draggable) {
				// Returning false leaves the touch to the map, so a fixed marker lets the map pan.
				return false;
			}
			// Every touch event, whether down, move or up, jumps the marker to the finger, so the
			// last event decides where it ends up. Returning true keeps the map from panning
			// meanwhile.
			markerPoint = map.getProjection().fromPixels((int) event.getX(), (int) event.getY());
			map.invalidate();
			return true;
		}
	}
}
