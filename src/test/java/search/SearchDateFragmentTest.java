/*
 * Checks the labels of the date presets with Joda's clock fixed at noon on Thursday 29 February
 * 2024. The clock is reset after each test so later tests see real time.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lordenex.R;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDateFragmentTest {

	@After
	public void systemClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	@Test
	public void presetsGiveTheirDaysAndTappingTheChosenOneAgainClearsThem() {
		// Jeudi 29 février 2024 : le lendemain, le week-end et la semaine finissent en mars
		DateTimeUtils.setCurrentMillisFixed(new LocalDate(2024, 2, 29).toDateTimeAtStartOfDay().plusHours(12).getMillis());
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		String[] labels = {"Le 29 février", "Le 1 mars", "Du 2 mars au 3 mars", "Du 26 février au 3 mars",
				"Du 1 février au 29 février", "Toutes les dates"};
		for (int i = 0; i < labels.length; i++) {
			// La dernière fois, « Ce mois-ci » est encore coché : le toucher le décoche
			SearchActivityTest.choose(s, R.id.btn_select_date, Math.min(i, 4));
			assertEquals(labels[i], SearchActivityTest.text(s, R.id.default_date));
		}
		assertNull(s.dateDebutSelected);
		assertNull(s.dateItemSelected);
	}
}
