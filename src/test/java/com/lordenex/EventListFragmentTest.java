/*
 * Drives the event day lists through Robolectric against the server that ServerTestCase provides.
 * It covers the menu's seven-day pager, the drawer's promotions entry, paging at the end of a full
 * day, and the empty layout. currentPage and title read a pager page and a row's title. dayList
 * hosts one EventListFragment directly in a bare FragmentActivity, so a test can drive its
 * lifecycle by hand.
 */
package com.lordenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Semaphore;

import metiers.Event;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventListFragmentTest extends ServerTestCase {

	/** The list of the pager's first page (today), once the server's first answer is in. */
	private static ListView currentPage(final ViewPager pager) throws Exception {
		// The one-slot array lets the lambda hand back the list it found, since a lambda can only
		// capture effectively final locals. Child 0 is looked up again on every check because the
		// pager may add its pages after the call.
		final ListView[] list = new ListView[1];
		waitFor(() -> pager.getChildCount() > 0
				&& (list[0] = (ListView) pager.getChildAt(0).findViewById(android.R.id.list)).getCount() > 1);
		return list[0];
	}

	private static String title(ListView list, int position) {
		// Builds a fresh row with no view to recycle, so the title comes from the adapter's data
		// at that position whether or not the row is on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.titre)).getText().toString();
	}

	/** One day's list alone, as a page of the slider holds it, not yet drawn (so not yet scrolled). */
	private static EventListFragment dayList(ActivityController<FragmentActivity> controller, LocalDate day) {
		// commitNow makes the fragment's view exist when dayList returns. Only create, start and
		// resume run, not visible, so the list is never laid out.
		EventListFragment fragment = EventListFragment.newInstance(Event.getType(), day);
		controller.create().start().resume().get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	@Test
	public void theDayPagesListTheServersEventsAndPromotionsAndATapOpensOne() throws Exception {
		// With first_launch false the splash opens the menu rather than the notifications opt-in,
		// as a second launch does in FirstLaunchNotificationsActivityTest.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("first_launch", false).commit();
		Intent next = SplashActivityTest.nextScreen(SplashActivityTest.launch().get());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();

		// Ecran par défaut : les évènements du jour
		ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
		PagerAdapter days = pager.getAdapter();
		assertEquals(7, days.getCount());
		assertEquals("Aujourd'hui", days.getPageTitle(0));
		assertEquals("Demain", days.getPageTitle(1));
		// From page 2 on a title is a capitalised weekday, the day of month and one more word; for
		// a date two days ahead that falls on the 14th, the middle part must be 14.
		assertTrue(days.getPageTitle(2).toString().matches("[A-Z][a-z]+ " + LocalDate.now().plusDays(2).getDayOfMonth() + " \\S+"));
		ListView events = currentPage(pager);
		assertEquals("Exposition « Regards sur la mer »", title(events, 0));
		assertEquals("Festival de chants polyphoniques", title(events, 1));

		// Entrée 101 du menu : les promotions du jour
		ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
		// The drawer item at position 2 is clicked with its own id. executePendingTransactions
		// runs the fragment swap before the pager is looked up again, since the new screen holds
		// its own pager.
		drawer.performItemClick(null, 2, drawer.getItemIdAtPosition(2));
		menu.getSupportFragmentManager().executePendingTransactions();
		ListView promos = currentPage((ViewPager) menu.findViewById(R.id.pager));
		assertEquals(2, promos.getCount());
		assertEquals("Happy hour prolongé", title(promos, 1));

		// Tapping row 1 must start EventFicheActivity with type promo, the row's id as eid and its
		// image as couverture.
		promos.performItemClick(promos.getChildAt(1), 1, promos.getItemIdAtPosition(1));
		Intent fiche = shadowOf(menu).getNextStartedActivity();
		assertEquals(EventFicheActivity.class.getName(), fiche.getComponent().getClassName());
		assertEquals("promo", fiche.getStringExtra("event_type"));
		assertEquals(18, fiche.getIntExtra("eid", 0));
		assertEquals("http://www.app.example/img/happy.png", fiche.getStringExtra("couverture"));
	}

	@Test
	public void aFullPageKeepsTheFooterAndTheEndOfTheListFetchesTheNextOneAndAReturnOrANewViewStartsAgain() throws Exception {
		// Quittée avant la première réponse, puis revenue : la requête annulée est relancée
		Semaphore answers = holdAnswers();
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
		EventListFragment fragment = dayList(controller, LocalDate.now());
		// The lifecycle round trip runs before the held answers are released, so the first request
		// is still outstanding when the fragment stops; the list must still fill afterwards.
		controller.pause().stop().restart().start().resume();
		answers.release();
		final ListView list = fragment.getListView();
		waitFor(() -> list.getCount() > 1);
		// ListView.getCount includes footers, so 11 is the first ten events plus the footer.
		assertEquals(11, list.getCount());
		assertEquals(1, list.getFooterViewsCount());

		// 12 évènements ce jour-là : au bout de la liste, la seconde page (from=10) en a 2 et retire le pied
		controller.visible();
		list.setSelection(10);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getCount());
		assertEquals("Soirée salsa sur le port", title(list, 11));

		// Vue recréée (page quittée puis revenue) : la liste repart de la première page
		fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
		fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
		final ListView again = fragment.getListView();
		// A count of 13 would be the twelve old events with a footer added again. The rebuilt view
		// must instead show only the first page, 11 rows.
		waitFor(() -> again.getCount() != 13);
		assertEquals(11, again.getCount());
	}

	@Test
	public void aDayWithoutEventsShowsTheEmptyLayout() throws Exception {
		// The test expects no events for a day thirty days ahead.
		EventListFragment fragment = dayList(Robolectric.buildActivity(FragmentActivity.class), LocalDate.now().plusDays(30));
		final ViewGroup container = (ViewGroup) fragment.getView();
		// The container reaching two children marks the empty layout being added beside the list.
		// The list is then GONE, and the message is the first child of that second view.
		waitFor(() -> container.getChildCount() == 2);
		assertEquals(View.GONE, fragment.getListView().getVisibility());
		TextView none = (TextView) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
		assertEquals("Aucun résultat pour le moment.", none.getText().toString());
	}
}
