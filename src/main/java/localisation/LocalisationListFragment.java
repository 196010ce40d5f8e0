/*
 * Lists places near the user under a small, fixed map of their position, loading the rows page by
 * page from a server through Volley. onResume passes the current location to callLocation. While
 * loadingList is true and a fix exists, callLocation centres the map, clears both lists and
 * requests the first page. Scrolling near the end requests the next page while isLoading is true.
 * populateList turns each JSON answer into Event, Promotion or Organisateur objects appended to
 * listObjects, with the matching distance in listDistances; the adapter shares both lists.
 * Requests carry this fragment as their tag, so onStop and a new location can cancel them.
 */
package localisation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lordenex.CustomApplication;
import com.lordenex.EventFicheActivity;
import com.lordenex.OrganisateurFicheActivity;
import com.lordenex.OrganisateurListFragment;
import com.lordenex.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import metiers.Event;
import metiers.Organisateur;
import metiers.Promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.EndlessScrollListener;
import utils.Tools;

public class LocalisationListFragment extends ListFragment {

	private static final String TAG = LocalisationListFragment.class.getSimpleName();

	/**
	 * Gate for callLocation. It is true until a location has been used, and after that
	 * callLocation ignores new locations unless this is set back to true.
	 */
	public boolean loadingList = true;
	/**
	 * True until the first extra page is requested. The "none found" message appears only while it
	 * is still true.
	 */
	public boolean isFirst = true;
	/**
	 * Set by each answer. It is true only when a full page of 10 rows came back, so more may
	 * exist, and the scroll listener loads more only while it is true.
	 */
	public boolean isLoading = false;

	private float latitude, longitude;
	private int rayonLocalisation;
	private RequestQueue mRequestQueue;
	private JsonObjectRequest request;
	private LocalisationListAdapter mAdapter = null;
	private ArrayList<Object> listObjects = new ArrayList<Object>();
	private ArrayList<Float> listDistances = new ArrayList<Float>();
	/**
	 * Offset of the next page sent to the server: 0, then 10, 20 and so on.
	 */
	private int from = 0;
	private int nbArticles = 10;

	private View footerView;
	private View headerView;

	private RelativeLayout btnViewMap;

