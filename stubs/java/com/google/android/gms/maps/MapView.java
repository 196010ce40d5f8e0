// Stand-in for Google Play services maps (com.google.android.gms.maps.MapView), which Maven Central
// does not serve. A frame holding the stand-in GoogleMap's view; the lifecycle calls have nothing
// to start or release.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new GoogleMap(context);
		addView(map.getView());
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {}

	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {}

	public void onLowMemory() {}
}
