/*
 * Drives the search screen from start to finish under Robolectric. The splash stores its data and
 * gives the menu intent, the menu opens SearchActivity, and static helpers tap form buttons, pick
 * rows in chooser fragments and read labels back. One test searches with a theme and a date
 * preset, then checks the listed titles, the first request URL and the event sheet opened by the
 * first row. The other test leaves the theme chooser while icon loading is paused, then resumes
 * loading. The other search tests reuse these helpers.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lordenex.CustomApplication;
import com.lordenex.EventFicheActivity;
import com.lordenex.MenuActivity;
import com.lordenex.R;
import com.lordenex.ServerTestCase;
import com.lordenex.SplashActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import metiers.Event;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ServerTestCase {

	/** Runs the splash (themes and regions stored as the program does) and returns the screen it opens. */
	static Intent splash() throws Exception {
		// setup() takes the splash through create, start and resume. The one-slot array lets the
		// lambda below store the intent, because a local captured by a lambda must be effectively
		// final.
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// Polls until the splash has started its next screen. getNextStartedActivity takes the
		// intent off the queue, so it is kept the first time it is non-null.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted, such as fragment transactions,
		// before the caller inspects the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a selection screen from the form, taps the given rows, then "Valider". */
	static void choose(SearchActivity s, int button, int... rows) {
		click(s, button);
		// Rows are the children of the chooser's container, indexed from zero in display order.
		// With no rows given, the chooser is closed through btn_back without tapping any row.
		ViewGroup items = (ViewGroup) current(s).getView().findViewById(R.id.container);
		for (int i : rows) items.getChildAt(i).performClick();
		click(s, R.id.btn_back);
	}

	static Fragment current(SearchActivity s) {
		// The fragment in R.id.container is whichever screen is shown there: the form, a chooser
		// or a result list.
		return s.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first and pre-order: returns v itself if it matches, otherwise the first match among
	 * its children in order, or null when nothing matches.
	 */
	static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), p);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void findsTheEventsOfAThemeThisWeek() throws Exception {
		// Written before the menu is built, so MenuActivity reads first_launch as false.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("first_launch", false).commit();
		Activity menu = Robolectric.buildActivity(MenuActivity.class, splash()).setup().get();
		shadowOf(menu).clickMenuItem(R.id.search);
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Theme row 0 is Concerts, as asserted below. Date row 3 is the current-week preset, as
		// SearchDateFragmentTest shows.
		choose(s, R.id.btn_select_themes, 0);
		choose(s, R.id.btn_select_date, 3);
		assertEquals("Concerts", text(s, R.id.default_themes));
		final List<String> urls = new ArrayList<>();
		((CustomApplication) s.getApplication()).getVolleyRequestQueue().addRequestEventListener((request, event) -> urls.add(request.getUrl()));
		click(s, R.id.btn_search);

		final ListAdapter adapter = ((ListFragment) current(s)).getListAdapter();
		// The adapter fills asynchronously from the server, so reading the titles has to wait
		// until it has at least one row.
		waitFor(() -> adapter.getCount() > 0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) titles.add(((Event) adapter.getItem(i)).getTitre());
		// Concerts des données : jours -1 à 2, 0, 0 à 1, et 2 (hors de la semaine le samedi et le dimanche)
		List<String> expected = new ArrayList<>(Arrays.asList("Festival de chants polyphoniques",
				"Concert jazz « Nuit bleue »", "Soirée salsa sur le port"));
		// Joda numbers Monday as 1. The rock concert is two days ahead, so it falls inside the
		// week only from Monday to Friday. For example, on Friday (5) it lands on Sunday.
		if (LocalDate.now().getDayOfWeek() <= 5) expected.add("Concert rock « Les Ondes »");
		assertEquals(expected, titles);
		// Les filtres JSON sont encodés : l'adresse est une URI valide
		assertTrue(URI.create(urls.get(0)).getQuery().contains("modeValeur={\""));

		((ListFragment) current(s)).getListView().performItemClick(null, 0, 0);
		// Clicking row 0 must start EventFicheActivity with eid 8. Reading the extra with a
		// default of 0 makes the assertion fail if the extra is missing.
		Intent fiche = shadowOf(s).getNextStartedActivity();
		assertEquals(EventFicheActivity.class.getName(), fiche.getComponent().getClassName());
		assertEquals(8, fiche.getIntExtra("eid", 0));
	}

	@Test
	public void leavingTheThemesBeforeTheirIconsLoadDoesNotCrash() throws Exception {
		splash();
		// The activity is built with no intent, so the form opens directly.
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Les icônes n'arrivent qu'après le retour au formulaire, son animation finie
		ImageLoader.getInstance().clearMemoryCache();
		// Clearing the cache forces the icons to be loaded again, and pausing the loader holds
		// those loads until after the chooser has been left.
		ImageLoader.getInstance().pause();
		click(s, R.id.btn_select_themes);
		s.onBackPressed();
		// Idling one second of looper time lets the return animation to the form finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Resuming delivers the held icon loads to the views of the chooser that is now gone.
		ImageLoader.getInstance().resume();
		long until = System.currentTimeMillis() + 1000;
		// Keeps the test running for one second of wall time so the loader callbacks run. The test
		// passes if nothing throws.
		waitFor(() -> System.currentTimeMillis() > until);
	}
}
