// Stand-in for the LittleFluffy location library (LocationLibraryConstants), which Maven Central
// does not serve. The broadcast action carries the package name given to initialiseLibrary.
package com.littlefluffytoys.littlefluffylocationlibrary;

public class LocationLibraryConstants {

	public static final String LOCATION_BROADCAST_EXTRA_LOCATIONINFO = "com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo";

	static String packageName = "";

	public static String getLocationChangedPeriodicBroadcastAction() {
		return packageName + ".littlefluffylocationlibrary.LOCATION_CHANGED";
	}
}
