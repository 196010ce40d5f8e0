/*
 * Lists every region from the database as a checkable row and lets the user pick one region or
 * none before going back. onCreateView only finds the back button and the row container.
 * onActivityCreated then copies the activity's current region into regionSelected, builds the DAO
 * and calls initialiseUI, which reads the regions and adds one row for each. Row clicks update
 * regionSelected, and the back button hands it to SearchActivity, clears the organiser choice and
 * pops the back stack.
 */
package search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bdd.DAORegion;

import com.lordenex.R;

import java.util.ArrayList;

import metiers.Region;

import utils.Tools;
import utils.TypeFaceHelper;

public class SearchRegionsFragment extends Fragment {
	
	@SuppressWarnings("unused")
	private static final String TAG = SearchRegionsFragment.class.getSimpleName();
	
	private LinearLayout layoutContainer;
	
	private RelativeLayout btnBack;
	
	private ArrayList<Region> listRegions;

	private Region regionSelected;
	
	private DAORegion daoRegion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_select, container, false);
		
		btnBack = (RelativeLayout)rootView.findViewById(R.id.btn_back);
		
		layoutContainer = (LinearLayout)rootView.findViewById(R.id.container);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a SearchActivity; starting from its region lets the row with the same
		// id show as ticked.
		regionSelected = ((SearchActivity)getActivity()).regionSelected;
		daoRegion = new DAORegion(getActivity());
		initialiseUI();
	}

	private void initialiseUI() {
		
		((SearchActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// The DAO is opened only around the read and is closed again before any row is built.
		if(daoRegion != null){
			daoRegion.open();
			
			if(listRegions == null)
				listRegions = new ArrayList<Region>();
			
			listRegions = daoRegion.getAllRegions();
			
			daoRegion.close();
		}
		
		// A null or empty result adds no rows, leaving only the back button.
		if(listRegions != null && listRegions.size() > 0){
			for(Region region : listRegions){
				layoutContainer.addView(createItemView(region));
			}
		}
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				
				((SearchActivity)getActivity()).setRegionSelected(regionSelected);

				((SearchActivity)getActivity()).setOrganisateurSelected(null);
				
				fragmentManager.popBackStack();
			}
		});
	}

	private View createItemView(final Region region) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.search_select_single_choice_item, null);
		
		final CheckedTextView checkBox = (CheckedTextView)v.findViewById(R.id.checkbox);
		
		final Region mRegion = region;
		
		if(mRegion.getName() != null){
			checkBox.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
			
			checkBox.setText(mRegion.getName());
			
			checkBox.setPadding(0, 0, 0, Tools.convertDensityToPixel(10, getActivity()));
		}
		
		int padding = Tools.convertDensityToPixel(10, getActivity());
		
		checkBox.setPadding(padding, padding, padding, padding);
		
		// Each box gets its own generated id so the click handler below can tell the clicked box
		// from the others.
		checkBox.setId(Tools.generateViewId());
		
		if(regionSelected != null){			
			// Matching by id means a different Region object for the same region still counts as
			// chosen.
			if(regionSelected.getId() == region.getId()){
				checkBox.setChecked(true);
			}
		}
		
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The new state is the opposite of the current one: clicking a ticked row clears
				// regionSelected to null, and clicking an unticked one makes its region the
				// choice.
				boolean isChecked = false;
				
				if(!checkBox.isChecked()){
					isChecked = true;
				}
				
				if(regionSelected == null){
					regionSelected = new Region();
				}
				
				if(isChecked){
					regionSelected = mRegion;
				}else{
					regionSelected = null;
				}
				
				// Only direct children of the container that are themselves CheckedTextViews and
				// carry a different id are unticked here.
				if(layoutContainer.getChildCount() > 0){
					for(int i = 0; i < layoutContainer.getChildCount(); i++){
						View childView = layoutContainer.getChildAt(i);
						
						if(childView instanceof CheckedTextView){
							if(childView.getId() != checkBox.getId()){
								((CheckedTextView)childView).setChecked(false);
							}
						}
					}
				}
				
				// Set last, after the other rows are cleared, so the clicked box ends in its new
				// state.
				checkBox.setChecked(isChecked);
			}
		});
		
		return v;
	}
}
