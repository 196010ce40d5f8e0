/*
 * Shows a paged list of events fetched as JSON from a server script, either for one day or for a
 * set of search filters, and opens an event's detail screen when a row is tapped. The factory
 * methods store the type and either a date or a filters string in the arguments. onActivityCreated
 * reads these into mode and modeValeur, wires an endless-scroll listener and asks for the first
 * page. Each response appends parsed events to list, which the adapter displays, while from,
 * isFirst and isLoading carry the paging state between requests. onStop cancels the requests
 * tagged with this fragment, and onStart sends the last one again if it was cancelled.
 */
package com.lordenex;

import adapters.EventListAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Locale;

import metiers.Event;
import metiers.Organisateur;
import metiers.Promotion;
import metiers.Region;
import metiers.Theme;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.SearchActivity;

import utils.DevelopperUtils;
import utils.EndlessScrollListener;

public class EventListFragment extends ListFragment{

	private static final String TAG = EventListFragment.class.getSimpleName();
	
	private CustomApplication customApplication;
	
	/**
	 * JSON keys read by populateList from each element of the response's "data" array.
	 */
	public static final String KEY_JSON_EVENT_ID = "id";
	public static final String KEY_JSON_TITRE = "titre";
	public static final String KEY_JSON_MINIATURE = "miniature";
	public static final String KEY_JSON_COUVERTURE = "couverture";
	public static final String KEY_JSON_DATE_DEBUT = "date_debut";
	public static final String KEY_JSON_DATE_FIN = "date_fin";
	public static final String KEY_JSON_ORGANISATEUR_NAME = "organisateur";
	public static final String KEY_JSON_IN_PROGRESS = "in_progress";
	
	/**
	 * Values sent as the mode parameter; onActivityCreated picks one depending on whether the
	 * arguments hold a date or a filters string.
	 */
	private static final String KEY_MODE_DATE = "date";
	private static final String KEY_MODE_SEARCH = "search";
	
	//parametres de requete
	private static final String KEY_REQUEST_PARAM_MODE = "mode";
	private static final String KEY_REQUEST_PARAM_MODE_VALEUR = "modeValeur";
	private static final String KEY_REQUEST_PARAM_EVENT_TYPE = "eventType";
	private static final String KEY_REQUEST_PARAM_FROM = "from";
	private static final String KEY_REQUEST_PARAM_NUMBER = "number";
	
	//constantes pour la recherche
	private static final String KEY_SEARCH_SEPARATOR = ",";
	
	/**
	 * Keys of the object built by makeSearchFilters; each key is present only when its criterion
	 * was given.
	 */
	private static final String KEY_SEARCH_FILTRE_THEMES = "themes";
	private static final String KEY_SEARCH_FILTRE_REGION = "region";
	private static final String KEY_SEARCH_FILTRE_DATE_DEBUT = "date_debut";
	private static final String KEY_SEARCH_FILTRE_DATE_FIN = "date_fin";
	private static final String KEY_SEARCH_FILTRE_ORGANISATEUR = "organisateur";
	
	//common
	private String eventType;
	private String mode;
	private String modeValeur;

	/**
	 * Offset sent as the from parameter; each scroll-triggered load raises it by nbArticles, so
	 * with 10 per page the requests ask for 0, 10, 20 and so on.
	 */
	private int from = 0;
	private int nbArticles = 10;
	/**
	 * isLoading is set true only after a full page arrives, and the scroll listener loads more
	 * only while it is true, so it means that more pages may exist. isFirst marks a response to
	 * the first page: it clears list before adding, and it decides whether an empty result shows
	 * the no-data layout.
	 */
	private boolean isLoading = false;
	private boolean isFirst = true;
	
	private RequestQueue mRequestQueue;
	// Dernière requête envoyée, pour la relancer si onStop l'a annulée
	private JsonObjectRequest request;

	/**
	 * Backing list shared with the adapter; onListItemClick reads it by row position, so its order
	 * must match the displayed rows.
	 */
	private ArrayList<Event> list = new ArrayList<Event>();

	private EventListAdapter adapter;

	/**
	 * Loading footer shown under the rows while more pages may come; it is removed once a short or
	 * empty page arrives.
	 */
	private View footerView;
	
	private LinearLayout layoutContainer;
	
	/**
	 * Inflated without a parent and added to layoutContainer only when the first page comes back
	 * empty.
	 */
	private RelativeLayout layoutNoData;
	
