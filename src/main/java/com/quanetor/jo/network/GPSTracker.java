package com.quanetor.jo.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's last known position, from the GPS provider or else from the network provider.
 * It registers no listener, so it can be built on any thread.
 */
public class GPSTracker {

	private Context mContext;
	private Location mLocation;

	public GPSTracker(Context context) {
		mContext = context;

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (mLocation == null) {
			mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	public boolean canGetLocation() {
		return mLocation != null;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	/**
	 * Asks the user to turn location on; the positive button opens the location settings.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
			.setTitle("Location settings")
			.setMessage("Location is not enabled. Do you want to go to the settings?")
			.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}
}
