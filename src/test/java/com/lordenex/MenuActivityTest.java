/*
 * Checks the menu's drawer navigation. openMenu runs before each test and reaches the menu through
 * a second launch, whose splash stores the themes. content idles the main looper before reading
 * the content frame, settle steps the drawer's slide, and id and position map between list
 * positions and drawer item ids. The tests cover theme entries, the id ranges handled by
 * selectItem, options-menu visibility and the double back press to exit.
 */
package com.lordenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import bdd.DAOTheme;

import java.time.Duration;

import navigation.NavDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import localisation.LocalisationActivity;
import preferences.NotificationsFragment;
import search.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends ServerTestCase {

	private MenuActivity menu;
	private ListView drawer;

	/** Second start: the splash stores the server's themes, then opens the menu. */
	@Before
	public void openMenu() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("first_launch", false).commit();
		Intent next = SplashActivityTest.nextScreen(SplashActivityTest.launch().get());
		menu = (MenuActivity) Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		drawer = (ListView) menu.findViewById(R.id.left_drawer);
	}

	private Fragment content() {
		// Idling first runs the fragment transactions that selectItem or a drawer click left
		// queued; without it findFragmentById could still return the previous fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Runs the drawer's slide to its end, as a device's frames do. */
	private void settle() {
		// Forty steps of 20 ms give 800 ms of simulated time. Each step is followed by
		// computeScroll, which moves the drawer's slide on by one frame.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			menu.getDrawerLayout().computeScroll();
		}
	}

	private int id(int position) {
		return ((NavDrawerItem) drawer.getItemAtPosition(position)).getId();
	}

	private int position(int id) {
		// The scan has no upper bound, so the id must belong to a drawer item.
		int p = 0;
		while (id(p) != id) p++;
		return p;
	}

	@Test
	public void themeEntryShowsItsOrganisers() throws Exception {
		assertTrue(content() instanceof EventSliderDaysFragment);
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle();
		assertTrue(menu.getDrawerLayout().isDrawerOpen(drawer));
		// Id 203 is theme 3's entry, since selectItem maps a 2xx or 3xx id to theme id % 100.
		int p = position(203);
		drawer.performItemClick(null, p, p);
		settle();
		Fragment organisers = content();
		assertTrue(organisers instanceof OrganisateurFragment);
		assertEquals("Sports et loisirs", ((TextView) organisers.getView().findViewById(R.id.titre_theme)).getText().toString());
		assertEquals("Sports et loisirs", menu.getTitle().toString());
		assertFalse(menu.getDrawerLayout().isDrawerOpen(drawer));
	}

	/** 100/101 the days, 2xx/3xx the theme's organisers, 401/402 the settings; sections and the social row keep the screen. */
	@Test
	public void selectItemFollowsTheIdRanges() throws Exception {
		DAOTheme themes = new DAOTheme(menu);
		themes.open();
		Fragment shown = content();
		// Every position is selected in turn. shown holds the last fragment that took the content
		// frame, so entries that must not navigate can be compared against it.
		for (int p = 0; p < drawer.getCount(); p++) {
			int id = id(p);
			menu.selectItem(p);
			Fragment f = content();
			// 100 and 101 give day sliders of type event and promo, and ids from 201 to 399 except
			// 300 carry theme id % 100, e.g. 306 gives theme 6. 401 shows the notifications
			// settings, 402 the version screen, and anything else must leave the shown fragment in
			// place.
			if (id == 100 || id == 101)
				assertEquals(id == 100 ? "event" : "promo", f.getArguments().getString("event_type"));
			else if (id > 200 && id < 400 && id != 300)
				assertEquals(id % 100, f.getArguments().getInt("id_theme"));
			else if (id == 401)
				assertTrue(f instanceof NotificationsFragment);
			else if (id == 402)
				assertEquals("Version 2.05", ((TextView) f.getView().findViewById(R.id.version_app)).getText().toString());
			else {
				assertSame(shown, f);
				continue;
			}
			// A navigating entry's icon block takes its theme's stored colour string, parsed, for
			// theme ids, and the app's red otherwise.
			int colour = ((ColorDrawable) drawer.getAdapter().getView(p, null, drawer)
					.findViewById(R.id.navmenuitem_bloc_icon).getBackground()).getColor();
			assertEquals(id > 200 && id < 400 ? Color.parseColor(themes.getThemeById(id % 100).getColor())
					: menu.getResources().getColor(R.color.red), colour);
			shown = f;
		}
		themes.close();
	}

	@Test
	public void searchAndLocationHiddenOnlyOnSettings() throws Exception {
		RoboMenu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		// One id from each range. Search and location must be visible below 400 and hidden for the
		// settings entries 401 and 402.
		for (int id : new int[] {100, 203, 305, 401, 402}) {
			menu.selectItem(position(id));
			menu.onPrepareOptionsMenu(options);
			assertEquals(id < 400, options.findItem(R.id.search).isVisible());
			assertEquals(id < 400, options.findItem(R.id.location).isVisible());
		}
		menu.onOptionsItemSelected(new RoboMenuItem(R.id.search));
		assertEquals(SearchActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.onOptionsItemSelected(new RoboMenuItem(R.id.location));
		assertEquals(LocalisationActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backClosesTheDrawerThenNeedsTwoPressesWithin3500ms() throws Exception {
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle();
		assertTrue(menu.getDrawerLayout().isDrawerOpen(drawer));
		// The first back closes the open drawer and shows no toast. The next press only shows the
		// double-tap toast.
		menu.onBackPressed();
		settle();
		assertFalse(menu.getDrawerLayout().isDrawerOpen(drawer));
		assertEquals(null, ShadowToast.getLatestToast());
		menu.onBackPressed();
		assertEquals(menu.getString(R.string.double_tap_exit), ShadowToast.getTextOfLatestToast());
		// 3600 ms passes the 3500 ms window, so the next single press must not finish; only a
		// second press within the window does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		menu.onBackPressed();
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}
}
