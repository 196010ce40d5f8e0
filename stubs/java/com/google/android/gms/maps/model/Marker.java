// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), which Maven
// Central does not serve. A marker is shown by the stand-in GoogleMap as one tappable button.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.widget.Button;

public final class Marker {

	private final String id;
	private final MarkerOptions options;
	private final Button view;

	/**
	 * The button shows the title, or the coordinates when the marker has none. A resource icon
	 * goes on its left, a hue colours its text.
	 */
	public Marker(String id, MarkerOptions options, Button view) {
		this.id = id;
		this.options = options;
		this.view = view;
		String title = options.title;
		view.setText(title != null && !title.equals("") ? title : String.valueOf(options.position));
		if (options.icon != null && options.icon.resourceId != 0) {
			view.setCompoundDrawablesWithIntrinsicBounds(options.icon.resourceId, 0, 0, 0);
		} else if (options.icon != null && options.icon.hue >= 0) {
			view.setTextColor(Color.HSVToColor(new float[] {options.icon.hue, 1f, 0.7f}));
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * The info window is the snippet added under the marker's text, once.
	 */
	public void showInfoWindow() {
		if (options.snippet != null && !options.snippet.equals("") && !view.isSelected()) {
			view.append("\n" + options.snippet);
		}
		view.setSelected(true);
	}
}
