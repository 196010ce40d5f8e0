// Stand-in for Google Play services maps (com.google.android.gms.maps.MapsInitializer), which Maven
// Central does not serve. The stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {}

	public static void initialize(Context context) {}
}
