package com.lordenex;

import adapters.OrganisateurFragmentAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bdd.DAORegion;
import bdd.DAOTheme;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitlePageIndicator.IndicatorStyle;

import java.util.ArrayList;

import metiers.Region;
import metiers.Theme;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Tools;
import utils.TypeFaceHelper;
import utils.TypeFaceHelper.MyTypeFace;

/**
 * Class Fragment qui affiche par thème la liste des organisateurs 
 * regroupés par région
 *
 */
public class OrganisateurFragment extends Fragment {

	private static final String TAG = OrganisateurFragment.class.getSimpleName();
	
	private static final String KEY_JSON_FILTRE_REGION = "region";
	private static final String KEY_JSON_FILTRE_THEMES = "themes";
	private static final String KEY_JSON_SEPARATOR_THEMES = ",";
	
	// Layout bloc header pour le theme
	private LinearLayout blocHeader;	 
	// Titre du theme
	private TextView titreTheme;
	// Icon du theme
	private ImageView iconTheme;
	// View Pager et son Adapter
	private ViewPager mPager;
	private OrganisateurFragmentAdapter mAdapter;
	// ID du theme
	private int idTheme;
	// Base de données
	private DAOTheme themeBDD;
	private DAORegion regionBDD;
	
	// Titre indicator
	private TitlePageIndicator mIndicator;
	
	// Imageloader
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// Liste des regions
	private ArrayList<Region> regions = new ArrayList<Region>();
	
	/**
	 * The theme id goes through the arguments bundle so that it is restored with the fragment.
	 */
	public static OrganisateurFragment newInstance(int idTheme){
    	OrganisateurFragment fragment = new OrganisateurFragment();
        Bundle args = new Bundle();
        args.putInt("id_theme", idTheme);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.org_fragment, container, false);
		
		blocHeader = (LinearLayout) rootView.findViewById(R.id.bloc_header);
		titreTheme = (TextView) rootView.findViewById(R.id.titre_theme);
		iconTheme = (ImageView) rootView.findViewById(R.id.icon_theme);
		mPager = (ViewPager)rootView.findViewById(R.id.pager);
		mIndicator = (TitlePageIndicator)rootView.findViewById(R.id.indicator);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			// An id of 0 is skipped, but idTheme then keeps its default 0, so the lookup below
			// runs with 0 either way.
			if(args.getInt("id_theme") != 0 && args.containsKey("id_theme") )
				idTheme = args.getInt("id_theme");
		}
		
		// On charge le theme depuis la base de données
		themeBDD = new DAOTheme(getActivity());
		// The database is opened only for this lookup and is closed before the theme is used.
		themeBDD.open();
		Theme theme = themeBDD.getThemeById(idTheme);
		themeBDD.close();
		
		// When no theme is found, the header is not made visible. Otherwise theme.getColor() must
		// be a string Color.parseColor accepts, such as "#RRGGBB", or it throws.
		if (theme != null) {
			// On défini le titre du theme
			if (theme.getName() != null) {
				titreTheme.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, getActivity()));
				titreTheme.setText(Tools.ucFirst(theme.getName()));
			}
			// On charge l'icon si il en a une
			if (theme.getIcon() != null && ! theme.getIcon().equals("")) {
				imageLoader.displayImage(theme.getIcon(), iconTheme);
				// On passe l'icon en visible
				iconTheme.setVisibility(View.VISIBLE);
			}
			// On affecte la couleur principal au header
			blocHeader.setBackgroundColor(Color.parseColor(theme.getColor()));
			blocHeader.setVisibility(View.VISIBLE);
		} // fin if theme != null
        
        // On recupere les regions en BDD
        regionBDD = new DAORegion(getActivity());
        regionBDD.open();
        
      // On charge la liste des régions en mémoire
    	if ( regionBDD.getAllRegions() != null) {
    		regions = regionBDD.getAllRegions();
    		// On créé l'adapter si il a été détruit
        	if (mAdapter == null) {
        		// An adapter left from an earlier call is reused, and it keeps the regions and
        		// theme it was built with.
        		mAdapter = new OrganisateurFragmentAdapter(regions, theme, getChildFragmentManager());	
        	}
	 		// On applique l'Adapter à notre Pager
	 		mPager.setAdapter(mAdapter);
	 		 
	 		// The pager gets its adapter before setViewPager, since the indicator takes its titles
	 		// from the pager's adapter.
	 		mIndicator.setFooterIndicatorStyle(IndicatorStyle.Triangle);
	 		
	 		// On applique la vue pager au titre indicator
	 		mIndicator.setViewPager(mPager);
    	}
		
        // The regions are already held in memory, so closing the database here does not affect the
        // pager.
        regionBDD.close();
	}

	/**
	 * Méthode qui retourne un JSONObject contenant les filtres de la page
	 * @return JSONObject
	 */
	public static JSONObject makeJsonFilters(ArrayList<Theme> listThemes, Region region){
		// Builds the filter object, with every value as a string. For example, themes with ids 3
		// and 7 and region 2 give {"themes":"3,7","region":"2"}. A null or empty list omits
		// "themes", a null region omits "region", and both null give {}. Null entries in the list
		// are skipped.
		JSONObject jsonObject = new JSONObject();
		try{
			// Des themes ont été sélectionnés
			if (listThemes != null && listThemes.size() > 0) {
				String labelThemes = "";
				for (int i = 0; i < listThemes.size(); i++){
					Theme theme = listThemes.get(i);
					if (theme != null) {
						labelThemes += String.valueOf(theme.getId());
						if (i < listThemes.size() - 1) {
							labelThemes += KEY_JSON_SEPARATOR_THEMES;
						}
					}
				}
				jsonObject.put(KEY_JSON_FILTRE_THEMES, labelThemes);
			}
			if(region != null){
				jsonObject.put(KEY_JSON_FILTRE_REGION, String.valueOf(region.getId()));
			}
		} catch (JSONException e){
			// The object is returned with whatever was put before the error.
			Log.e(TAG, "JSONException", e);
		}
		
		return jsonObject;
	}
	
}
