/*
 * Robolectric test of EventListAdapter rows built from four events. It checks which row layout a
 * date range gets, the day and month texts or the start and end texts shown, and the in-progress
 * mark. It also checks that a recycled row is fully rebound. Rows are first requested with a null
 * convertView to get new views. A row is then passed back as convertView for another event, to
 * check that nothing from the previous event remains.
 */
package adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import metiers.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventListAdapterTest {

	/**
	 * Builds an event with only the fields this test needs. An empty miniature means the row has
	 * no image to load.
	 */
	private static Event event(String debut, String fin, boolean inProgress) {
		Event e = new Event();
		e.setTitre("Fête");
		e.setMiniature("");
		e.setDateDebut(debut);
		e.setDateFin(fin);
		e.setInProgress(inProgress);
		return e;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aRowIsShortUpToTheNextDayLongAfterAndShowsTheInProgressMarkAndImageOfItsOwnEvent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Event> list = new ArrayList<Event>();
		// Ends early the next day, so the row is expected to use the short layout with day and
		// month (jour, mois).
		list.add(event("2015-12-19 22:00:00", "2015-12-20 02:00:00", true));
		// Spans two days, so the row is expected to use the long layout with start and end dates.
		list.add(event("2015-12-19 09:00:00", "2015-12-21 09:00:00", false));
		list.add(event("2015-12-19 10:00:00", "2015-12-19 12:00:00", false));
		list.add(event("2015-12-19 11:00:00", "2015-12-19 13:00:00", false));
		// Only the fourth event gets an image URL, so only its row starts a load and shows the
		// loading wheel.
		list.get(3).setMiniature("http://www.app.example/img/fete_mini.png");
		EventListAdapter adapter = new EventListAdapter(activity, activity, list);
		FrameLayout parent = new FrameLayout(activity);

		View nextDay = adapter.getView(0, null, parent);
		assertNull(nextDay.findViewById(R.id.dateDebut));
		assertEquals("19", text(nextDay, R.id.jour));
		assertEquals("décembre", text(nextDay, R.id.mois));
		assertEquals(View.VISIBLE, nextDay.findViewById(R.id.event_progress).getVisibility());

		View twoDays = adapter.getView(1, null, parent);
		assertNull(twoDays.findViewById(R.id.jour));
		assertEquals("19 déc.", text(twoDays, R.id.dateDebut));
		assertEquals("21 déc.", text(twoDays, R.id.dateFin));

		// Une ligne courte recyclée pour un évènement qui n'est pas en cours perd la marque
		assertEquals(0, adapter.getItemViewType(2));
		assertNotNull(adapter.getView(2, nextDay, parent));
		assertEquals(View.GONE, nextDay.findViewById(R.id.event_progress).getVisibility());

		// Une ligne recyclée pendant le chargement de son image, pour un évènement sans image :
		// le chargement est annulé et la roue cachée
		View loading = adapter.getView(3, null, parent);
		assertEquals(View.VISIBLE, loading.findViewById(R.id.loading).getVisibility());
		adapter.getView(2, loading, parent);
		// Once the row is rebound to the event without an image, no pending load is left bound to
		// its image view.
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) loading.findViewById(R.id.miniature)));
		assertEquals(View.GONE, loading.findViewById(R.id.loading).getVisibility());
	}
}
