/*
 * Exercises the nearby-events screen against the test server. placeDevice sets the device position
 * on the shadow LocationManager, the activity is built, and waitFor pumps the main looper until
 * its list has rows. The helpers read the screen only through views. rows counts adapter items
 * without headers and footers, and row renders one item through the adapter and flattens its
 * TextViews into a pipe-separated string. markers collects the Buttons under the map view, and
 * drawerOpen advances the looper and draws the window before asking the DrawerLayout. The expected
 * counts, distances and texts come from the server's seed data and hold only for the positions
 * placeDevice sets.
 */
package localisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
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
import java.util.List;

import metiers.Event;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocalisationActivityTest extends ServerTestCase {

	/** The device's last known position, as the location stand-in reads it. */
	static void placeDevice(double lat, double lng) {
		// The same GPS provider names both the fix and the last-known slot, so a read of the last
		// GPS position returns this fix.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Near the port of Ajaccio: "Le Cabanon bleu" (organiser 1) is 0.1 km away. */
	static LocalisationActivity open() throws Exception {
		placeDevice(41.92, 8.738);
		LocalisationActivity a = Robolectric.buildActivity(LocalisationActivity.class).setup().get();
		// Returns only after the first page has arrived, so every caller starts from a filled
		// list.
		waitFor(() -> rows(a) > 0);
		return a;
	}

	static ListView list(LocalisationActivity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	static int rows(LocalisationActivity a) {
		ListView lv = list(a);
		// A null ListView means the list is not on screen yet, which counts as 0 rows.
		return lv == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The texts of a row as the list's adapter draws it. */
	static String row(LocalisationActivity a, int i) {
		ListView lv = list(a);
		// Adapter position i + 1 is used because the first adapter position holds a header, so row
		// 0 is adapter position 1.
		return texts(lv.getAdapter().getView(i + 1, null, lv));
	}

	static String texts(View v) {
		// Each TextView adds its text and a '|', so a row with title, date, organiser and distance
		// becomes "title|date|organiser|0.1 km|", the shape the regular expressions below match.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		String s = "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static List<Button> markers(View v, List<Button> l) {
		// Buttons are gathered in view-tree order, which the map test relies on when it takes the
		// first one as the user's own marker.
		if (v instanceof Button) l.add((Button) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) markers(((ViewGroup) v).getChildAt(i), l);
		return l;
	}

	/** The choices of the date or theme screen shown in the drawer. */
	static ViewGroup choices(LocalisationActivity a) {
		return (ViewGroup) a.findViewById(R.id.drawer).findViewById(R.id.container);
	}

	/** Lets the drawer's slide run on (it moves as the screen is drawn) before reading its state. */
	static boolean drawerOpen(LocalisationActivity a) {
		// Idling 100 ms and drawing once lets the slide advance; isDrawerOpen is true only when
		// the slide has ended, so callers repeat this through waitFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		a.getWindow().getDecorView().draw(new Canvas());
		return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(a.findViewById(R.id.drawer));
	}

	@Test
	public void menuLocationListsNearbyEventsNearestFirstPagedByTen() throws Exception {
		placeDevice(41.92, 8.738);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// clickMenuItem runs the activity's options-item handling for the location entry; the
		// intent it starts is then built by hand.
		shadowOf(menu).clickMenuItem(R.id.location);
		Intent next = shadowOf(menu).getNextStartedActivity();
		LocalisationActivity a = Robolectric.buildActivity(LocalisationActivity.class, next).setup().get();
		waitFor(() -> rows(a) > 0);

		assertEquals(10, rows(a));
		// The first row must be a title, a capitalised day name with day number and month, the
		// organiser 0.1 km away, and that distance.
		assertTrue(row(a, 0), row(a, 0).matches("[^|]+\\|\\p{Lu}\\p{L}+ \\d+ \\p{L}+\\|Le Cabanon bleu\\|0.1 km\\|"));
		float last = 0;
		for (int i = 0; i < 10; i++) {
			// The regular expression keeps only the number before " km|" at the end of the row;
			// distances must never decrease down the page.
			float d = Float.parseFloat(row(a, i).replaceAll(".*\\|(.*) km\\|", "$1"));
			assertTrue(row(a, i), d >= last);
			last = d;
		}
		// Scrolling to the end asks for the next page (16 events from today in the seed)
		list(a).setSelection(10);
		// 16 is the first page's 10 rows plus 6 from the second page.
		waitFor(() -> rows(a) == 16);

		// A recycled row whose event has no thumbnail no longer shows the previous row's picture
		ListView lv = list(a);
		// A null convertView gives a fresh row; passing it back below as convertView for another
		// item reproduces the list recycling it.
		View recycled = lv.getAdapter().getView(1, null, lv);
		ImageView thumbnail = (ImageView) recycled.findViewById(R.id.miniature);
		waitFor(() -> thumbnail.getDrawable() != null);
		Drawable previous = thumbnail.getDrawable();
		((Event) lv.getAdapter().getItem(2)).setMiniature("");
		lv.getAdapter().getView(2, recycled, lv);
		assertNotSame(previous, thumbnail.getDrawable());

		// Position 1 is the first event after the header; the intent it starts must carry a
		// positive eid.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent fiche = shadowOf(a).getNextStartedActivity();
		assertEquals(EventFicheActivity.class.getName(), fiche.getComponent().getClassName());
		assertTrue(fiche.getIntExtra("eid", 0) > 0);
	}

	@Test
	public void radiusFromTheDrawerFiltersTheServersAnswer() throws Exception {
		LocalisationActivity a = open();
		// Navigation item 2 switches to a list whose rows show a town followed by the distance,
		// with 8 results and no date block.
		a.getSupportActionBar().setSelectedNavigationItem(2);
		waitFor(() -> rows(a) == 8 && row(a, 0).contains("Ajaccio - 0.1 km"));
		assertEquals(View.GONE, a.findViewById(R.id.bloc_date).getVisibility());

		shadowOf(a).clickMenuItem(R.id.filters);
		waitFor(() -> drawerOpen(a));
		((SeekBar) a.findViewById(R.id.seek_rayon)).setProgress(0);
		assertEquals("Rayon : 1 km", ((TextView) a.findViewById(R.id.rayon_title)).getText().toString());
		// Back with the drawer open must close only the drawer, not finish the activity.
		a.onBackPressed();
		waitFor(() -> !drawerOpen(a));
		assertFalse(a.isFinishing());

		shadowOf(a).clickMenuItem(R.id.filters);
		// Searching with the 1 km radius leaves 3 of the 8 rows, and closes the drawer.
		a.findViewById(R.id.btn_search).performClick();
		waitFor(() -> rows(a) == 3);
		waitFor(() -> !drawerOpen(a));

		// Nothing within 1 km of a point out at sea
		placeDevice(42.5, 8.0);
		a.findViewById(R.id.btn_search).performClick();
		// An empty answer must show the no-result message and leave the list empty.
		waitFor(() -> texts(a.getWindow().getDecorView()).contains("Aucun résultat autour de vous"));
		assertEquals(0, rows(a));
	}

	@Test
	public void mapMarkerShowsItsCardWhichOpensTheEvent() throws Exception {
		LocalisationActivity a = open();
		String first = row(a, 0);
		a.findViewById(R.id.btn_view_map).performClick();
		// 17 buttons are expected under the map, the first being the user's own marker, and the
		// card layout must exist.
		waitFor(() -> a.findViewById(R.id.layout_object) != null && markers(a.findViewById(R.id.map), new ArrayList<>()).size() == 17);
		List<Button> markers = markers(a.findViewById(R.id.map), new ArrayList<>());
		View card = a.findViewById(R.id.layout_object);

		markers.get(0).performClick(); // the user's own marker
		assertEquals(View.GONE, card.getVisibility());
		markers.get(1).performClick();
		assertEquals(View.VISIBLE, card.getVisibility());
		// The card's first text must begin the first row, so the first event marker belongs to the
		// nearest event.
		assertTrue(first.startsWith(texts(card).substring(0, texts(card).indexOf('|'))));

		((ViewGroup) card).getChildAt(0).performClick();
		Intent fiche = shadowOf(a).getNextStartedActivity();
		assertEquals(EventFicheActivity.class.getName(), fiche.getComponent().getClassName());
	}

	@Test
	public void datesAndThemesChosenInTheDrawerAreSentAsFilters() throws Exception {
		// The splash runs first so the database holds the themes that the drawer's theme screen
		// lists; the test waits until the splash has moved on.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).getNextStartedActivity() != null);
		LocalisationActivity a = open();

		shadowOf(a).clickMenuItem(R.id.filters);
		a.findViewById(R.id.btn_select_date).performClick();
		waitFor(() -> a.findViewById(R.id.btn_back) != null);
		choices(a).getChildAt(1).performClick(); // Demain
		a.findViewById(R.id.btn_back).performClick();
		waitFor(() -> a.findViewById(R.id.btn_select_themes) != null);
		a.findViewById(R.id.btn_select_themes).performClick();
		waitFor(() -> a.findViewById(R.id.btn_back) != null);
		choices(a).getChildAt(0).performClick(); // Concerts
		a.findViewById(R.id.btn_back).performClick();
		waitFor(() -> a.findViewById(R.id.default_themes) != null);
		assertEquals("Concerts", ((TextView) a.findViewById(R.id.default_themes)).getText().toString());

		// Joda's LocalDate prints as yyyy-MM-dd, the form expected in date_debut and date_fin.
		String tomorrow = LocalDate.now().plusDays(1).toString();
		// The JSON is URL-encoded, so the address is a valid URI
		String query = URI.create(a.getUrl(41.92f, 8.738f, 0, 10)).getQuery();
		// Theme 1 is Concerts, both dates are tomorrow, and rayon 20 is what the search sends when
		// the seek bar was never moved; 8 is the length of "filtres=", and getQuery has already
		// decoded the value.
		assertEquals("{\"themes\":\"1\",\"objectType\":\"event\",\"date_debut\":\"" + tomorrow + "\",\"date_fin\":\"" + tomorrow
				+ "\",\"rayon\":20}", query.substring(query.indexOf("filtres=") + 8));

		a.findViewById(R.id.btn_search).performClick();
		// Concerts going on tomorrow: the salsa night on the port, then the festival at Alata
		waitFor(() -> rows(a) == 2 && row(a, 1).startsWith("Festival de chants"));
		assertTrue(row(a, 0).startsWith("Soirée salsa"));

		// A theme icon arriving after the themes screen was left is still coloured, without a crash
		ImageLoader.getInstance().clearMemoryCache();
		// With the loader paused and its memory cache empty, the icon cannot be filled before the
		// themes screen is left.
		ImageLoader.getInstance().pause();
		a.findViewById(R.id.btn_select_themes).performClick();
		waitFor(() -> a.findViewById(R.id.btn_back) != null);
		ImageView icon = (ImageView) choices(a).getChildAt(0).findViewById(R.id.icone);
		Fragment themes = a.getSupportFragmentManager().findFragmentById(R.id.drawer);
		a.findViewById(R.id.btn_back).performClick();
		// The loader resumes only once the themes fragment is detached, so the icon arrives after
		// the screen is gone.
		waitFor(() -> themes.getActivity() == null);
		ImageLoader.getInstance().resume();
		waitFor(() -> icon.getColorFilter() != null);
	}

	@Test
	public void leavingBeforeTheAnswerAsksAgainOnReturn() throws Exception {
		placeDevice(41.92, 8.738);
		RequestQueue queue = ((CustomApplication) RuntimeEnvironment.getApplication()).getVolleyRequestQueue();
		// The list's first page is still on its way when the user leaves the screen
		queue.stop();
		// While the queue is stopped the first page request stays queued through the pause and
		// stop.
		ActivityController<LocalisationActivity> c = Robolectric.buildActivity(LocalisationActivity.class).setup();
		LocalisationActivity a = c.get();
		c.pause().stop();
		queue.start();
		c.restart().resume();
		// Restart and resume must ask again and get the full first page of 10.
		waitFor(() -> rows(a) == 10);

		// The same with the map's markers
		queue.stop();
		a.findViewById(R.id.btn_view_map).performClick();
		// executePendingTransactions puts the map fragment in place before the pause, so its
		// request is the one pending.
		a.getSupportFragmentManager().executePendingTransactions();
		c.pause().stop();
		queue.start();
		c.restart().resume();
		waitFor(() -> markers(a.findViewById(R.id.map), new ArrayList<>()).size() == 17);
		// The loading block must be hidden once the markers have arrived.
		assertEquals(View.GONE, a.findViewById(R.id.bloc_loading).getVisibility());

		// A reply whose items lack a field (organisers' fields read from events), then a network
		// error, still end the map's loading
		View loading = a.findViewById(R.id.bloc_loading);
		a.displayMapFragment();
		a.objectType = LocalisationActivity.KEY_OBJECT_TYPE_ETABLISSEMENT;
		waitFor(() -> loading.getVisibility() == View.GONE);
		a.objectType = LocalisationActivity.KEY_OBJECT_TYPE_EVENT;
		a.displayMapFragment();
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The filter delivers a VolleyError to every queued request and returns false, so nothing
		// is cancelled and each error listener runs on this thread before the assertion.
		queue.cancelAll(r -> { r.deliverError(new VolleyError()); return false; });
		assertEquals(View.GONE, loading.getVisibility());
	}
}
