/*
 * Checks OrganisateurListFragment on its own in a bare FragmentActivity: organisers for a JSON
 * filter string grouped by city, the empty layout, reloading after a stop or a rebuilt view, and
 * how OrganisateurListAdapter fills a recycled offers row. page hosts a new fragment and loaded
 * waits for the answer. The activity field lets loaded find the list again after the fragment's
 * view is rebuilt.
 */
package com.lordenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adapters.OrganisateurListAdapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import metiers.Offre;
import metiers.Organisateur;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class OrganisateurListFragmentTest extends ServerTestCase {

	private FragmentActivity activity;

	/** Shows the list for these filters and waits until the server's answer has replaced the loading row. */
	private StickyListHeadersListView page(String filtres) throws Exception {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, OrganisateurListFragment.newInstance(filtres)).commitNow();
		return loaded();
	}

	private StickyListHeadersListView loaded() throws Exception {
		final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);
		// The wrapped list having no header views left marks the server's answer as shown.
		waitFor(() -> list.getWrappedList().getHeaderViewsCount() == 0);
		return list;
	}

	/** Region 2, every theme: Bastelicaccia (organiser 6), then Porticcio (4 and 5). */
	@Test
	public void eachOrganiserFallsUnderItsCity() throws Exception {
		assertRegion2(page("{\"region\":\"2\"}"));
	}

	private static void assertRegion2(StickyListHeadersListView list) {
		StickyListHeadersAdapter adapter = list.getAdapter();
		assertEquals(3, list.getCount());
		String[] villes = {"Bastelicaccia", "Porticcio", "Porticcio"};
		// Header ids number the cities from 0 in list order, so the two Porticcio organisers share
		// id 1 and one header.
		long[] sections = {0, 1, 1};
		for (int i = 0; i < 3; i++) {
			assertEquals(sections[i], adapter.getHeaderId(i));
			assertEquals(villes[i], ((TextView) adapter.getHeaderView(i, null, list).findViewById(R.id.titre)).getText().toString());
		}
	}

	@Test
	public void noOrganiserShowsTheEmptyLayout() throws Exception {
		StickyListHeadersListView list = page("{\"themes\":\"6\",\"region\":\"1\"}");
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(0, list.getCount());
		// With no organisers the list is GONE with no rows, and the message is the first child of
		// the list parent's third child.
		TextView none = (TextView) ((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(2)).getChildAt(0);
		assertEquals("Aucun établissement pour le moment.", none.getText().toString());
	}

	/** Leaving before the answer cancels the request: it is sent again on return. A new view refills the list. */
	@Test
	public void listStoppedBeforeItsAnswerOrGivenANewViewHoldsEachOrganiserOnce() throws Exception {
		Semaphore answers = holdAnswers();
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		activity = controller.get();
		OrganisateurListFragment fragment = OrganisateurListFragment.newInstance("{\"region\":\"2\"}");
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// The request made on add is outstanding when the controller pauses and stops. After
		// release the list must hold three rows, each organiser once, not a second copy from the
		// resent request.
		controller.pause().stop().restart().resume();
		answers.release();
		assertRegion2(loaded());

		// Detaching then attaching rebuilds the fragment's view, which must be refilled to the
		// same three rows.
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		assertRegion2(loaded());
	}

	private static Organisateur organisateur(String... icones) {
		Organisateur org = new Organisateur();
		org.setName("Lisula");
		org.setLogo("");
		org.setListOffres(new ArrayList<Offre>());
		for (String icone : icones) {
			Offre offre = new Offre();
			// An empty icon stays empty, so that offer has no icon; any other name becomes an
			// image URL under the test image path.
			offre.setIcon(icone.isEmpty() ? icone : "http://www.app.example/img/" + icone + ".png");
			org.getListOffres().add(offre);
		}
		return org;
	}

	/** A recycled offers row holds one icon per offer of its new organiser that has an icon, in order. */
	@Test
	public void recycledOffersRowShowsTheIconsOfItsOwnOrganiser() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Two organisers, one section starting at 0 and titled Porticcio. The first organiser has
		// one icon, the second three offers of which two have icons.
		OrganisateurListAdapter adapter = new OrganisateurListAdapter(activity, activity,
				new ArrayList<Organisateur>(Arrays.asList(organisateur("offre_boisson"), organisateur("", "offre_remise", "offre_cadeau"))),
				new ArrayList<Integer>(Arrays.asList(0)), new ArrayList<String>(Arrays.asList("Porticcio")));
		FrameLayout parent = new FrameLayout(activity);
		// Row 0 is built first and passed in as the view to recycle for row 1. Row 1 must end with
		// exactly two icons, its own non-empty ones, not three and not row 0's leftover icon.
		LinearLayout offres = (LinearLayout) adapter.getView(1, adapter.getView(0, null, parent), parent).findViewById(R.id.layoutOffres);
		assertEquals(2, offres.getChildCount());
		String[] icones = {"offre_remise", "offre_cadeau"};
		for (int i = 0; i < 2; i++) {
			// Each icon view's loading URI must start with that offer's icon URL, in the offers'
			// order.
			String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) offres.getChildAt(i));
			assertTrue(uri, uri != null && uri.startsWith("http://www.app.example/img/" + icones[i] + ".png"));
		}
	}
}
