package com.lordenex;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);
		waitFor(() -> list.getWrappedList().getHeaderViewsCount() == 0);
		return list;
	}

	/** Region 2, every theme: Bastelicaccia (organiser 6), then Porticcio (4 and 5). */
	@Test
	public void eachOrganiserFallsUnderItsCity() throws Exception {
		StickyListHeadersListView list = page("{\"region\":\"2\"}");
		StickyListHeadersAdapter adapter = list.getAdapter();
		assertEquals(3, list.getCount());
		String[] villes = {"Bastelicaccia", "Porticcio", "Porticcio"};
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
		TextView none = (TextView) ((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(2)).getChildAt(0);
		assertEquals("Aucun établissement pour le moment.", none.getText().toString());
	}
}
