// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate), which Maven
// Central does not serve. It holds the centre and zoom the camera moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
