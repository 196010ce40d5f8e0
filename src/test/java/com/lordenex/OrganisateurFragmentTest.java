/*
 * Checks a theme's organisers screen reached from the drawer. The screen is a pager of regions,
 * each page a sticky-header list of organisers grouped by city, and tapping a row opens the
 * organiser fiche. A second test checks the JSON filters OrganisateurFragment builds from a theme
 * list and a region.
 */
package com.lordenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import metiers.Region;
import metiers.Theme;

import navigation.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class OrganisateurFragmentTest extends ServerTestCase {

	/** Drawer entry "Boutiques" (promo theme 6), page "Rive sud": Porticcio holds organisers 4 and 5. */
	@Test
	public void regionPageListsTheThemesOrganisersUnderTheirCitiesAndATapOpensOne() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("first_launch", false).commit();
		Intent next = SplashActivityTest.nextScreen(SplashActivityTest.launch().get());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
		int entry = 0;
		while (((NavDrawerItem) drawer.getAdapter().getItem(entry)).getId() != 306) entry++;
		drawer.performItemClick(null, entry, entry);
		// Waits until the organisers screen with its theme title has replaced the days slider.
		waitFor(() -> menu.findViewById(R.id.titre_theme) != null);

		assertEquals("Boutiques", ((TextView) menu.findViewById(R.id.titre_theme)).getText().toString());
		ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Rive sud", pager.getAdapter().getPageTitle(1));
		pager.setCurrentItem(1);
		final StickyListHeadersListView list = (StickyListHeadersListView)
				((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.list);
		// Waits for both organisers and for the second row to be laid out, since getListChildAt
		// reads on-screen children.
		waitFor(() -> list.getCount() == 2 && list.getListChildAt(1) != null);

		TextView header = (TextView) list.getAdapter().getHeaderView(1, null, list).findViewById(R.id.titre);
		assertEquals("Porticcio", header.getText().toString());
		// Equal header ids put both rows under one Porticcio header.
		assertEquals(list.getAdapter().getHeaderId(0), list.getAdapter().getHeaderId(1));
		assertEquals("Club nautique de la Pointe", ((TextView) list.getListChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("Plage de la Pointe", ((TextView) list.getListChildAt(0).findViewById(R.id.adresse)).getText().toString());
		assertEquals("Boutique Lisula", ((TextView) list.getListChildAt(1).findViewById(R.id.name)).getText().toString());
		assertEquals(1, ((LinearLayout) list.getListChildAt(1).findViewById(R.id.layoutOffres)).getChildCount());

		// The click goes to the wrapped ListView at position 1. The started fiche must carry that
		// organiser's id, 5, and its cover image.
		list.getWrappedList().performItemClick(list.getListChildAt(1), 1, 1);
		Intent fiche = shadowOf(menu).getNextStartedActivity();
		assertEquals(OrganisateurFicheActivity.class.getName(), fiche.getComponent().getClassName());
		assertEquals(5, fiche.getIntExtra("id_organisateur", 0));
		assertEquals("http://www.app.example/img/couv_lisula.png", fiche.getStringExtra("couverture"));
	}

	@Test
	public void filtersGiveTheThemeIdsAndTheRegionAsStrings() throws Exception {
		Region region = new Region(2, "Rive sud");
		ArrayList<Theme> themes = new ArrayList<Theme>(Arrays.asList(new Theme(3, null, null, null, null), new Theme(7, null, null, null, null)));
		// Theme ids are joined by commas into one string, and the region id is also written as a
		// string. An empty theme list drops the themes key, and null for both gives an empty
		// object.
		assertEquals("{\"themes\":\"3,7\",\"region\":\"2\"}", OrganisateurFragment.makeJsonFilters(themes, region).toString());
		assertEquals("{\"region\":\"2\"}", OrganisateurFragment.makeJsonFilters(new ArrayList<Theme>(), region).toString());
		assertEquals("{}", OrganisateurFragment.makeJsonFilters(null, null).toString());
	}
}
