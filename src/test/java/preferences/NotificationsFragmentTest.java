/*
 * Opens the notification settings through the app, as a user would, and checks what each
 * preference screen writes to the shared preferences and to the test server. openSettings sets
 * first_launch to false, runs the splash until it starts the menu so regions and themes are in the
 * database, builds the menu from that intent, clicks the drawer entry with id 401 and takes the
 * fragment in the content frame. tap clicks the list row that holds a given preference and returns
 * the activity it started. rows builds that screen and returns the children of R.id.content, whose
 * second child is a CheckBox. Chosen ids are stored in row order, each followed by @separator@.
 */
package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenex.MenuActivity;
import com.lordenex.R;
import com.lordenex.ServerTestCase;
import com.lordenex.SplashActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Map;

import navigation.NavDrawerItem;

import notifications.NotificationsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest extends ServerTestCase {

	private MenuActivity menu;
	private NotificationsFragment settings;
	private SharedPreferences prefs;

	/** Second start (the splash stores themes and regions), then the drawer's Notifications entry. */
	@Before
	public void openSettings() throws Exception {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("first_launch", false).commit();
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		menu = Robolectric.buildActivity(MenuActivity.class, next[0]).setup().get();
		ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
		for (int p = 0; p < drawer.getCount(); p++)
			if (((NavDrawerItem) drawer.getItemAtPosition(p)).getId() == 401) drawer.performItemClick(null, p, p);
		// Idling lets the fragment transaction commit before findFragmentById looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		settings = (NotificationsFragment) menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps the preference's row, returns the screen it opens (or null). */
	private Intent tap(int key) {
		ListView list = settings.getListView();
		Preference pref = settings.findPreference(menu.getString(key));
		for (int p = 0; p < list.getCount(); p++)
			if (list.getItemAtPosition(p) == pref) list.performItemClick(null, p, p);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Opens the screen of the intent, returns its rows. */
	@SuppressWarnings("unchecked")
	private static ViewGroup rows(Intent intent) throws Exception {
		Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return (ViewGroup) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.content);
	}

	private static boolean ticked(ViewGroup rows, int i) {
		// Child 1 of a row is its CheckBox.
		return ((CheckBox) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).isChecked();
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void twoRegionsTickedStayTicked() throws Exception {
		Intent regions = tap(R.string.notifications_key_regions);
		ViewGroup rows = rows(regions);
		// The seed data has three regions.
		assertEquals(3, rows.getChildCount());
		rows.getChildAt(0).performClick(); // la ligne
		((ViewGroup) rows.getChildAt(2)).getChildAt(1).performClick(); // la case
		// Clicking the row or its box both tick the choice, giving region ids 1 and 3.
		assertEquals("1@separator@3@separator@", prefs.getString("notifications_regions", null));
		// Building the screen again reads the choices back from the preferences, so the ticks must
		// have been saved.
		rows = rows(regions);
		assertTrue(ticked(rows, 0) && !ticked(rows, 1) && ticked(rows, 2));
	}

	@Test
	public void checkboxRegistersAndUnregisters() throws Exception {
		server("reset");
		tap(R.string.notifications_key_notifs_state);
		// Ticking the box registers the device; the server must then hold the stored registration
		// id.
		waitFor(() -> shows(menu.getWindow().getDecorView(), "Appareil enregistré"));
		String regId = NotificationsUtils.getRegistrationId(menu);
		assertTrue(((Map<?, ?>) server("registeredDevices")).containsKey(regId));
		assertTrue(prefs.getBoolean("notifications_state", false));
		// Croutons are cleared between taps so the next waitFor can only see the new message.
		Crouton.cancelAllCroutons();
		tap(R.string.notifications_key_notifs_state);
		waitFor(() -> shows(menu.getWindow().getDecorView(), "Appareil supprimé"));
		assertTrue(((Map<?, ?>) server("registeredDevices")).isEmpty());
		// After unregistering, the stored id is empty and the switch is off.
		assertEquals("", NotificationsUtils.getRegistrationId(menu));
		assertFalse(prefs.getBoolean("notifications_state", true));
		// un appareil que le serveur ne connaît pas : alerte, l'id est oublié quand même
		Crouton.cancelAllCroutons();
		tap(R.string.notifications_key_notifs_state);
		waitFor(() -> !NotificationsUtils.getRegistrationId(menu).isEmpty());
		// Resetting after registering makes the server forget the device, so the next
		// unregistration is answered with its unknown-device error.
		server("reset");
		Crouton.cancelAllCroutons();
		tap(R.string.notifications_key_notifs_state);
		waitFor(() -> shows(menu.getWindow().getDecorView(), "Appareil inconnu"));
		assertEquals("", NotificationsUtils.getRegistrationId(menu));
	}

	@Test
	public void themeScreenFollowsTheEventType() throws Exception {
		ViewGroup rows = rows(tap(R.string.notifications_key_themes_sorties));
		// 4 event themes starting with Concerts, then 3 promo themes starting with Restaurants.
		assertEquals(4, rows.getChildCount());
		assertTrue(shows(rows.getChildAt(0), "Concerts"));
		rows.getChildAt(0).performClick();
		rows = rows(tap(R.string.notifications_key_themes_promos));
		assertEquals(3, rows.getChildCount());
		assertTrue(shows(rows.getChildAt(0), "Restaurants"));
		rows.getChildAt(0).performClick();
		// Each screen keeps its own list: Concerts is saved as theme 1 among event themes,
		// Restaurants as theme 5 among promo themes.
		assertEquals("1@separator@", prefs.getString("notifications_themes_sorties", null));
		assertEquals("5@separator@", prefs.getString("notifications_themes_promos", null));
	}
}
