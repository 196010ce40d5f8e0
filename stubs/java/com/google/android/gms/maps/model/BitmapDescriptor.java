// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor),
// which Maven Central does not serve. It holds either a drawable resource or a marker hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
