// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings), which Maven
// Central does not serve. The stand-in map has no gestures or zoom controls to switch.
package com.google.android.gms.maps;

public final class UiSettings {

	public void setAllGesturesEnabled(boolean enabled) {}

	public void setZoomControlsEnabled(boolean enabled) {}
}
