/*
 * Loads the app's fonts from assets on first use. Each later request for the same enum value gets
 * the same Typeface, kept in a static map for the life of the process.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Polices de l'application, lues dans les assets (src/main/assets/fonts).
 */
public class TypeFaceHelper {

	public enum MyTypeFace {
		ROBOTO_LIGHT("fonts/Roboto-Light.ttf"),
		ROBOTO_REGULAR("fonts/Roboto-Regular.ttf");

		/**
		 * Path relative to the assets folder, passed to createFromAsset.
		 */
		private final String path;

		MyTypeFace(String path) {
			this.path = path;
		}
	}

	// Chaque police n'est chargée qu'une fois
	private static final Map<MyTypeFace, Typeface> cache = new HashMap<MyTypeFace, Typeface>();

	public static Typeface getTypeFace(MyTypeFace myTypeFace, Context context) {
		Typeface typeface = cache.get(myTypeFace);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), myTypeFace.path);
			cache.put(myTypeFace, typeface);
		}
		return typeface;
	}
}
