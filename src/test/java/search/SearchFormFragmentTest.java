/*
 * Tests the form's result-type spinner and its filters. Two choices need a theme or region first:
 * at type 0, opening the organiser chooser, and at type 2, searching. Chosen themes, region, date
 * and organiser must reach the result fragments as a JSON "filters" argument. showType selects a
 * spinner position and idles the looper so the form reacts before the next step.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static search.SearchActivityTest.choose;
import static search.SearchActivityTest.click;
import static search.SearchActivityTest.current;
import static search.SearchActivityTest.find;
import static search.SearchActivityTest.text;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordenex.EventListFragment;
import com.lordenex.OrganisateurListFragment;
import com.lordenex.R;
import com.lordenex.ServerTestCase;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class SearchFormFragmentTest extends ServerTestCase {

	static void showType(SearchActivity s, int position) {
		((Spinner) find(s.getWindow().getDecorView(), v -> v instanceof Spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void organiserAndEstablishmentsNeedAThemeOrARegion() {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final String required = s.getString(R.string.search_organisateurs_required);
		// type takes 0, then 2. At 0 the organiser button is tapped, at 2 the search button. Each
		// time the required message must appear and the form must stay shown.
		for (int type = 0; type < 3; type += 2) {
			showType(s, type);
			click(s, type == 0 ? R.id.btn_select_organisateurs : R.id.btn_search);
			assertNotNull(find(s.getWindow().getDecorView(),
					v -> v instanceof TextView && required.equals(((TextView) v).getText().toString())));
			assertTrue(current(s) instanceof SearchFormFragment);
		}
	}

	@Test
	public void chosenFiltersGoToTheResultListsAndANewRegionDropsTheOrganiser() throws Exception {
		SearchActivityTest.splash();
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Theme rows 0 and 2 become the ids "1,3" below, and region row 1 becomes "2".
		choose(s, R.id.btn_select_themes, 0, 2);
		choose(s, R.id.btn_select_regions, 1);
		choose(s, R.id.btn_select_date, 0);
		click(s, R.id.btn_select_organisateurs);
		// The organiser chooser receives only themes and region, without the date.
		assertEquals("{\"themes\":\"1,3\",\"region\":\"2\"}", current(s).getArguments().getString("filters"));
		final StickyListHeadersListView list = (StickyListHeadersListView) current(s).getView().findViewById(R.id.list);
		waitFor(() -> list.getCount() > 0);
		// The click goes to the wrapped ListView, the inner list that handles item clicks.
		list.getWrappedList().performItemClick(list.getWrappedList().getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Club nautique de la Pointe", text(s, R.id.default_organisateur));

		click(s, R.id.btn_search);
		String today = LocalDate.now().toString();
		assertTrue(current(s) instanceof EventListFragment);
		// Searching adds the date preset from row 0 (today) as both date_debut and date_fin, and
		// adds organiser id 4.
		assertEquals("{\"themes\":\"1,3\",\"region\":\"2\",\"date_debut\":\"" + today + "\",\"date_fin\":\"" + today
				+ "\",\"organisateur\":\"4\"}", current(s).getArguments().getString("filters"));

		s.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the region chooser again with no row tapped must reset the organiser to its
		// default label.
		choose(s, R.id.btn_select_regions);
		assertEquals(s.getString(R.string.search_organisateurs_default), text(s, R.id.default_organisateur));
		// Type 2 opens OrganisateurListFragment, whose filters again hold only themes and region.
		showType(s, 2);
		click(s, R.id.btn_search);
		assertTrue(current(s) instanceof OrganisateurListFragment);
		assertEquals("{\"themes\":\"1,3\",\"region\":\"2\"}", current(s).getArguments().getString("filters"));
	}
}
