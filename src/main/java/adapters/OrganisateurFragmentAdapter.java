/*
 * Supplies one organiser-list page per region and titles each page with the region's name. Each
 * page is built from a JSON filter that combines its region with the optional theme.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordenex.OrganisateurFragment;
import com.lordenex.OrganisateurListFragment;

import java.util.ArrayList;

import metiers.Region;
import metiers.Theme;

public class OrganisateurFragmentAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Region> regions = new ArrayList<Region>();
	private Theme mTheme;
	
	public OrganisateurFragmentAdapter(ArrayList<Region> myList, Theme mTheme, FragmentManager fm) {
		super(fm);
		regions = myList;
		this.mTheme = mTheme;
	}
	
	@Override
    public Fragment getItem(int index) {
		// A new theme list is built on each call, so the pages never share one.
		ArrayList<Theme> listThemes = new ArrayList<Theme>();
		Region region = regions.get(index);
		// With no theme, the list passed to makeJsonFilters stays empty.
		if(mTheme != null) listThemes.add(mTheme);
        return OrganisateurListFragment.newInstance(OrganisateurFragment.makeJsonFilters(listThemes, region).toString());
    }
	
	@Override
	public int getCount() {
		return regions.size();
	}
	
	@Override
	public int getItemPosition(Object object)
	{
	    // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
	    return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		String S = "";
		
		S = regions.get(position).getName();
        
        return S;
    }
	
	@Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View)view);
    }
}
