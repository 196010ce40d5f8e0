/*
 * Hosts the location search screen, where the action bar spinner picks one of three object types.
 * Each pick rebuilds the filter form in the right-hand drawer and refreshes the list or map
 * fragment in the main container. The filter state lives in public fields of the activity and is
 * changed through the setters. makeJsonFilters turns that state into the JSON that getUrl and
 * getUrlWithoutLimit URL-encode and append to requests for cm_getLocations.php. The list and map
 * fragments are refreshed by resetting their loading flags and calling their callLocation with a
 * fresh LocationInfo, and a receiver for the location library's periodic broadcasts is registered
 * only between onResume and onPause.
 */
package localisation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lordenex.R;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibraryConstants;

import commons.SpinnerObjectTypeAdapter;
import commons.SpinnerObjectTypeItem;

import java.util.ArrayList;

import metiers.Event;
import metiers.Promotion;
import metiers.Theme;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DevelopperUtils;

public class LocalisationActivity extends ActionBarActivity implements ActionBar.OnNavigationListener {

	private String TAG = LocalisationActivity.class.getSimpleName();

	private static final String KEY_REQUEST_LATITUDE = "latitude";
	private static final String KEY_REQUEST_LONGITUDE = "longitude";
	private static final String KEY_REQUEST_FROM = "from";
	private static final String KEY_REQUEST_NUMBER = "number";
	/**
	 * Query-string parameter names for cm_getLocations.php; the whole filter JSON travels as the
	 * single "filtres" parameter.
	 */
	private static final String KEY_REQUEST_PARAMS_FILTRES = "filtres";

    /**
     * Tags used with findFragmentByTag to tell which screen is present; the form lives in
     * R.id.drawer, while the list and map live in R.id.container.
     */
    public static final String TAG_FRAGMENT_LOCALISATION_FORM = "frag_localisation_form";
    public static final String TAG_FRAGMENT_LOCALISATION_LIST = "frag_localisation_list";
    public static final String TAG_FRAGMENT_LOCALISATION_MAP = "frag_localisation_map";

	// Object type
    public static final String KEY_OBJECT_TYPE_EVENT = "event";
    public static final String KEY_OBJECT_TYPE_PROMO = "promo";
    /**
     * onNavigationItemSelected maps spinner positions 0, 1 and 2 to these values in that order, so
     * R.array.search_tabs_items must list the types in the same order.
     */
    public static final String KEY_OBJECT_TYPE_ETABLISSEMENT = "etablissement";

	/**
	 * Joins the selected theme ids into one string; for example, ids 3 and 7 give "3,7".
	 */
	private static final String KEY_SEARCH_SEPARATOR = ",";
	private static final String KEY_SEARCH_FILTRE_THEMES = "themes";
	private static final String KEY_SEARCH_FILTRE_OBJECT_TYPE = "objectType";
	private static final String KEY_SEARCH_FILTRE_DATE_DEBUT = "date_debut";
	private static final String KEY_SEARCH_FILTRE_DATE_FIN = "date_fin";
	/**
	 * Keys of the filter object built by makeJsonFilters.
	 */
	private static final String KEY_SEARCH_FILTRE_RAYON = "rayon";
	
	public static final String KEY_JSON_LATITUDE = "latitude";
	public static final String KEY_JSON_LONGITUDE = "longitude";
	public static final String KEY_JSON_DISTANCE = "distance";

	// Filters
	public ArrayList<Theme> listThemesSelected;
	/**
	 * Stays null until the spinner delivers a selection in 0..2, and onNavigationItemSelected
	 * checks for that before refreshing anything.
	 */
	public String objectType;
	public LocalisationDateItem dateItemSelected;
	public LocalDate dateDebutSelected;
	public LocalDate dateFinSelected;
	public String eventType;
	/**
	 * Always sent as "rayon", so 20 is the value used until setRayonLocalisation changes it.
	 */
	public int rayonLocalisation = 20;

