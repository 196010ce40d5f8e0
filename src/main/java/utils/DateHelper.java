package utils;

import android.content.Context;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class DateHelper {

	/**
	 * Les nbDays jours à partir d'aujourd'hui inclus, par exemple 7 donne aujourd'hui et les 6
	 * jours suivants. Les titres ("Aujourd'hui", "Demain", "Samedi 19 déc.") sont faits par
	 * EventPagerAdapter.
	 */
	public static ArrayList<LocalDate> getNextDates(int nbDays, Context context) {
		ArrayList<LocalDate> listDates = new ArrayList<LocalDate>();
		LocalDate today = LocalDate.now();
		for (int i = 0; i < nbDays; i++) {
			listDates.add(today.plusDays(i));
		}
		return listDates;
	}
}