	private MapView mapView;
	private GoogleMap googleMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.localisation_list, container, false);
		// The footer shows a loading row and is removed once no further page is expected.
		footerView = inflater.inflate(R.layout.layout_loading, null);
		headerView = inflater.inflate(R.layout.localisation_list_header, null);

		btnViewMap = (RelativeLayout) headerView.findViewById(R.id.btn_view_map);
		mapView = (MapView) headerView.findViewById(R.id.map);
		// MapView needs the host lifecycle forwarded to it: onCreate here, then onResume,
		// onPause, onDestroy and onLowMemory below.
		mapView.onCreate(savedInstanceState);

		// Initialising the maps API before the descriptor and camera factories are used in
		// callLocation.
		MapsInitializer.initialize(getActivity());
		// getMap can return null, which is why callLocation checks googleMap before drawing.
		googleMap = mapView.getMap();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialiseUI();
		CustomApplication customApp = ((CustomApplication) getActivity().getApplication());
		mRequestQueue = customApp.getVolleyRequestQueue();
		// A view rebuilt on the way back from the map keeps the rows, so it keeps their offset too.
		if (listObjects.isEmpty()) {
			from = 0;
		}
		// The existing adapter is reused when the view is rebuilt, so it keeps pointing at the
		// same two lists.
		mAdapter = mAdapter == null ? new LocalisationListAdapter(getActivity(), getActivity(), listObjects, listDistances) : mAdapter;
		// The header is added as not selectable. Because it takes position 0, onListItemClick
		// reads items through l.getAdapter(), the header-aware wrapper, rather than mAdapter.
		getListView().addHeaderView(headerView, null, false);
		getListView().addFooterView(footerView);
		// onLoadMore advances the offset by one page and requests it, but only when the last
		// answer said more rows may exist.
		getListView().setOnScrollListener(new EndlessScrollListener() {
			public void onLoadMore(int page, int totalItemsCount) {
				if (isLoading) {
					isFirst = false;
					from = from + nbArticles;
					getListFromRequest();
				}
			}
		});
		// The adapter is set after the header and footer are added, the order ListView requires
		// for header views on older Android versions.
		setListAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Header and footer positions give null here, so the null check skips taps on them.
		Object object = l.getAdapter().getItem(position);
		if (object != null) {
			if (object instanceof Event) {
				String event_type;
				if (object instanceof Promotion) {
					event_type = Promotion.getType();
				} else {
					event_type = Event.getType();
				}
				Event event = (Event) object;
				Intent ficheIntent = new Intent(getActivity(), EventFicheActivity.class);
				ficheIntent.putExtra("event_type", event_type);
				ficheIntent.putExtra("eid", event.getId());
				ficheIntent.putExtra("couverture", event.getCouverture());
				startActivity(ficheIntent);
			} else if (object instanceof Organisateur) {
				Organisateur organisateur = (Organisateur) object;
				Intent ficheIntent = new Intent(getActivity(), OrganisateurFicheActivity.class);
				ficheIntent.putExtra("id_organisateur", organisateur.getId());
				ficheIntent.putExtra("couverture", organisateur.getCouverture());
				startActivity(ficheIntent);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// A page request cancelled by onStop before its answer is sent again.
		if (request != null && request.isCanceled()) {
			getListFromRequest();
		}
		// A new LocationInfo carries the latest location data the library holds. Once a location
		// has been used, callLocation ignores it.
		callLocation(new LocationInfo(getActivity()));
	}

	@Override
	public void onPause() {
		// The map is paused before the fragment itself, the reverse of the order in onResume.
		mapView.onPause();
		super.onPause();
	}

	private void initialiseUI() {
		getActivity().supportInvalidateOptionsMenu();
		// 1 = list navigation mode
		((LocalisationActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// The header map takes 30% of the screen height. For example, 1920 * 30 / 100 gives 576.
		mapView.getLayoutParams().height = Math.round(Tools.getScreenHeight(getActivity()) * 30 / 100);
		btnViewMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap builds a new map fragment, which the activity displays under the tag
				// "frag_localisation_map".
				Fragment fragment = new LocalisationMapFragment();
				((LocalisationActivity) getActivity()).displayFragment(fragment, "frag_localisation_map");
			}
		});
	}

	/**
	 * Centers the map on the user location and reloads the list
	 *
	 * @param locationInfo - Information about user location
	 */
	public void callLocation(LocationInfo locationInfo) {
		if (locationInfo != null && loadingList) {
			// Without a fix, an update is forced and loadingList stays true, so a later call, such
			// as from the next onResume, can retry.
			if (locationInfo.anyLocationDataReceived()) {
				loadingList = false;
				latitude = locationInfo.lastLat;
				longitude = locationInfo.lastLong;

				Log.e(TAG, "Lat = " + latitude);
				Log.e(TAG, "Lgt = " + longitude);

				if (googleMap != null) {
					LatLng currentLatLgt = new LatLng(latitude, longitude);
					// Clearing first removes any previous position marker, so only one is shown.
					googleMap.clear();
					googleMap.addMarker(new MarkerOptions().position(currentLatLgt).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLgt, 12));
					googleMap.getUiSettings().setZoomControlsEnabled(false);
					// Gestures and zoom controls are off, so the header map is a fixed preview.
					// The header button opens the full map.
					googleMap.getUiSettings().setAllGesturesEnabled(false);
				}
				if (listDistances.size() > 0) {
					listDistances.clear();
				}
				if (listObjects.size() > 0) {
					listObjects.clear();
					if (mAdapter != null) {
						// The adapter is notified right after clearing, so the list never holds
						// positions for rows that are gone while the new page loads.
						mAdapter.notifyDataSetChanged();
					}
				}
				// A new location starts again from the first page.
				from = 0;
				// An answer still due for the former position or filters would add its rows to the
				// new ones, so it is dropped.
				mRequestQueue.cancelAll(this);
				getListFromRequest();
			} else {
				// Get new location
				LocationLibrary.forceLocationUpdate(getActivity());
			}
		}
	}

	private void getListFromRequest() {
		// The activity builds the URL from the current position, the page offset and the page
		// size.
		String url = ((LocalisationActivity) getActivity()).getUrl(latitude, longitude, from, nbArticles);
		Log.e(TAG, "url = " + url);
		request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				Log.e(TAG, "reponse = " + jsonObj.toString());
				try {
					// An answer lacking either key is ignored. isLoading and the footer keep their
					// previous state.
					if (!jsonObj.has("count") || !jsonObj.has("data")) {
						return;
					}
					int count = jsonObj.getInt("count");
					boolean first = isFirst;
					if (count > 0) {
						JSONArray jArrayObjects = jsonObj.getJSONArray("data");
						populateList(jArrayObjects);

						// Fewer than 10 rows marks the last page. For example, 7 rows stop further
						// loading and remove the footer. The value matches nbArticles.
						if (jArrayObjects.length() < 10) {
							isLoading = false;
							getListView().removeFooterView(footerView);
						} else {
							isLoading = true;
						}
					} else {
						// A count of 0 ends paging. The "none found" message appears only when
						// this was the first page.
						isLoading = false;
						if (isFirst) {
							Crouton.showText(getActivity(), getActivity().getResources().getString(R.string.localisation_none), Style.INFO);
						}
						getListView().removeFooterView(footerView);
					}
					// Rows were appended to the shared lists, so the adapter must be told to
					// redraw.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Log.e(TAG, "JSONException", e);
					// A malformed field in any row stops parsing there. Rows already appended stay
					// in the lists.
					Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.error_data), Style.ALERT).show();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "VolleyError", error);
				Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.error_network), Style.ALERT).show();
			}
		});

		// The tag lets cancelAll(this) in onStop and callLocation find this request.
		request.setTag(this);
		mRequestQueue.add(request);
	}

	private void populateList(JSONArray jsonArrayObjects) throws JSONException {
		// The activity decides what kind of objects the server returns. Null defaults to events.
		String objectType = ((LocalisationActivity) getActivity()).objectType;
		if (objectType == null) {
			objectType = "event";
		}
		for (int i = 0; i < jsonArrayObjects.length(); i++) {
			JSONObject o = jsonArrayObjects.getJSONObject(i);
			// "promo" builds Promotion objects filled through the same Event setters.
			if (objectType.equals("event") || objectType.equals("promo")) {
				Event event = new Event();
				if (objectType.equals("promo")) {
					event = new Promotion();
				}
				event.setId(o.getInt("id"));
				event.setTitre(o.getString("titre"));
				event.setMiniature(o.getString("miniature"));
				event.setCouverture(o.getString("couverture"));
				event.setDateDebut(o.getString("date_debut"));
				event.setDateFin(o.getString("date_fin"));
				event.setOrganisateurName(o.getString("organisateur"));
				listObjects.add(event);
			} else if (objectType.equals("etablissement")) {
				Organisateur org = new Organisateur();
				org.setId(o.getInt(OrganisateurListFragment.KEY_JSON_ID_ORG));
				org.setName(o.getString(OrganisateurListFragment.KEY_JSON_NOM_ORG));
				org.setDescription(o.getString(OrganisateurListFragment.KEY_JSON_DESC_ORG));
				org.setVille(o.getString(OrganisateurListFragment.KEY_JSON_VILLE));
				org.setLogo(o.getString(OrganisateurListFragment.KEY_JSON_LOGO_ORG));
				org.setCouverture(o.getString(OrganisateurListFragment.KEY_JSON_COUVERTURE_ORG));
				listObjects.add(org);
			}
			// The distance arrives as a string and is parsed: "3.2" gives 3.2f, and a missing key
			// gives 0.
			float distance = 0.0f;
			if (o.has("distance")) {
				distance = Float.parseFloat(o.getString("distance"));
			}
			// One distance is added per JSON row, so for events and establishments its index
			// matches the object added just before.
			listDistances.add(distance);
		}
	}

	@Override
	public void onStop() {
		// Pending requests tagged with this fragment are cancelled so no response arrives after
		// the fragment stops. onResume sends a cancelled one again.
		mRequestQueue.cancelAll(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending on-screen messages for the activity are cleared so none outlive this fragment.
		Crouton.clearCroutonsForActivity(getActivity());
		// Last step of forwarding the lifecycle to the map view.
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low memory is passed on so the map view can release what it caches.
		mapView.onLowMemory();
	}

}
