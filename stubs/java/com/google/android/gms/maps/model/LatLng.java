// Stand-in for Google Play services maps (com.google.android.gms.maps.model.LatLng), which Maven
// Central does not serve. Only what the app uses: a latitude/longitude pair.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.FRENCH, "%.5f ; %.5f", latitude, longitude);
	}
}
