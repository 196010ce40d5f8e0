/*
 * Builds the search filter form for the kind chosen in the host activity: a header sized to the
 * screen, then rows for date, themes, region and organiser. Each row opens a selection screen
 * through the host's displayFragment. The filters are copied from the host's public fields in
 * onActivityCreated, and the update methods then write them into the rows. When an event type is
 * given in the arguments, the date and organiser rows show and the search button opens the event
 * list. Without one, those rows are hidden, and the search opens an organiser list, which first
 * requires a theme list or a region.
 */
package search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenex.EventListFragment;
import com.lordenex.OrganisateurFragment;
import com.lordenex.OrganisateurListFragment;
import com.lordenex.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Locale;

import metiers.Organisateur;
import metiers.Region;
import metiers.Theme;

import org.joda.time.DateTimeComparator;
import org.joda.time.LocalDate;

import utils.Tools;
import utils.TypeFaceHelper;

/**
 * A single onClick serves every button of the form, telling them apart by view id.
 */
public class SearchFormFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = SearchFormFragment.class.getSimpleName();

    private RelativeLayout headerLayout;
    private ImageView headerCouverture;
    private TextView tvHeaderTitle;
    private TextView tvDateTitle;
    private TextView tvThemesTitle;
    private TextView tvRegionsTitle;
    private TextView tvOrganisateursTitle;
    private TextView tvDateDefault;
    private TextView tvThemesDefault;
    private RelativeLayout btnSelectThemes;
    private RelativeLayout btnSelectRegions;
    private RelativeLayout btnSelectOrganisateurs;
    private TextView tvOrganisateursDefault;
    private TextView tvRegionsDefault;
    private RelativeLayout btnSearch;
    /**
     * This block and blocOrganisateur are hidden when there is no event type.
     */
    private LinearLayout blocDate;
    private RelativeLayout btnSelectDate;
    private LinearLayout blocOrganisateur;

	// Permet de savoir si on affiche que les événements ou tous les organisateurs
	private String eventType;

	/**
	 * Both come from the arguments; headerCouvertureResId stays 0 if the "couverture" key is
	 * missing.
	 */
	private String headerTitle;
	private int headerCouvertureResId;

	// Variable de client
	private ArrayList<Theme> listThemesSelected;
	/**
	 * These reference the host's values; a null field means that filter is unset.
	 */
	private Region regionSelected;
	private Organisateur organisateurSelected;
	private LocalDate dateDebutSelected;
	private LocalDate dateFinSelected;

	/**
	 * The keys "event_type", "header_title" and "couverture" must match those read in
	 * onActivityCreated.
	 */
	public static SearchFormFragment newInstance(String eventType, String headerTitle, int headerCouvertureResId){
		SearchFormFragment fragment = new SearchFormFragment();

		Bundle args = new Bundle();
		args.putString("event_type", eventType);
		args.putString("header_title", headerTitle);
		args.putInt("couverture", headerCouvertureResId);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Leaving out "event_type" keeps eventType null, which switches the form to organiser search
	 * with no date or organiser rows.
	 */
	public static SearchFormFragment newInstance(String headerTitle, int headerCouvertureResId){
		SearchFormFragment fragment = new SearchFormFragment();

		Bundle args = new Bundle();
		args.putString("header_title", headerTitle);
		args.putInt("couverture", headerCouvertureResId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_form, container, false);
		
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.header);
		headerCouverture = (ImageView) rootView.findViewById(R.id.header_couverture);
		tvHeaderTitle = (TextView) rootView.findViewById(R.id.header_title);
        tvDateTitle = (TextView) rootView.findViewById(R.id.date_titre);
		tvThemesTitle = (TextView) rootView.findViewById(R.id.themes_titre);
		tvRegionsTitle = (TextView) rootView.findViewById(R.id.regions_titre);
		tvOrganisateursTitle = (TextView) rootView.findViewById(R.id.organisateurs_titre);

        blocDate = (LinearLayout)rootView.findViewById(R.id.bloc_date);
        btnSelectDate = (RelativeLayout)rootView.findViewById(R.id.btn_select_date);
		tvDateDefault = (TextView)rootView.findViewById(R.id.default_date);

		btnSelectThemes = (RelativeLayout)rootView.findViewById(R.id.btn_select_themes);
		tvThemesDefault = (TextView)rootView.findViewById(R.id.default_themes);

		btnSelectRegions = (RelativeLayout) rootView.findViewById(R.id.btn_select_regions);
		tvRegionsDefault = (TextView)rootView.findViewById(R.id.default_regions);

        blocOrganisateur = (LinearLayout) rootView.findViewById(R.id.bloc_organisateur);
		btnSelectOrganisateurs = (RelativeLayout) rootView.findViewById(R.id.btn_select_organisateurs);
		tvOrganisateursDefault = (TextView) rootView.findViewById(R.id.default_organisateur);

		btnSearch = (RelativeLayout) rootView.findViewById(R.id.btn_search);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		if(args != null){
			// eventType stays null if the key is missing or maps to null, which has the same
			// effect as the two-argument newInstance.
			if(args.getString("event_type") != null && args.containsKey("event_type")){
				eventType = args.getString("event_type");
			}

			if(args.containsKey("couverture")){
				headerCouvertureResId = args.getInt("couverture");
			}

			if(args.containsKey("header_title") && args.getString("header_title") != null){
				headerTitle = args.getString("header_title");
			}
		}

		// Données pour les filtres
		listThemesSelected = ((SearchActivity)getActivity()).listThemesSelected;
		// This runs each time the view is rebuilt, including on return from a selection screen. By
		// then the screen has already saved its choice in the host, so the values read here are
		// current.
		regionSelected = ((SearchActivity)getActivity()).regionSelected;
		dateDebutSelected = ((SearchActivity)getActivity()).dateDebutSelected;
		dateFinSelected = ((SearchActivity)getActivity()).dateFinSelected;
		organisateurSelected = ((SearchActivity)getActivity()).organisateurSelected;

		initialiseUI();
	}

	private void initialiseUI(){

		// Affiche le menu de navigation en liste
		((SearchActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// valeurs dynamiques
		headerLayout.getLayoutParams().height = Math.round(Tools.getScreenHeight(getActivity()) * 25 / 100);
		// The line above makes the header a quarter of the screen height, for example 1920 px
		// gives 480 px. The cover image takes that height so it fills the header.
		headerCouverture.getLayoutParams().height = headerLayout.getLayoutParams().height;
        headerCouverture.setImageResource(headerCouvertureResId);

		// With no title in the arguments, the layout's own header text stays.
		if(headerTitle != null){
			tvHeaderTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
			tvHeaderTitle.setText(headerTitle);
		}

        // Gestion de la date si seulement un type d'événement est présent dans les arguments
        if(eventType != null){
            // The date row is only wired when an event type is present; otherwise the else branch
            // hides it.
            tvDateTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));

            tvDateDefault.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
            btnSelectDate.setOnClickListener(this);

        }else{
            blocDate.setVisibility(View.GONE);
        }

		// Thèmes
		tvThemesTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
		tvThemesDefault.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
		// The theme and region rows are active for every search kind.
		btnSelectThemes.setOnClickListener(this);

		// Régions
		tvRegionsTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
		tvRegionsDefault.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
		btnSelectRegions.setOnClickListener(this);

        // Organisateurs (seulement pour recherche d'événements)
        if(eventType != null){
            // The organiser row gets its listener only with an event type, so the
            // btnSelectOrganisateurs branch of onClick can only fire in that case; the same holds
            // for btnSelectDate.
            tvOrganisateursTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
            tvOrganisateursDefault.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
            btnSelectOrganisateurs.setOnClickListener(this);
        }else{
            blocOrganisateur.setVisibility(View.GONE);
        }

		// Bouton rechercher
		btnSearch.setOnClickListener(this);

		// Mise à jour de la date si besoin
		updateDates();

		// MAJ des thèmes selectionnés si besoin
		updateThemes();

		// MAJ Region selectionnée si besoin
		updateRegion();

		// Update l'organisateur selectionné
		updateOrganisateur();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == btnSelectThemes.getId()){
			// eventType is passed on as is, so it is null for organiser search.
			Fragment fragment = SearchThemesFragment.newInstance(eventType);
			((SearchActivity)getActivity()).displayFragment(fragment, SearchActivity.TAG_FRAGMENT_SELECT_THEMES);

		}else if(v.getId() == btnSelectRegions.getId()){
			Fragment fragment = new SearchRegionsFragment();
			((SearchActivity)getActivity()).displayFragment(fragment, SearchActivity.TAG_FRAGMENT_SELECT_REGIONS);

		}else if(v.getId() == btnSelectDate.getId()){
			Fragment fragment = new SearchDateFragment();
			((SearchActivity)getActivity()).displayFragment(fragment, SearchActivity.TAG_FRAGMENT_SELECT_DATE);

		}else if(v.getId() == btnSelectOrganisateurs.getId()){

			// Oblige à sélectionner régions et/ou thèmes
			if(listThemesSelected == null && regionSelected == null){
				// The check only tests for null, so a non-null but empty theme list passes it.
				Crouton.makeText(getActivity(),
						getActivity().getResources().getString(R.string.search_organisateurs_required), Style.ALERT)
						.show();

			}else{
				// Affiche la liste des organisateurs
				Fragment fragment = OrganisateurListFragment.newInstance(
						OrganisateurFragment.makeJsonFilters(listThemesSelected, regionSelected).toString(), true);
				((SearchActivity)getActivity()).displayFragment(fragment, SearchActivity.TAG_FRAGMENT_SELECT_ORGANISATEUR);
			}
		}else if(v.getId() == btnSearch.getId()){

			// The result fragment stays null when the check below fails, so only the alert shows
			// and nothing is pushed.
			Fragment fragment = null;

			// Affiche les résultats pour les événements
			if(eventType != null){
				// Event results use every filter, including the date range and organiser, which
				// may each be null.
				fragment = EventListFragment.newInstance(eventType, 
						EventListFragment.makeSearchFilters(listThemesSelected, regionSelected, dateDebutSelected, dateFinSelected, organisateurSelected).toString());

				// Affiche la liste des organisateurs
			}else{
				// Organiser search has the same requirement as the organiser row. The list is
				// opened with false here and with true from that row.
				if(listThemesSelected == null && regionSelected == null){
					Crouton.makeText(getActivity(),
							getActivity().getResources().getString(R.string.search_organisateurs_required), Style.ALERT)
							.show();

				}else{
					fragment = OrganisateurListFragment.newInstance(
							OrganisateurFragment.makeJsonFilters(listThemesSelected, regionSelected).toString(), false);
				}
			}

			if(fragment != null){
				((SearchActivity)getActivity()).displayFragment(fragment, SearchActivity.TAG_FRAGMENT_SEARCH_RESULT);
			}
		}
	}

	/**
	 * Mets à jour les thèmes selectionnés
	 */
	public void updateThemes(){
		// The names are joined with " / ", with none added after the last. For example, three
		// themes A, B and C give "A / B / C". A null or empty list shows the default text.
		if(listThemesSelected != null && listThemesSelected.size() > 0){
			String themeText = "";
			for(int i=0; i < listThemesSelected.size(); i++){
				Theme theme = listThemesSelected.get(i);
				themeText += theme.getName();

				if(i != (listThemesSelected.size()-1)){
					themeText += " / ";
				}
			}
			tvThemesDefault.setText(themeText);

		}else{
			tvThemesDefault.setText(getActivity().getResources().getString(R.string.search_themes_default));
		}
	}

	/**
	 * Mets à jour la region selectionnée
	 */
	public void updateRegion(){
		if(regionSelected != null){
            // A region with a null or empty name leaves the row's current text unchanged.
            if(regionSelected.getName() != null && !regionSelected.getName().equals("")){
                tvRegionsDefault.setText(regionSelected.getName());
            }

		}else{
			tvRegionsDefault.setText(getActivity().getResources().getString(R.string.search_regions_default));
		}
	}

	/**
	 * Mets à jour les dates selectionnées
	 */
	public void updateDates(){
		// Both dates must be set; if only one is set, the default text shows.
		if(dateDebutSelected != null && dateFinSelected != null){

			// The date-only comparator ignores the time of day, so attaching the current time to
			// both dates cannot make equal days differ.
			DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
			int resultCompare = comparator.compare(dateDebutSelected.toDateTimeAtCurrentTime(), dateFinSelected.toDateTimeAtCurrentTime());
			String dateLabel = null;

			// Si dates égales -> Une seule date
			if(resultCompare == 0){
				// Equal dates, such as the single-day choices of the date screen, give one day
				// number and a French month name; otherwise the four values go into
				// search_date_double.
				dateLabel = String.format(getActivity().getResources().getString(R.string.search_date_unique), 
						String.valueOf(dateDebutSelected.getDayOfMonth()), dateDebutSelected.monthOfYear().getAsText(Locale.FRENCH));

				// Sinon -> Une date de début et de fin
			}else{

				dateLabel = String.format(getActivity().getResources().getString(R.string.search_date_double),
						String.valueOf(dateDebutSelected.getDayOfMonth()),
						dateDebutSelected.monthOfYear().getAsText(Locale.FRENCH),
						String.valueOf(dateFinSelected.getDayOfMonth()),
						dateFinSelected.monthOfYear().getAsText(Locale.FRENCH)
						);
			}

			if(dateLabel != null){
				tvDateDefault.setText(dateLabel);
			}

			// si aucune date
		}else{
			tvDateDefault.setText(getActivity().getResources().getString(R.string.search_date_default));
		}
	}

	/**
	 * Mets à jour l'organisateur selectionné
	 */
	public void updateOrganisateur(){
		if(organisateurSelected != null){
			// An organiser with a null name leaves the row's current text as is.
			if(organisateurSelected.getName() != null){
				tvOrganisateursDefault.setText(organisateurSelected.getName());
			}

		}else{
			tvOrganisateursDefault.setText(getActivity().getResources().getString(R.string.search_organisateurs_default));
		}
	}

    @Override
    public void onDestroy() {
        // The alerts shown by this form are tied to the activity, so they are cleared here so they
        // do not outlive the form.
        Crouton.clearCroutonsForActivity(getActivity());
        super.onDestroy();
    }
}
