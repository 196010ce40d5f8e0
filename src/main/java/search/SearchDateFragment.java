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

import com.lordenex.R;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import utils.Tools;
import utils.TypeFaceHelper;

/**
 * Edits a local copy of the dates and the chosen item. The activity only receives them in
 * btnBack's click handler.
 */
public class SearchDateFragment extends Fragment{

    private static final String TAG = SearchDateFragment.class.getSimpleName();

	private RelativeLayout btnBack;
	private LinearLayout layoutContainer;

	// Dates et item de date sélectionnés
	private LocalDate dateDebutSelected;
	private LocalDate dateFinSelected;
	private SearchDateItem dateItemSelected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_select, container, false);

		// récupère les composants du layout
		btnBack = (RelativeLayout)rootView.findViewById(R.id.btn_back);
		layoutContainer = (LinearLayout)rootView.findViewById(R.id.container);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Récupère les dates + item selectionné depuis le précédent formulaire
		dateDebutSelected = ((SearchActivity)getActivity()).dateDebutSelected;
		dateFinSelected = ((SearchActivity)getActivity()).dateFinSelected;
		dateItemSelected = ((SearchActivity)getActivity()).dateItemSelected;

		initialiseUI();
	}

	private void initialiseUI(){

		// Masque le menu de navigation
		((SearchActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		String[] dateItems = getActivity().getResources().getStringArray(R.array.search_date_items);
		if(dateItems != null && dateItems.length > 0){
			for(int i=0; i < dateItems.length; i++){
				// Ids are 1-based to match the cases in createDates, so the array order must
				// follow those cases. An item beyond 5 is recorded as selected but leaves the
				// dates unchanged.
				int idItem = i+1;
				String labelItem = dateItems[i];
				SearchDateItem dateItem = new SearchDateItem(idItem, labelItem);
				View itemView = createItemView(dateItem);
				layoutContainer.addView(itemView);
			}
		}

		// Gère l'action du bouton back
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

				// Sauvegarde les dates selectionnées par le client
				((SearchActivity)getActivity()).setDateDebutSelected(dateDebutSelected);
				((SearchActivity)getActivity()).setDateFinSelected(dateFinSelected);
				((SearchActivity)getActivity()).setDateItemSelected(dateItemSelected);

				// Retourne à la liste des filtres
				fragmentManager.popBackStack();
			}
		});
	}

	/**
	 * Création d'un Checkbox pour l'item de Date : View + action click
	 * View :  r.layout.search_select_single_choice_item
	 * @param tempoDateItem
	 * @return
	 */
	private View createItemView(final SearchDateItem tempoDateItem){

		// réference layout checkbox temporaire
		View v = getActivity().getLayoutInflater().inflate(R.layout.search_select_single_choice_item, null);

		// Génère le Checkbox + update UI
		final CheckedTextView checkBox = (CheckedTextView)v.findViewById(R.id.checkbox);
		if(tempoDateItem != null){
			checkBox.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, getActivity()));
			checkBox.setText(tempoDateItem.getLabel());
			checkBox.setPadding(0, 0, 0, Tools.convertDensityToPixel(10, getActivity()));
		}

		int padding = Tools.convertDensityToPixel(10, getActivity());
		checkBox.setPadding(padding, padding, padding, padding);

		// Ajout de l'identifiant sur le layout pour sélection unique
		checkBox.setId(Tools.generateViewId());

		// sélection mémorisée item UN parmis la liste
		if(dateItemSelected != null && tempoDateItem != null && dateItemSelected.getId()== tempoDateItem.getId()){
			checkBox.setChecked(true);
		}

		// Action
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// CheckedTextView does not toggle itself on click, so the new state is the inverse
				// of the current one.
				boolean isChecked = false;
				if(!checkBox.isChecked()){
					isChecked = true;
				}else{
					isChecked = false;
				}

				// Créations des dates en fonction de l'item de date
				if(isChecked){
					createDates(tempoDateItem);

				}else{
					// Raz des dates
					dateDebutSelected = dateFinSelected = null;
					dateItemSelected = null;
				}

				// SELECTION UN PARMI LA LISTE
				if(layoutContainer.getChildCount() > 0){
					for(int i=0; i < layoutContainer.getChildCount(); i++){
						View childView = layoutContainer.getChildAt(i);

						// raz toutes les autres items
						if(childView instanceof CheckedTextView && childView.getId() != checkBox.getId()){
							CheckedTextView tempoCb = (CheckedTextView)childView;
							tempoCb.setChecked(false);
						}
					}
				}

				checkBox.setChecked(isChecked);
			}
		});

		return v;
	}

	/**
	 * Création des dates début et fin en fonction de l'item de date selectionné
	 * @param dateItem
	 */
	private void createDates(SearchDateItem dateItem){
		// Uses the device's default time zone.
		LocalDate today = LocalDate.now();

		// Sauvegarde l'item de date selectionné (choix tempo)
		dateItemSelected = dateItem;

		switch(dateItem.getId()){

			// Aujourd'hui
			case 1:
				dateFinSelected = today;
				dateDebutSelected = today;
				break;

			// Demain
			case 2:
				today = today.plusDays(1);
				dateDebutSelected = dateFinSelected = today;
				break;

			// Ce week-end : Samedi et dimanche de la semaine courante
			case 3:
				// withDayOfWeek stays inside the current Monday-to-Sunday week. If today is
				// Sunday, the start is the day before, and the range never moves to the following
				// week.
				dateDebutSelected = today.withDayOfWeek(DateTimeConstants.SATURDAY);
				dateFinSelected = today.withDayOfWeek(DateTimeConstants.SUNDAY);
				break;

			// Cette semaine : Lundi -> Dimanche de la semaine courante
			case 4:
				dateDebutSelected = today.withDayOfWeek(DateTimeConstants.MONDAY);
				dateFinSelected = today.withDayOfWeek(DateTimeConstants.SUNDAY);
				break;

			// Ce mois ci : 1 du mois à 28,29,30 ou 31 du mois
			case 5:
				// The end is the month's last day: 28 or 29 in February, otherwise 30 or 31.
				dateDebutSelected = today.dayOfMonth().withMinimumValue();
				dateFinSelected = today.dayOfMonth().withMaximumValue();
				break;
		}
	}
}
