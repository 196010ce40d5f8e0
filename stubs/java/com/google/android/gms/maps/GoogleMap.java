// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap), which Maven
// Central does not serve. A plain renderer: the camera centre on a first line, then one button
// per marker in a scrolling column. Tapping a button calls the marker listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final ScrollView view;
	private final TextView tvCamera;
	private final LinearLayout layoutMarkers;
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener markerClickListener;
	private int nextMarkerId = 0;

	GoogleMap(Context context) {
		view = new ScrollView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		tvCamera = new TextView(context);
		layoutMarkers = new LinearLayout(context);
		layoutMarkers.setOrientation(LinearLayout.VERTICAL);
		layout.addView(tvCamera);
		layout.addView(layoutMarkers);
		view.addView(layout);
	}

	View getView() {
		return view;
	}

	public Marker addMarker(MarkerOptions options) {
		Button button = new Button(view.getContext());
		final Marker marker = new Marker("m" + (nextMarkerId++), options, button);
		// Returning false asks for the default behaviour: the info window.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
			}
		});
		layoutMarkers.addView(button);
		return marker;
	}

	public void clear() {
		layoutMarkers.removeAllViews();
	}

	public void moveCamera(CameraUpdate update) {
		tvCamera.setText("Centre : " + update.target + " (zoom " + Math.round(update.zoom) + ")");
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
