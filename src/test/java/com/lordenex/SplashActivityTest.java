/*
 * Drives the manifest's launcher activity against the server started by ServerTestCase and checks
 * which screen the splash opens next and what it leaves in the local database. launch resolves the
 * launcher from the package manager and sets it up. nextScreen then pumps the main looper through
 * waitFor until the splash has started another activity. storeTheme and hasTheme each open and
 * close their own DAOTheme on the application context, so a test can seed a stale theme before
 * launching and check afterwards whether the splash's download replaced it. A test may swap the
 * network through useNetwork or holdAnswers before launching.
 */
package com.lordenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.NoConnectionError;

import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bdd.DAORegion;
import bdd.DAOTheme;
import metiers.Theme;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTestCase {

	/** Opens the launcher activity of the manifest, as the home screen does. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> launch() throws Exception {
		// getLaunchIntentForPackage returns the manifest's launcher entry, so the test follows the
		// manifest instead of naming the splash class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lordenex");
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		// setup takes the activity through create, start and resume before returning the
		// controller.
		return Robolectric.buildActivity(launcher, launch).setup();
	}

	static Intent nextScreen(final Activity splash) throws Exception {
		final Intent[] next = new Intent[1];
		// The lambda keeps the intent it tests, because getNextStartedActivity removes the intent
		// from the shadow's list and a second call would return null.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstStartStoresThemesAndRegionsThenOpensTheOptIn() throws Exception {
		Activity splash = launch().get();
		assertEquals(SplashActivity.class, splash.getClass());
		// The first child of the content frame is the inflated layout, and its second child must
		// be the progress bar.
		ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout.getChildAt(1) instanceof ProgressBar);

		Intent next = nextScreen(splash);
		assertEquals(FirstLaunchNotificationsActivity.class.getName(), next.getComponent().getClassName());
		DAOTheme themes = new DAOTheme(splash);
		themes.open();
		// 4 event themes, 3 promo themes and 3 regions are the counts the server's seed data
		// gives.
		assertEquals(4, themes.getListThemesByType("event").size());
		assertEquals(3, themes.getListThemesByType("promo").size());
		themes.close();
		DAORegion regions = new DAORegion(splash);
		regions.open();
		assertEquals(3, regions.getAllRegions().size());
		regions.close();
	}

	/** The answer waits until the splash has been left and reopened: the cancelled request is sent again. */
	@Test
	public void splashLeftWhileLoadingRedirectsOnReturn() throws Exception {
		Semaphore answers = holdAnswers();
		// The whole pause, stop, restart, resume cycle runs while the gate is still shut, so no
		// answer can arrive before the splash is back in front.
		ActivityController<Activity> controller = launch().pause().stop().restart().resume();
		// One permit lets the held request through; the network lambda gives the permit back after
		// acquiring it, so every later request passes too.
		answers.release();
		Intent next = nextScreen(controller.get());
		assertEquals(FirstLaunchNotificationsActivity.class.getName(), next.getComponent().getClassName());
	}

	static void storeTheme(int id) {
		DAOTheme themes = new DAOTheme(RuntimeEnvironment.getApplication());
		themes.open();
		themes.addTheme(new Theme(id, "ancien", "event", "", "#000000"));
		themes.close();
	}

	static boolean hasTheme(int id) {
		DAOTheme themes = new DAOTheme(RuntimeEnvironment.getApplication());
		themes.open();
		boolean found = themes.getThemeById(id) != null;
		themes.close();
		return found;
	}

	@Test
	public void secondStartReplacesTheStoredThemesAndOpensTheMenu() throws Exception {
		// With first_launch false the splash must go to MenuActivity instead of the opt-in screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("first_launch", false).commit();
		// Theme 99 is not in the server's data, so a successful download must remove it, while
		// theme 1 comes from the server.
		storeTheme(99);
		Intent next = nextScreen(launch().get());
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(hasTheme(99));
		assertTrue(hasTheme(1));
	}

	@Test
	public void unreachableServerKeepsTheStoredThemes() throws Exception {
		// Every request fails at once with NoConnectionError; first_launch is not set here, so the
		// splash still has to reach the opt-in screen and keep theme 99.
		useNetwork(request -> {
			throw new NoConnectionError();
		});
		storeTheme(99);
		Intent next = nextScreen(launch().get());
		assertEquals(FirstLaunchNotificationsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(hasTheme(99));
	}
}
