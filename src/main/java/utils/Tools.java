package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	/**
	 * Met la première lettre en majuscule, par exemple "samedi 19 déc." donne "Samedi 19 déc.".
	 * Une chaîne nulle ou vide est renvoyée telle quelle.
	 */
	public static String ucFirst(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Vrai si un réseau est connecté (ou en cours de connexion).
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * Largeur de l'écran en pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Hauteur de l'écran en pixels.
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Convertit des dp en pixels, arrondi au plus proche.
	 */
	public static int convertDensityToPixel(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Id unique pour les vues créées dans le code (voir ViewId).
	 */
	public static int generateViewId() {
		return ViewId.getInstance().getUniqueId();
	}
}
