/*
 * Checks the first-launch notifications screen. With the switch on, Next shows a dialog, registers
 * the device with the test server, saves the notifications state and opens the menu. With the
 * switch off, or on Back, the menu opens without registering. nextScreenOf gives the class of the
 * started screen, and stateSaved reads the saved flag from the default preferences.
 */
package com.lordenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

import org.jraf.android.backport.switchwidget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import notifications.NotificationsUtils;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchNotificationsActivityTest extends ServerTestCase {

	private static String nextScreenOf(FirstLaunchNotificationsActivity activity) throws Exception {
		return SplashActivityTest.nextScreen(activity).getComponent().getClassName();
	}

	private static boolean stateSaved(FirstLaunchNotificationsActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return prefs.getBoolean(activity.getString(R.string.notifications_key_notifs_state), false);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void switchOnAndNextRegistersTheDeviceThenOpensTheMenu() throws Exception {
		// Resetting first leaves registeredDevices holding only this test's registration.
		server("reset");
		Intent optIn = SplashActivityTest.nextScreen(SplashActivityTest.launch().get());
		FirstLaunchNotificationsActivity activity = Robolectric.buildActivity(FirstLaunchNotificationsActivity.class, optIn).setup().get();
		Switch reponse = (Switch) activity.findViewById(R.id.switch_reponse);
		assertTrue(reponse.isChecked());
		assertEquals("Oui", reponse.getTextOn());

		activity.findViewById(R.id.btn_next).performClick();
		// The dialog is showing right after the click and is gone once the next screen is known,
		// so it spans the registration.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(MenuActivity.class.getName(), nextScreenOf(activity));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(stateSaved(activity));
		Map<String, String> devices = (Map<String, String>) server("registeredDevices");
		// The server keys each device by its registration id and stores the device name and app
		// version joined by a bar, e.g. name|2.05.
		assertEquals(NotificationsUtils.getDeviceName() + "|2.05", devices.get(NotificationsUtils.getRegistrationId(activity)));

		// Le second lancement va directement au menu
		assertEquals(MenuActivity.class.getName(), SplashActivityTest.nextScreen(SplashActivityTest.launch().get()).getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void switchOffAndNextOrBackOpenTheMenuWithoutRegistering() throws Exception {
		server("reset");
		FirstLaunchNotificationsActivity off = Robolectric.buildActivity(FirstLaunchNotificationsActivity.class).setup().get();
		((Switch) off.findViewById(R.id.switch_reponse)).setChecked(false);
		off.findViewById(R.id.btn_next).performClick();
		assertEquals(MenuActivity.class.getName(), nextScreenOf(off));

		FirstLaunchNotificationsActivity back = Robolectric.buildActivity(FirstLaunchNotificationsActivity.class).setup().get();
		back.onBackPressed();
		assertEquals(MenuActivity.class.getName(), nextScreenOf(back));

		// Nothing signals that no registration happened, so the test lets half a second pass. It
		// then checks that the server holds none, no state is saved and the registration id is
		// empty.
		long until = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertTrue(((Map<String, String>) server("registeredDevices")).isEmpty());
		assertFalse(stateSaved(back));
		assertEquals("", NotificationsUtils.getRegistrationId(back));
	}
}
