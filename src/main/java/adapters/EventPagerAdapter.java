/*
 * Supplies one EventListFragment page per date in listDates, with objectType choosing whether the
 * pages list events or promotions. Each page is titled relative to the current day.
 */
package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordenex.EventListFragment;
import com.lordenex.R;

import java.util.ArrayList;
import java.util.Locale;

import metiers.Event;
import metiers.Promotion;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import utils.Tools;

public class EventPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<LocalDate> listDates = new ArrayList<LocalDate>();
	private String objectType;
	private Context mContext;
	
	public EventPagerAdapter(String objectType, ArrayList<LocalDate> listDates, Context c, FragmentManager fm) {
		super(fm);
		this.objectType = objectType;
		this.mContext = c;
		this.listDates = listDates;
	}
	
	@Override
    public Fragment getItem(int index) {
		// Only a type equal to Promotion.getType() gives promotion pages; any other value gives
		// event pages. objectType must not be null, because equals is called on it.
		return objectType.equals(Event.getType()) ? EventListFragment.newInstance(Event.getType(), listDates.get(index)) : (objectType.equals(Promotion.getType()) ? EventListFragment.newInstance(Promotion.getType(), listDates.get(index)) : EventListFragment.newInstance(Event.getType(), listDates.get(index)));
    }
	
	@Override
	public int getCount() {
		return listDates.size();
	}
	
	@Override
	public int getItemPosition(Object object)
	{
	    // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
	    // changed date list shows up on all pages.
	    return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		String S = "";
		
		LocalDate currentDat = listDates.get(position);
		LocalDate today = LocalDate.now();
		
		// A count of 0 days from today gives the today string and 1 gives the tomorrow string. Any
		// other count, past dates included, gives the French weekday, day of the month and
		// abbreviated month, passed through Tools.ucFirst.
		int intervalDay = Days.daysBetween(today, currentDat).getDays();
		
		if(intervalDay == 0) {
			S = mContext.getResources().getString(R.string.today);
		} else if(intervalDay == 1) {
			S = mContext.getResources().getString(R.string.tomorrow);
		} else {
			S = currentDat.dayOfWeek().getAsText(Locale.FRENCH) + " "
																+ String.valueOf(currentDat.getDayOfMonth()) + " "
																+ currentDat.monthOfYear().getAsShortText(Locale.FRENCH);
			S = Tools.ucFirst(S);
		}
        
        return S;
    }
	
	@Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View)view);
    }
}
