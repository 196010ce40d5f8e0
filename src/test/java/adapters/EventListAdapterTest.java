package adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordenex.R;

import java.util.ArrayList;

import metiers.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventListAdapterTest {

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
	public void aRowIsShortUpToTheNextDayLongAfterAndShowsTheInProgressMarkOfItsOwnEvent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Event> list = new ArrayList<Event>();
		list.add(event("2015-12-19 22:00:00", "2015-12-20 02:00:00", true));
		list.add(event("2015-12-19 09:00:00", "2015-12-21 09:00:00", false));
		list.add(event("2015-12-19 10:00:00", "2015-12-19 12:00:00", false));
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
	}
}
