// Stand-in for the LittleFluffy location library (LocationInfo), which Maven Central does not
// serve. It reads the device's position: the newest last known location of any provider.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.Serializable;

public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public float lastLat;
	public float lastLong;
	private long lastTime = 0;

	public LocationInfo(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && location.getTime() >= lastTime) {
				lastLat = (float) location.getLatitude();
				lastLong = (float) location.getLongitude();
				lastTime = Math.max(location.getTime(), 1);
			}
		}
	}

	public boolean anyLocationDataReceived() {
		return lastTime > 0;
	}
}