	/**
	 * Date mode: the date is stored under "date" in yyyy-MM-dd form, which is the value later sent
	 * as modeValeur.
	 */
	public static EventListFragment newInstance(String eventType, LocalDate date){
		
		EventListFragment fragment = new EventListFragment();

		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd").withLocale( Locale.FRANCE );
		
		Bundle args = new Bundle();
		args.putString("event_type", eventType);
		args.putString("date", formatter.print(date));
		
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Search mode: the filters string is stored under "filters"; onActivityCreated checks "date"
	 * before "filters", so only one mode applies.
	 */
	public static EventListFragment newInstance(String eventType, String searchFilters){
		
		EventListFragment fragment = new EventListFragment();

		Bundle args = new Bundle();
		
		args.putString("event_type", eventType);
		args.putString("filters", searchFilters);
		
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout's root must be a LinearLayout, because it is cast and later receives the
		// no-data layout.
		View rootView = inflater.inflate(R.layout.event_list_frag, container, false);

		layoutContainer = (LinearLayout) rootView;
		
		footerView = inflater.inflate(R.layout.layout_loading,null);

		layoutNoData = (RelativeLayout) inflater.inflate(R.layout.layout_event_none,null);

		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//recuperation des arguments
		Bundle args = getArguments();
		if(args != null){
			if(args.getString("event_type") != null && args.containsKey("event_type")){
				eventType = args.getString("event_type");
			}
			if(args.getString("date") != null && args.containsKey("date")){
				mode = KEY_MODE_DATE;
				modeValeur = args.getString("date");
			}else if(args.getString("filters") != null && args.containsKey("filters")){
				mode = KEY_MODE_SEARCH;
				modeValeur = args.getString("filters");
			}
		}
		
		//initialisation de l' UI
		initialiseUI();
		
		// Falls back to Event's type when the argument is missing, because getUrl, populateList
		// and the detail intent all use eventType.
		eventType = eventType != null ? eventType : Event.getType();
		
		customApplication = (CustomApplication) getActivity().getApplication();
		mRequestQueue = customApplication.getVolleyRequestQueue();
		
		// An adapter created earlier on the same instance is kept; it still wraps the same list.
		adapter = adapter == null ? new EventListAdapter(getActivity(), getActivity(), list) : adapter;
		
		// The footer is added before setListAdapter, which ListView required on platform versions
		// before KitKat.
		getListView().addFooterView(footerView);
		getListView().setOnScrollListener(new EndlessScrollListener(){
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Raising from before the request makes the URL ask for the next slice; for
				// example, an offset of 0 becomes 10.
				if(isLoading){
					isFirst = false;
					
					from += nbArticles;
					
					getListFromRequest();
				}
			}
		});
		
		setListAdapter(adapter);
		
		// Resetting isFirst and the offset makes the first response fetch the first page again and
		// clear any events left from an earlier creation.
		isFirst = true;
		from = 0;
		getListFromRequest();
	}
	
	private void initialiseUI() {
		// Only search mode changes the action bar, and in that case the host activity must be a
		// SearchActivity, because of the cast.
		if(mode.equals(KEY_MODE_SEARCH)){
			//navigation standard
			((SearchActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Passes the event's type, id and cover image to EventFicheActivity.
		Event event = list.get(position);
		
		Intent ficheIntent = new Intent (getActivity(), EventFicheActivity.class);
		
		ficheIntent.putExtra("event_type", eventType);
		ficheIntent.putExtra("eid", event.getId());
		ficheIntent.putExtra("couverture", event.getCouverture());

		startActivity(ficheIntent);
	}
	
	private String getUrl() {
		// Builds, for example, "?mode=date&modeValeur=<date>&eventType=<type>&from=10&number=10"
		// for the second page. The value is URL-encoded, as it holds the filters JSON in search mode.
		String url = DevelopperUtils.getScriptUrl() + "cm_getEvents.php";
		
		url += "?"
				+ KEY_REQUEST_PARAM_MODE + "=" + mode
				+ "&" + KEY_REQUEST_PARAM_MODE_VALEUR  + "=" + Uri.encode(modeValeur)
				+ "&" + KEY_REQUEST_PARAM_EVENT_TYPE + "=" + eventType 
				+ "&" + KEY_REQUEST_PARAM_FROM + "=" + from	
				+ "&" + KEY_REQUEST_PARAM_NUMBER + "=" + nbArticles;
		
		return url;
	}
	
	private void getListFromRequest() {
		
		Log.e(TAG, getUrl());
		
		// The request is kept in a field so that onStart can check whether it was cancelled and
		// send it again.
		request = new JsonObjectRequest(getUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObj) {
						Log.e(TAG,"reponse = " + jsonObj.toString());

						try {
							// A response without both "count" and "data" is ignored, with no
							// message and no list refresh.
							if(jsonObj.has("count") && jsonObj.has("data")) {
								
								int count = jsonObj.getInt("count");

								if(count > 0) {
															
									// On the first page, clearing here drops events left from an
									// earlier creation before the new ones are added.
									if(isFirst){
										list.clear();
									}
									
									JSONArray jArrayEvents = jsonObj.getJSONArray("data");
									
									populateList(jArrayEvents);
									
									// A page shorter than 10 is taken as the last one, so loading
									// stops and the footer goes. With 7 items, isLoading becomes
									// false. With exactly 10, loading continues, and a later page
									// with count 0 removes the footer through the empty branch.
									if(jArrayEvents.length() < 10){
										isLoading = false;
										
										getListView().removeFooterView(footerView);
									}else{
										isLoading = true;
									}
									
								}else {
								
									// On the first page an empty result hides the list and fills
									// the container with the no-data layout; on later pages only
									// the footer is removed.
									isLoading = false;
									
									if(isFirst){
										getListView().setVisibility(View.GONE);
										
										layoutNoData.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
										
										layoutContainer.addView(layoutNoData);
									}else{
										getListView().removeFooterView(footerView);
									}
									
								}
								
								// Runs after both branches so that cleared or appended rows are
								// redrawn.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							Log.e(TAG, "JSONException", e);

							// Events parsed before the failing element stay in list because
							// populateList adds as it goes; isLoading and from are left as they
							// were.
							Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.error_data), Style.ALERT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e(TAG, "VolleyError", volleyError);
						
						// The error is only shown; the paging state is unchanged and the request
						// is not retried here.
						Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.error_network), Style.ALERT).show();
					}
				});

		// Tagging with the fragment lets onStop cancel all of its pending requests with a single
		// cancelAll call.
		request.setTag(this);
		mRequestQueue.add(request);
	}

