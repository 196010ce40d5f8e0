package notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import utils.Constants;
import utils.DevelopperUtils;

/**
 * Stockage de l'identifiant GCM dans les préférences partagées.
 */
public class NotificationsUtils {

	/**
	 * Renvoie l'identifiant GCM enregistré, ou "" s'il n'y en a pas ou s'il a été obtenu par une
	 * autre version de l'application (il faut alors le redemander).
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String registrationId = prefs.getString(Constants.Preferences.PROPERTY_REG_ID, "");
		int registeredVersion = prefs.getInt(Constants.Preferences.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		if (registeredVersion != DevelopperUtils.getVersionCode(context)) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Enregistre l'identifiant GCM avec la version de l'application qui l'a obtenu.
	 */
	public static void storeRegistrationId(Context context, String regId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit()
				.putString(Constants.Preferences.PROPERTY_REG_ID, regId)
				.putInt(Constants.Preferences.PROPERTY_APP_VERSION, DevelopperUtils.getVersionCode(context))
				.apply();
	}

	/**
	 * Nom de l'appareil envoyé au serveur, par exemple "samsung GT-I9300".
	 */
	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
