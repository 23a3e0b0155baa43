/*
 * Keeps the newest position reported by the GPS and network providers. The constructor registers
 * this listener with each enabled provider and seeds the position with the most recent last-known
 * fix among them. After that, onLocationChanged replaces it with every update, whichever provider
 * sent it. Callers should check canGetLocation() before reading coordinates and call
 * stopUsingGPS() to unregister, and showSettingsAlert() lets the user turn a provider on.
 */
package com.talrefen.Chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.talrefen.R;

/**
 * The device's current position from the GPS or network provider. It starts with the last known
 * fix and keeps it up to date until stopUsingGPS().
 */
public class LocationFinder implements LocationListener {

	/**
	 * The limits passed to requestLocationUpdates: a minimum interval of 60 * 1000 = 60000 ms (one
	 * minute) and a minimum movement of 10 metres.
	 */
	static final long MIN_TIME_MS = 60 * 1000;
	static final float MIN_DISTANCE_M = 10;

	Activity activity;
	LocationManager locationManager;
	Location location;
	boolean providerEnabled = false;

	public LocationFinder(Activity activity) {
		this.activity = activity;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// GPS is checked first, but the order does not decide which fix is kept: the newer
		// last-known fix by getTime() wins. For example, a network fix at t=2000 replaces a GPS
		// fix at t=1000.
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (locationManager.isProviderEnabled(provider)) {
				providerEnabled = true;
				locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		}
	}

	/**
	 * True when a location provider is on and a position is known.
	 */
	public boolean canGetLocation() {
		return providerEnabled && location != null;
	}

	public double getLatitude() {
		// Returns 0 when no position is known, which is also a real coordinate, so
		// canGetLocation() must be checked first.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	/**
	 * Offers to open the system's location settings.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.loc_alert_title);
		dialog.setMessage(R.string.loc_alert_msg);
		dialog.setPositiveButton(R.string.loc_alert_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