	private Context mContext = this;
	private LocalisationActivity mActivity = this;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private View mDrawerRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localisation);

		initialiseUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registered here and unregistered in onPause, so broadcasts arrive only while the
		// activity is in the foreground; the two calls must stay paired, or unregisterReceiver
		// throws IllegalArgumentException.
		IntentFilter lftIntentFilter = new IntentFilter (LocationLibraryConstants.getLocationChangedPeriodicBroadcastAction());
		registerReceiver(lftBroadcastReceiver,lftIntentFilter);
	}

	/** Prepare the user interface. */
	private void initialiseUI() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerRight = (View) findViewById(R.id.drawer);

		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.transparent, /* nav drawer icon to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				// Returning to list mode brings the object type spinner back once the filter
				// drawer is closed.
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				// Standard mode hides the spinner while the drawer is open.
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// With the home button enabled, a tap on it reaches onOptionsItemSelected as
		// android.R.id.home, which finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
        // Hide the title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        // Spinner for object type
        getSupportActionBar().setNavigationMode(
                ActionBar.NAVIGATION_MODE_LIST);
        
        // Set the list for the spinner
        String[] arrayObjecType = getResources().getStringArray(R.array.search_tabs_items);
        // Builds one SpinnerObjectTypeItem per string in R.array.search_tabs_items; its index is
        // the position that onNavigationItemSelected later receives.
        ArrayList<SpinnerObjectTypeItem> list = new ArrayList<SpinnerObjectTypeItem>();
        for (String objectType : arrayObjecType) {
        	list.add(new SpinnerObjectTypeItem(objectType));
        }
        SpinnerObjectTypeAdapter adapter = new SpinnerObjectTypeAdapter(
                mContext, list);
        // From here on, each spinner selection arrives in onNavigationItemSelected.
        getSupportActionBar().setListNavigationCallbacks(adapter, this);
	}
	
	@Override
	public boolean onNavigationItemSelected(int position, long id) {

		// Position 2 sets no eventType, so the value from an earlier event or promo selection is
		// kept; positions above 2 change nothing at all.
		switch (position) {
			case 0:
				objectType = KEY_OBJECT_TYPE_EVENT;
				eventType = Event.getType();
				break;
				
			case 1:
				objectType = KEY_OBJECT_TYPE_PROMO;
				eventType = Promotion.getType();
				break;
	
			case 2:
				objectType = KEY_OBJECT_TYPE_ETABLISSEMENT;
				break;
	
			default:
				break;
		}
		
		// objectType is null only when no selection in 0..2 has happened yet; otherwise the form
		// is rebuilt for the current type before the visible result fragment is refreshed.
		if (objectType != null) {
			renderRightPanel();
			displayVisibleFragment();
		}
		
		return true;
	}
	
	/**
	 * Refreshes the map only when it is the visible fragment; in every other case, including the
	 * first display, the list path is taken.
	 */
	public void displayVisibleFragment() {
		
		Fragment fragmentList = getSupportFragmentManager()
				.findFragmentByTag(
						LocalisationActivity.TAG_FRAGMENT_LOCALISATION_LIST);
		Fragment fragmentMap = getSupportFragmentManager()
				.findFragmentByTag(
						LocalisationActivity.TAG_FRAGMENT_LOCALISATION_MAP);
		
		if (fragmentList != null && fragmentList.isVisible() && fragmentList instanceof LocalisationListFragment) {
			displayListFragment();
		} else if (fragmentMap != null && fragmentMap.isVisible() && fragmentMap instanceof LocalisationMapFragment) {
			displayMapFragment();
		} else {
			displayListFragment();
		}
	}
	
	public void displayListFragment() {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag(
						LocalisationActivity.TAG_FRAGMENT_LOCALISATION_LIST);
		// An existing, visible list is reloaded in place rather than replaced, and a list that
		// exists but is hidden is left alone; only a missing list is created, and it is added
		// without animation or a back-stack entry.
		if (fragment != null && fragment.isVisible() && fragment instanceof LocalisationListFragment) {
			((LocalisationListFragment) fragment).loadingList = true;
			((LocalisationListFragment) fragment).isFirst = true;
			((LocalisationListFragment) fragment).isLoading = false;
			((LocalisationListFragment) fragment).callLocation(new LocationInfo(mContext));
		} else if (fragment == null) {
			Fragment fr = new LocalisationListFragment();
			displayFragment(fr,
					LocalisationActivity.TAG_FRAGMENT_LOCALISATION_LIST, true);
		}
	}
	
	public void displayMapFragment() {
		Fragment fragmentMap = getSupportFragmentManager()
				.findFragmentByTag(
						LocalisationActivity.TAG_FRAGMENT_LOCALISATION_MAP);
		// Follows the same pattern as displayListFragment, but a new map goes in through the
		// animated replace with a back-stack entry, so Back returns to the previous content.
		if (fragmentMap != null && fragmentMap.isVisible() && fragmentMap instanceof LocalisationMapFragment) {
			((LocalisationMapFragment) fragmentMap).loadingList = true;
			((LocalisationMapFragment) fragmentMap).callLocation(new LocationInfo(mContext));
		} else if (fragmentMap == null) {
			Fragment fr = new LocalisationMapFragment();
			displayFragment(fr,
					LocalisationActivity.TAG_FRAGMENT_LOCALISATION_MAP, false);
		}
	}
	
	/**
	 * When isFirst is set, the fragment is added with no back-stack entry; otherwise the current
	 * content is replaced with slide animations for enter, exit, pop-enter and pop-exit, and the
	 * change is recorded so Back undoes it.
	 */
	public void displayFragment(Fragment fragment, String fragmentTag, boolean isFirst) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isFirst) {
        	fragmentTransaction.add(R.id.container, fragment, fragmentTag);
        } else {
        	fragmentTransaction.setCustomAnimations(
	        		R.anim.enter_from_right, R.anim.exit_to_left,
			        R.anim.enter_from_left, R.anim.exit_to_right
	        	)
	        	.replace(R.id.container, fragment, fragmentTag)
	        	.addToBackStack(null);
        }
        
        fragmentTransaction.commit();
	}
	
	/**
	 * This two-argument form always uses the animated, back-stacked replace.
	 */
	public void displayFragment(Fragment fragment, String fragmentTag) {
		displayFragment(fragment, fragmentTag, false);
	}
	
	/**
	 * Example: latitude 41.9, longitude 8.7, from 0, number 20 gives
	 * cm_getLocations.php?latitude=41.9&longitude=8.7&from=0&number=20&filtres= followed by the
	 * URL-encoded filter JSON.
	 */
	public String getUrl(float latitude, float longitude, int from, int number) {
		String url = DevelopperUtils.getScriptUrl() + "cm_getLocations.php";
		url = url + "?" + KEY_REQUEST_LATITUDE + "=" + String.valueOf(latitude);
		url = url + "&" + KEY_REQUEST_LONGITUDE + "=" + String.valueOf(longitude);
		url = url + "&" + KEY_REQUEST_FROM + "=" + String.valueOf(from);
		url = url + "&" + KEY_REQUEST_NUMBER + "=" + String.valueOf(number);
		url = url + "&" + KEY_REQUEST_PARAMS_FILTRES + "=" + Uri.encode(makeJsonFilters().toString());
		return url;
	}

	/**
	 * Builds the same request as getUrl but without the from and number paging parameters.
	 */
	public String getUrlWithoutLimit(float latitude, float longitude) {
		String url = DevelopperUtils.getScriptUrl() + "cm_getLocations.php";
		url = url + "?" + KEY_REQUEST_LATITUDE + "=" + String.valueOf(latitude);
		url = url + "&" + KEY_REQUEST_LONGITUDE + "=" + String.valueOf(longitude);
		url = url + "&" + KEY_REQUEST_PARAMS_FILTRES + "=" + Uri.encode(makeJsonFilters().toString());
		return url;
	}
	
	public void renderRightPanel() {
		// Filter
		Fragment fragmentForm = getSupportFragmentManager()
				.findFragmentByTag(
						LocalisationActivity.TAG_FRAGMENT_LOCALISATION_FORM);
		// A new form is built each time with the current objectType, so the drawer always matches
		// the selected type; it is added the first time and replaced afterwards, with no
		// back-stack entry.
		Fragment fr = LocalisationFormFragment.newInstance(objectType);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragmentForm == null) {
        	fragmentTransaction.add(R.id.drawer, fr,
					LocalisationActivity.TAG_FRAGMENT_LOCALISATION_FORM);
        } else {
        	fragmentTransaction.replace(R.id.drawer, fr,
					LocalisationActivity.TAG_FRAGMENT_LOCALISATION_FORM);
        }
        
        fragmentTransaction.commit();
	}
	
	/**
	 * Unlike renderRightPanel, this replacement goes on the back stack with slide animations;
	 * while the drawer is open, onBackPressed closes the drawer instead of popping this entry.
	 */
	public void updateViewRightPanel(Fragment fragment, String fragmentTag) {
		getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(
					R.anim.enter_from_right, R.anim.exit_to_left,
					R.anim.enter_from_left, R.anim.exit_to_right)
			.replace(R.id.drawer, fragment,
					fragmentTag).addToBackStack(null).commit();
	}
	
	/**
	 * Opens or closes the filter drawer; the filters menu item calls this.
	 */
	public void manageRightPanel() {
		if (mDrawerLayout.isDrawerOpen(mDrawerRight)) {
			mDrawerLayout.closeDrawer(mDrawerRight);
         } else {
        	 mDrawerLayout.openDrawer(mDrawerRight);
         }
	}
	
	/**
	 * Only the filters that are set get added; for themes with ids 3, null and 7, objectType
	 * "event" and the default radius, the result is
	 * {"themes":"3,7","objectType":"event","rayon":20}.
	 */
	private JSONObject makeJsonFilters() {
		// Make JSONObject for filters
		JSONObject jsonObject = new JSONObject();
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		try {
			// A null or empty list sends no themes key at all.
			if (listThemesSelected != null && listThemesSelected.size() > 0) {
				String labelThemes = "";
				for (int i = 0; i < listThemesSelected.size(); i++) {
					Theme theme = listThemesSelected.get(i);
					// A null theme adds no id, and the separator depends only on the index, so [3,
					// null, 7] still gives "3,7".
					if (theme != null) {
						labelThemes += String.valueOf(theme.getId());
						if (i < listThemesSelected.size() - 1) {
							labelThemes += KEY_SEARCH_SEPARATOR;
						}
					}
				}
				jsonObject.put(KEY_SEARCH_FILTRE_THEMES, labelThemes);
			}
			if (objectType != null) {
				jsonObject.put(KEY_SEARCH_FILTRE_OBJECT_TYPE, objectType);
			}
			if (dateDebutSelected != null) {
				jsonObject.put(KEY_SEARCH_FILTRE_DATE_DEBUT, formatter.print(dateDebutSelected));
			}
			if (dateFinSelected != null) {
				jsonObject.put(KEY_SEARCH_FILTRE_DATE_FIN, formatter.print(dateFinSelected));
			}
			// The radius is always present, so a request carries it even when no other filter is
			// set.
			jsonObject.put(KEY_SEARCH_FILTRE_RAYON, rayonLocalisation);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
		}
		
		return jsonObject;
	}
	
	/**
	 * The setters only store values; the new filters take effect at the next getUrl or
	 * getUrlWithoutLimit call.
	 */
	public void setRayonLocalisation(int rayonLocalisation) {
		this.rayonLocalisation = rayonLocalisation;
	}
	
	public void setListThemesSelected(ArrayList<Theme> listThemesSelected) {
		this.listThemesSelected = listThemesSelected;
	}

	public void setDateFinSelected(LocalDate dateFinSelected) {
		this.dateFinSelected = dateFinSelected;
	}
	
	public void setDateDebutSelected(LocalDate dateDebutSelected) {
		this.dateDebutSelected = dateDebutSelected;
	}
	
	public void setDateItemSelected(LocalisationDateItem dateItemSelected) {
		this.dateItemSelected = dateItemSelected;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_localisation, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, handled or not, returns true, so the event is always reported as consumed.
		switch(item.getItemId())
		{
			case android.R.id.home:
				// Home finishes the activity instead of navigating up.
				finish();
				break;
	
			case R.id.filters:
				// Fait apparaitre/disparaitre le panel latéral contenant les filtres
				manageRightPanel();
				break;
	
			default:
				break;
		}
	
	
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Matches the registerReceiver call in onResume.
		unregisterReceiver(lftBroadcastReceiver);
	}
	
	/**
	 * Broadcast receiver for receiving location change broadcasts from LocationService.
	 */
	private final BroadcastReceiver lftBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "Receive New Location !");
			// Reads the LocationInfo that the broadcast carries as a Serializable extra.
			LocationInfo info = (LocationInfo)intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back first closes an open filter drawer; only when the drawer is closed does it pop the
		// back stack or leave the activity.
		if (mDrawerLayout.isDrawerOpen(mDrawerRight)) {
			mDrawerLayout.closeDrawer(mDrawerRight);
		} else {
			super.onBackPressed();
		}
	}

}
