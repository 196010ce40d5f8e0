/*
 * Shows a swipeable pager of event pages for upcoming dates, for one event type, with a title
 * indicator linked to it. The type comes from the arguments or falls back to Event's type.
 * DateHelper supplies the dates, and EventPagerAdapter builds the pages from the type and the
 * dates using the child fragment manager.
 */
package com.lordenex;

import adapters.EventPagerAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import metiers.Event;

import org.joda.time.LocalDate;

import utils.DateHelper;

/*
 * Permet d'afficher des events triés par :
 *  - Type d'event
*/
public class EventSliderDaysFragment extends Fragment {

	private EventPagerAdapter mAdapter;

    private ViewPager mPager;

    private TitlePageIndicator mIndicator;
    
    private String objectType;
        
    private ArrayList<LocalDate> listDates = new ArrayList<LocalDate>();
    
	public static EventSliderDaysFragment newInstance(String objectType) {
		
		EventSliderDaysFragment fragment = new EventSliderDaysFragment();
        
		Bundle args = new Bundle();
		args.putString("event_type", objectType);
		
		fragment.setArguments(args);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.home_frag, container, false);
		
        // Views are looked up here and wired in onActivityCreated, once the adapter can be built.
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mIndicator = (TitlePageIndicator) rootView.findViewById(R.id.indicator);
        
        return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		if(args != null && 
				args.getString("event_type") != null && 
				args.containsKey("event_type")){
			objectType = args.getString("event_type");
		}
		
		objectType = objectType != null ? objectType : Event.getType();
		
		// The dates come from DateHelper with a count of 7, and they are rebuilt each time the
		// activity is created.
		listDates = DateHelper.getNextDates(7, getActivity());

		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		mAdapter = new EventPagerAdapter(objectType, listDates, getActivity(), getChildFragmentManager());
		  
        mPager.setAdapter(mAdapter);
        
        mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
        
        mIndicator.setViewPager(mPager);
	}
}