	/**
	 * Creates a Promotion when eventType equals Promotion's type and a plain Event otherwise. A
	 * missing key or a wrongly typed value throws JSONException to the caller's handler.
	 */
	private void populateList(JSONArray jArrayEvents) throws JSONException{

		for (int i = 0; i < jArrayEvents.length(); i++) {

			JSONObject e = jArrayEvents.getJSONObject(i);
	
			Event event;

			if(eventType.equals(Promotion.getType())){
				event = new Promotion();
			}else{
				event = new Event();
			}
			
			event.setId(e.getInt(KEY_JSON_EVENT_ID));
			event.setTitre(e.getString(KEY_JSON_TITRE));
			event.setMiniature(e.getString(KEY_JSON_MINIATURE));
			event.setCouverture(e.getString(KEY_JSON_COUVERTURE));
			event.setDateDebut(e.getString(KEY_JSON_DATE_DEBUT));
			event.setDateFin(e.getString(KEY_JSON_DATE_FIN));
			event.setOrganisateurName(e.getString(KEY_JSON_ORGANISATEUR_NAME));
			event.setInProgress(e.getBoolean(KEY_JSON_IN_PROGRESS));
	    
			list.add(event);
		}
	}
	
	/**
	 * Puts only the criteria that were given. Theme ids are joined with commas, so themes with ids
	 * 3 and 7 give "3,7". Dates use yyyy-MM-dd, and region and organiser ids are stored as
	 * strings. On JSONException, whatever was put so far is returned.
	 */
	public static JSONObject makeSearchFilters(ArrayList<Theme> listThemes, Region region, LocalDate dateDebut, LocalDate dateFin, Organisateur organisateur) {
		JSONObject jsonObject = new JSONObject();
		
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		
		try {
			// A list that holds only nulls still sets "themes", with an empty string as its value.
			if(listThemes != null && listThemes.size() > 0){
				String labelThemes = "";
				for (int i = 0; i < listThemes.size(); i++) {
					Theme theme = listThemes.get(i);
					// A null theme adds no id, so [3, null, 7] and [3, 7, null] give "3,7".
					if(theme != null){
						if(!labelThemes.equals("")){
							labelThemes += KEY_SEARCH_SEPARATOR;
						}
						labelThemes += String.valueOf(theme.getId());
					}
				}
				
				jsonObject.put(KEY_SEARCH_FILTRE_THEMES, labelThemes);
			}
			
			if(region != null){
				jsonObject.put(KEY_SEARCH_FILTRE_REGION, String.valueOf(region.getId()));
			}
			
			if(dateDebut != null){
				jsonObject.put(KEY_SEARCH_FILTRE_DATE_DEBUT, formatter.print(dateDebut));
			}
			
			if(dateFin != null){
				jsonObject.put(KEY_SEARCH_FILTRE_DATE_FIN, formatter.print(dateFin));
			}
			
			if(organisateur != null){
				jsonObject.put(KEY_SEARCH_FILTRE_ORGANISATEUR, String.valueOf(organisateur.getId()));
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
		}
		
		return jsonObject;
	}

	@Override
	public void onStart() {
		super.onStart();
		// La requête annulée par onStop avant sa réponse est relancée au retour
		if (request != null && request.isCanceled())
			getListFromRequest();
	}
	
	@Override
	public void onStop() {
		// Cancels before the superclass call so that no response reaches the fragment after it
		// stops.
		mRequestQueue.cancelAll(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Crouton.clearCroutonsForActivity(getActivity());
		super.onDestroy();
	}
}
