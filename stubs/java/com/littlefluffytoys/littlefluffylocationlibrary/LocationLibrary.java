// Stand-in for the LittleFluffy location library (LocationLibrary), which Maven Central does not
// serve. A forced update reads the device's position again and broadcasts it with the periodic
// action.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

public class LocationLibrary {

	private static final String TAG = LocationLibrary.class.getSimpleName();

	private static boolean showDebugOutput = false;

	public static void showDebugOutput(boolean showDebugOutput) {
		LocationLibrary.showDebugOutput = showDebugOutput;
	}

	/**
	 * Throws UnsupportedOperationException when the device has no location provider.
	 */
	public static void initialiseLibrary(Context context, String packageName) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null || locationManager.getAllProviders().isEmpty()) {
			throw new UnsupportedOperationException("no location provider");
		}
		LocationLibraryConstants.packageName = packageName;
	}

	public static void forceLocationUpdate(Context context) {
		LocationInfo locationInfo = new LocationInfo(context);
		if (showDebugOutput) Log.d(TAG, "forceLocationUpdate: " + locationInfo.lastLat + ", " + locationInfo.lastLong);
		Intent intent = new Intent(LocationLibraryConstants.getLocationChangedPeriodicBroadcastAction());
		intent.putExtra(LocationLibraryConstants.LOCATION_BROADCAST_EXTRA_LOCATIONINFO, locationInfo);
		context.sendBroadcast(intent);
	}
}
