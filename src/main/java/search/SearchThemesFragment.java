/*
 * Shows themes from the database as rows with a name, an optional tinted icon and a check box, and
 * lets the user tick any number of them. newInstance stores an event type in the arguments.
 * onActivityCreated reads it back, takes the activity's selected-theme list and calls
 * initialiseUI, which loads the themes filtered by that type and builds a row for each. Ticking or
 * unticking a row edits listThemesSelected, which starts as the same list object the activity
 * holds. The back button passes the list to SearchActivity, clears the organiser choice and pops
 * the back stack.
 */
package search;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bdd.DAOTheme;

import com.lordenex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import metiers.Promotion;
import metiers.Theme;

import utils.Tools;
import utils.TypeFaceHelper;

public class SearchThemesFragment extends Fragment {

	@SuppressWarnings("unused")
	private static final String TAG = SearchThemesFragment.class.getSimpleName();

	private LinearLayout layoutContainer;

	private RelativeLayout btnBack;

	private ArrayList<Theme> listThemes;

	private ArrayList<Theme> listThemesSelected;

	private DAOTheme daoTheme;

	/**
	 * Null when no type was given, which makes initialiseUI load every theme instead of one type.
	 */
	private String eventType;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * The key written here is the same text as Constants.Intent.KEY_EVENT_TYPE and is read back in
	 * onActivityCreated.
	 */
	public static SearchThemesFragment newInstance(String eventType) {
		SearchThemesFragment frag = new SearchThemesFragment();
		Bundle args = new Bundle();
		args.putString("event_type", eventType);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_select, container,
				false);

		btnBack = (RelativeLayout) rootView.findViewById(R.id.btn_back);

		layoutContainer = (LinearLayout) rootView.findViewById(R.id.container);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			if(args.containsKey("event_type")){
				String eType = args.getString("event_type");
				// A missing key or a null value leaves eventType null.
				if(eType != null){
					eventType = eType;
				}
			}
		}
		// Sharing the activity's list object means ticks change that list at once; the back button
		// still passes it on, which matters when it started null and was created here.
		listThemesSelected = ((SearchActivity) getActivity()).listThemesSelected;
		daoTheme = new DAOTheme(getActivity());
		initialiseUI();
	}

	private void initialiseUI() {

		((SearchActivity) getActivity()).getSupportActionBar()
				.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		if (daoTheme != null) {
			daoTheme.open();
			
			if(listThemes == null){
				listThemes = new ArrayList<Theme>();
			}
			
			if(eventType != null){
				// Only a type equal to Promotion.getType() loads the promo themes; every other
				// non-null type loads the event themes.
				String themeType = eventType.equals(Promotion.getType())? "promo" : "event";
				listThemes = daoTheme.getListThemesByType(themeType);
			}else{
				listThemes = daoTheme.getAllThemes();
			}
			
			daoTheme.close();
		}

		if (listThemes != null && listThemes.size() > 0) {
			for (Theme theme : listThemes) {
				layoutContainer.addView(createItemView(theme));
			}
		}

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();

				((SearchActivity) getActivity())
						.setListThemesSelected(listThemesSelected);

				((SearchActivity) getActivity())
						.setOrganisateurSelected(null);

				fragmentManager.popBackStack();
			}
		});
	}

	private View createItemView(final Theme theme) {

		View v = getActivity().getLayoutInflater().inflate(
				R.layout.search_select_theme_item, null);

		TextView tvThemeName = (TextView) v.findViewById(R.id.nom);
		
		final ImageView iconTheme = (ImageView) v.findViewById(R.id.icone);
		
		final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);

		final Theme mTheme = theme;

		if (mTheme.getName() != null) {
			
			tvThemeName.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
			
			tvThemeName.setText(mTheme.getName());

			tvThemeName.setPadding(0, 0, 0,
					Tools.convertDensityToPixel(10, getActivity()));
		}
		
		// Rows with a null or empty icon address keep the image view as inflated.
		if(mTheme.getIcon() != null){
			if(!mTheme.getIcon().equals("")){
				imageLoader.displayImage(mTheme.getIcon(), iconTheme, new SimpleImageLoadingListener(){
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {	
			            // The red tint is applied only once the image has loaded, and it is
			            // multiplied with the image colours. The colour comes from the view, as the
			            // fragment may have left its activity by the time the image arrives.
			            iconTheme.setColorFilter(iconTheme.getResources().getColor(R.color.red),
			                   android.graphics.PorterDuff.Mode.MULTIPLY);
					}
				});
			}
		}

		// Every row's box has the same id, so the box keeps no saved state of its own: a restored
		// state would tick or untick them all.
		checkBox.setSaveEnabled(false);
		// A theme counts as chosen when any selected theme has its id; the loop stops at the first
		// match.
		if (listThemesSelected != null && listThemesSelected.size() > 0) {
			for (Theme mThemeSelected : listThemesSelected) {
				if (theme.getId() == mThemeSelected.getId()) {
					// Ticked before the listener below is set, so restoring the choice does not
					// add the theme to the list a second time.
					checkBox.setChecked(true);
					break;
				}
			}
		}

		// Fires only when the state actually changes, so each tick adds the theme once and each
		// untick removes one matching entry.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (listThemesSelected == null) {
					listThemesSelected = new ArrayList<Theme>();
				}

				if (isChecked) {					
					listThemesSelected.add(mTheme);					
				}else{
					
					if(listThemesSelected != null){						
						if(listThemesSelected.size() > 0){
							// The loop breaks right after remove, so the for-each iterator is
							// never advanced past the change to the list.
							for(Theme mThemeSelected : listThemesSelected){
								if(mTheme.getId() == mThemeSelected.getId()){
									
									listThemesSelected.remove(mThemeSelected);
									
									break;
								}
							}
						}
					}
				}
			}
		});

		// A tap anywhere on the row flips the box, which in turn runs the listener above.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

		return v;
	}
}
