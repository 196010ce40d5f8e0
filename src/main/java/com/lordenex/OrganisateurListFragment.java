package com.lordenex;

import adapters.OrganisateurListAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import metiers.Offre;
import metiers.Organisateur;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import search.SearchActivity;

import utils.DevelopperUtils;
import utils.TypeFaceHelper;
import utils.TypeFaceHelper.MyTypeFace;

/**
 * Class Fragment qui affiche la liste des organisateurs correspondant aux 
 * filtres en entrée du fragment (regions + themes)
 *
 */
public class OrganisateurListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private String TAG = OrganisateurListFragment.class.getSimpleName();
	
	// Clé de la requête qui envoie les filtres de recherche à php en JSON
	public static final String KEY_REQUEST_PARAMS_FILTRES = "filtres";
	
	// Clés des données JSON retournés
	public static String KEY_JSON_VILLE = "ville";
	public static String KEY_JSON_ORGANISATEURS = "organisateurs";
	public static String KEY_JSON_ID_ORG = "id";
	public static String KEY_JSON_NOM_ORG = "nom";
	public static String KEY_JSON_DESC_ORG = "description";
	public static String KEY_JSON_ADRESSE_ORG = "adresse";
	public static String KEY_JSON_LOGO_ORG = "logo";
	public static String KEY_JSON_COUVERTURE_ORG = "couverture";
	public static final String KEY_JSON_ORG_OFFRES = "offres";
	public static final String KEY_JSON_ORG_OFFRES_TITLE = "titre";
	public static final String KEY_JSON_ORG_OFFRES_ICON = "icone";

	// Filtres de recherche en JSON
	private String jsonFiltres;
	
	// View UI
	private StickyListHeadersListView stickyList;
	
	// Layout pour le chargement (c'est un header de la liste)
    private View layoutLoading;
    // Layout qui indique vide
    private RelativeLayout layoutNoData;
    // Layout qui contient la liste
  	private RelativeLayout layoutContainer;
  	
  	// Boolean de recherche en cours
  	private boolean searchMode = false;
  	
  	// Infos de recherche
  	private TextView tvSearchInfos;
  	
	// Organisateur list
  	private ArrayList<Organisateur> list = new ArrayList<Organisateur>();
  	private ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
	private ArrayList<String> sectionNames = new ArrayList<String>();
	private OrganisateurListAdapter adapter;

  	
	private RequestQueue mRequestQueue;
	// Dernière requête envoyée, pour la relancer si onStop l'a annulée
	private StringRequest request;
	
	/**
	 * This variant leaves "search_mode" unset, so search mode stays off.
	 */
	public static OrganisateurListFragment newInstance(String jsonFiltres){
    	OrganisateurListFragment fragment = new OrganisateurListFragment();
        Bundle args = new Bundle();
        args.putString("filters", jsonFiltres);
        fragment.setArguments(args);
        return fragment;
    }
	
	/**
	 * In search mode the host must be SearchActivity, because initialiseUI and onItemClick cast
	 * getActivity() to it.
	 */
	public static OrganisateurListFragment newInstance(String jsonFiltres, boolean searchMode){
    	OrganisateurListFragment fragment = new OrganisateurListFragment();
        Bundle args = new Bundle();
        args.putString("filters", jsonFiltres);
        args.putBoolean("search_mode", searchMode);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.org_list_frag, container, false);
        
    	tvSearchInfos = (TextView) rootView.findViewById(R.id.infos_search);
        stickyList = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        // le layout containeur qui contient la listView
        layoutContainer = (RelativeLayout)rootView;
        // Layout du loading
		layoutLoading = inflater.inflate(R.layout.layout_loading, null);
        // Layout lorsqu'il n'y a pas de résultat
        layoutNoData = (RelativeLayout) inflater.inflate(R.layout.layout_organisateur_none, null);
        
        return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			// On récupére la sting correspondant au filtres de recherches
			if(args.containsKey("filters") && args.getString("filters") != null)
				jsonFiltres = args.getString("filters");	
			
			if (args.containsKey("search_mode"))
				searchMode = args.getBoolean("search_mode");
		}
		
		// On initialise les view et autres widgets
		initialiseUI();
		
		CustomApplication customApplication = (CustomApplication) getActivity().getApplication();
		mRequestQueue = customApplication.getVolleyRequestQueue();
		
		// Si l'adapter a été détruit, on l'instancie
		if(adapter == null)
			adapter = new OrganisateurListAdapter(getActivity(), getActivity(), list, sectionIndices, sectionNames);
		
		// The header is added before setAdapter, which ListView requires on older Android
		// versions. It stays until a recognised response arrives.
		stickyList.addHeaderView(layoutLoading);
		stickyList.setAdapter(adapter);
		stickyList.setOnItemClickListener(this);
		
		// On télécharge la liste des organisateurs (en ligne)
		getListOrganisateurs();
		
	}
	
	/**
	 * Initialisation des objets de la vue
	 */
	private void initialiseUI() {
		
		// Si la recherche est activée, on passe la barre d'action en navigation standard (0)
		if (searchMode) {
			((SearchActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			tvSearchInfos.setTypeface(TypeFaceHelper.getTypeFace(MyTypeFace.ROBOTO_LIGHT, getActivity()));
			tvSearchInfos.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// On recupere l'objet organisateur
		Organisateur organisateur = list.get(position);
		if (organisateur != null) {
			
			// Si il s'agit d'une recherche (click sur une suggestion), on renvoi l'organisateur selectionné à l'activité
			if (searchMode) {
				// isAdded guards the use of getActivity, which is null once the fragment is
				// detached.
				if (isAdded()) {
					// The selection is handed to SearchActivity before the back stack is popped.
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					((SearchActivity) getActivity()).setOrganisateurSelected(organisateur);
					fragmentManager.popBackStack();
				}
					
			} else {	
				Intent ficheIntent = new Intent(getActivity(), OrganisateurFicheActivity.class);
				// These extra keys must match the ones OrganisateurFicheActivity reads.
				ficheIntent.putExtra("id_organisateur", organisateur.getId());
				ficheIntent.putExtra("couverture", organisateur.getCouverture());
				startActivity(ficheIntent);
			}
		}
	}
	
	private void getListOrganisateurs(){
    	// Uri.encode percent-encodes the JSON so that braces, quotes and commas survive in the
    	// query string. For example, {"region":"2"} becomes %7B%22region%22%3A%222%22%7D.
    	String url = DevelopperUtils.getScriptUrl() + "cm_getOrganisateurs.php?" + KEY_REQUEST_PARAMS_FILTRES + "=" + Uri.encode(jsonFiltres);

		Log.e(TAG, "url = " + url);
		
    	request = new StringRequest(
    		Request.Method.GET, 
    		url, 
    		new Response.Listener<String>() {

    			@Override
    			public void onResponse(String response) {
    				Log.e(TAG, "response = " +response);
    				try {
						JSONObject jsonObj = new JSONObject(response);
						// A response without both "count" and "data" changes nothing, and the
						// loading header stays. "count" only chooses between filling the list and
						// showing the empty view; the entries themselves come from "data".
						if(jsonObj.has("count") && jsonObj.has("data")){
							int count = jsonObj.getInt("count");
							// S'il y a des données, on les rentre dans la liste
	    					if(count > 0){
	    						//On récupére et on stocke les données dans les listes
	    						populateList(jsonObj);
	    					} else {
	    						// On cache la liste qui contient rien
	    						stickyList.setVisibility(View.GONE);
	    						// On met en place le layout "pas de résultat"
	    						layoutNoData.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	    						// The empty view fills the container and is added only here, so it
	    						// shows only after a count of 0.
	    						layoutContainer.addView(layoutNoData);
	    					}
	    					// On notifie dans tous les cas l'adapter
	    					adapter.notifyDataSetChanged();
	    					
	    					// On supprime le header qui correspond au layout_loading
	    					stickyList.removeHeaderView(layoutLoading);
						}
					} catch (JSONException e) {
						// Entries that populateList added before the failing field stay in the
						// lists.
						Log.e(TAG, "JSONException", e);
						// Affichage de l'erreur en crouton
						Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.error_data), Style.ALERT).show();
					}
    			}
    			
    		}, 
    		new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "VolleyError", error);
					// Affichage de l'erreur en crouton
					Crouton.makeText(getActivity(), getActivity().getResources().getString(R.string.error_data), Style.ALERT).show();
				}
        		
        });
    	
    	// Tagging the request with this lets onStop cancel every pending request of this fragment,
    	// so no callback touches its views after it stops.
    	request.setTag(this);
        mRequestQueue.add(request);
	}
	
	/**
	 * Fonction qui remplit la liste a partir d'un JSONObject
	 * @throws JSONException 
	 */
	private void populateList(JSONObject jsonObj) throws JSONException{
		// "data" is expected to be an array of cities, each with "ville" and an "organisateurs"
		// array. sectionIndices records the position in list of each city's first organisateur.
		// For example, city A with 2 and city B with 3 organisateurs give indices [0, 2], names
		// [A, B] and 5 entries. A city with no organisateurs gets the same index as the next city.
		JSONArray data = jsonObj.getJSONArray("data");
		int result = data.length();
		
		if (result > 0) {
			
			// Counting starts at 0, so the lists are emptied first: a fetch made again when the
			// view is recreated replaces the earlier entries instead of appending to them.
			list.clear();
			sectionIndices.clear();
			sectionNames.clear();
			int cptItem = 0;
			
			for (int i = 0; i < data.length(); i++) {
				
				JSONObject ville = data.getJSONObject(i);
				
				sectionIndices.add(cptItem);
				sectionNames.add(ville.getString(KEY_JSON_VILLE));
				
				// On parcours les organisateurs
				JSONArray listOrganisateurs = ville.getJSONArray(KEY_JSON_ORGANISATEURS);
				for (int j = 0; j < listOrganisateurs.length(); j++) {
					
					JSONObject e = listOrganisateurs.getJSONObject(j);
					
					// On instancie un objet organisateur
					Organisateur organisateur = new Organisateur();
					// id, nom, description, adresse, logo and couverture are required, and a
					// missing one throws JSONException. "offres" and each offer's titre and icone
					// are optional.
					organisateur.setId(e.getInt(KEY_JSON_ID_ORG));
					organisateur.setName(e.getString(KEY_JSON_NOM_ORG));
					organisateur.setDescription(e.getString(KEY_JSON_DESC_ORG));
					organisateur.setAdresse(e.getString(KEY_JSON_ADRESSE_ORG));
					organisateur.setLogo(e.getString(KEY_JSON_LOGO_ORG));
					organisateur.setCouverture(e.getString(KEY_JSON_COUVERTURE_ORG));
					if(e.has(KEY_JSON_ORG_OFFRES)){
						JSONArray jsonArrayOffres = e.getJSONArray(KEY_JSON_ORG_OFFRES);
						// An empty "offres" array leaves the organisateur's offer list unset.
						if(jsonArrayOffres.length() > 0){
							ArrayList<Offre> listOffres = new ArrayList<Offre>();
							for(int k = 0; k < jsonArrayOffres.length(); k++){
								JSONObject o = jsonArrayOffres.getJSONObject(k);
								Offre offre = new Offre();
								if(o.has(KEY_JSON_ORG_OFFRES_TITLE))
									offre.setTitle(o.getString(KEY_JSON_ORG_OFFRES_TITLE));
								if(o.has(KEY_JSON_ORG_OFFRES_ICON))
									offre.setIcon(o.getString(KEY_JSON_ORG_OFFRES_ICON));
								listOffres.add(offre);
							}
							organisateur.setListOffres(listOffres);
						}
					}
					
					// On ajoute l'objet a list
					list.add(organisateur);
					
					cptItem ++;
				}// fin for j
				
			}// fin for i
		}// fin data > 0
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// La requête annulée par onStop avant sa réponse est relancée au retour
		if (request != null && request.isCanceled())
			getListOrganisateurs();
	}
	
	@Override
    public void onStop() {
        // Cancelled requests deliver neither a response nor an error, so neither callback runs
        // after onStop; onStart sends a cancelled one again.
        mRequestQueue.cancelAll(this);
        super.onStop();
    }
	
	@Override
	public void onDestroy() {
		// Croutons still queued for this activity are dropped so that none shows after the
		// fragment is gone.
		Crouton.clearCroutonsForActivity(getActivity());
		super.onDestroy();
	}

}
