/*
 * Hosts the search screen, where an action-bar list spinner picks one of three search kinds and
 * each pick replaces the container with a filter form built for that kind. Filter screens opened
 * from the form go through displayFragment, which adds them to the back stack so a pop returns to
 * the form. Chosen filters live in the public fields below and are shared by every fragment of the
 * screen. A selection screen writes them through the setters before popping back, and the form
 * copies them when its view is built, so the setters must run before the pop.
 */
package search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.lordenex.R;

import commons.SpinnerObjectTypeAdapter;
import commons.SpinnerObjectTypeItem;

import java.util.ArrayList;

import metiers.Event;
import metiers.Organisateur;
import metiers.Promotion;
import metiers.Region;
import metiers.Theme;

import org.joda.time.LocalDate;

/**
 * Implementing OnNavigationListener lets the spinner's selections arrive in
 * onNavigationItemSelected.
 */
public class SearchActivity extends ActionBarActivity implements ActionBar.OnNavigationListener {

	// TAGS pour les fragments
    public static final String TAG_FRAGMENT_SEARCH_EVENT = "frag_search_event";
    public static final String TAG_FRAGMENT_SEARCH_PROMO = "frag_search_promo";
    public static final String TAG_FRAGMENT_SEARCH_ETABLISSEMNT = "frag_search_etablissements";
    /**
     * The form uses this one tag for both the event result list and the organiser result list.
     */
    public static final String TAG_FRAGMENT_SEARCH_RESULT = "frag_search_events";
    public static final String TAG_FRAGMENT_SELECT_ORGANISATEUR = "frag_select_organisateur";
	public static final String TAG_FRAGMENT_SELECT_DATE = "frag_select_date";
	// TAG liste des régions
	public static final String TAG_FRAGMENT_SELECT_REGIONS = "frag_select_regions";
	// TAG pour la liste des themes
	public static final String TAG_FRAGMENT_SELECT_THEMES = "frag_select_themes";

    /**
     * Both fields hold this activity itself; mContext is what the spinner adapter receives.
     */
    private Context mContext = this;
	private Activity mActivity = this;

	/**
	 * These three are set together in onNavigationItemSelected and read in displayMainFragment to
	 * build the form.
	 */
	private String headerTitle;
	private int headerCouvertureResId;
	private SearchType searchType;

	// Filtres sélectionnés par le client
	public ArrayList<Theme> listThemesSelected;
	/**
	 * Null in any of these fields means no filter of that kind is chosen. Switching the spinner
	 * does not reset them, so values carry over into the next search kind's form.
	 */
	public Region regionSelected;
	public Organisateur organisateurSelected;
	public LocalDate dateDebutSelected;
	public LocalDate dateFinSelected;
	/**
	 * Kept so the date list can re-check the option picked before; the form itself reads only the
	 * two dates.
	 */
	public SearchDateItem dateItemSelected;

    public enum SearchType{
        EVENT,
        PROMOTION,
        ETABLISSEMENT
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		initialiseUI();
	}

	private void initialiseUI(){

		// Up shows on the home icon, and the title is hidden because the list spinner takes its
		// place in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// One spinner item is made per entry of search_tabs_items, so the order of that array must
		// match positions 0, 1 and 2 in onNavigationItemSelected.
		String[] arrayObjecType = getResources().getStringArray(R.array.search_tabs_items);

		ArrayList<SpinnerObjectTypeItem> listSpinnerItems = new ArrayList<SpinnerObjectTypeItem>();
		for(String objectType : arrayObjecType){
			SpinnerObjectTypeItem item = new SpinnerObjectTypeItem(objectType);
			listSpinnerItems.add(item);
		}
		SpinnerObjectTypeAdapter adapter = new SpinnerObjectTypeAdapter(mContext, listSpinnerItems);
		getSupportActionBar().setListNavigationCallbacks(adapter, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the whole activity rather than popping a filter screen. Every item, known
		// or not, is reported as handled.
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;

			default:
				break;
		}

		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		// A position other than 0 to 2 leaves searchType as it was, which is null on first use,
		// hence the check before displaying.
		switch(position){
			case 0:
				this.searchType = SearchType.EVENT;
				headerTitle = getResources().getString(R.string.search_events_title);
				headerCouvertureResId = R.drawable.search_header_event;
				break;

			case 1:
				this.searchType = SearchType.PROMOTION;
				headerTitle = getResources().getString(R.string.search_promos_title);
				headerCouvertureResId = R.drawable.search_header_promo;
				break;

			case 2:
				this.searchType = SearchType.ETABLISSEMENT;
				headerTitle = getResources().getString(R.string.search_etablissement_title);
				headerCouvertureResId = R.drawable.search_header_etablissement;
				break;

		}

		if(this.searchType != null){
			displayMainFragment();
		}

		return true;
	}

    /**
     * The form is not added to the back stack, so picking another search kind swaps it in place
     * instead of stacking forms.
     */
    private void displayMainFragment(){
        Fragment fragment = null;
        String tag = null;

        switch(this.searchType){

            // Affiche le fragment des filtres et le type d'évènements
            case EVENT:
                fragment = SearchFormFragment.newInstance(Event.getType(), headerTitle, headerCouvertureResId);
                tag = TAG_FRAGMENT_SEARCH_EVENT;
                break;

            // Affiche le fragment des filtres et le type de promotions
            case PROMOTION:
                fragment = SearchFormFragment.newInstance(Promotion.getType(), headerTitle, headerCouvertureResId);
                tag = TAG_FRAGMENT_SEARCH_PROMO;
                break;

            // Affiche le fragment des filtres pour les établissements
            case ETABLISSEMENT:
                // The overload without a type leaves the form's eventType null, which hides its
                // date and organiser rows and makes it search organisers.
                fragment = SearchFormFragment.newInstance(headerTitle, headerCouvertureResId);
                tag = TAG_FRAGMENT_SEARCH_ETABLISSEMNT;
                break;
        }

        // The fragment stays null only when searchType matches no case.
        if(fragment != null){
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.container, fragment, tag)
                    .commit();
        }
    }

	/**
	 * Fonction générique d'affichage d'un fragment
	 * @param fragment
	 * @param fragmentTag
	 */
	public void displayFragment(Fragment fragment, String fragmentTag){
            // Adding to the back stack with no name lets a selection screen return to the form
            // with a plain popBackStack. The last two animations play on that pop, reversing the
            // first two.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.container, fragment, fragmentTag)
                    .addToBackStack(null)
                    .commit();
	}

	/**
	 * Each setter overwrites the shared value as is; passing null clears that filter.
	 */
	public void setListThemesSelected(ArrayList<Theme> listThemesSelected){
		this.listThemesSelected = listThemesSelected;
	}

	public void setRegionSelected(Region regionSelected){
		this.regionSelected = regionSelected;
	}

	public void setDateDebutSelected(LocalDate dateDebutSelected){
		this.dateDebutSelected = dateDebutSelected;
	}

	public void setDateFinSelected(LocalDate dateFinSelected){
		this.dateFinSelected = dateFinSelected;
	}

	public void setDateItemSelected(SearchDateItem dateItemSelected){
		this.dateItemSelected = dateItemSelected;
	}

	public void setOrganisateurSelected(Organisateur organisateur){
		this.organisateurSelected = organisateur;
	}
}
