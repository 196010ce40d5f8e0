/*
 * Lists the reviews of one organiser, passed as a Parcelable extra, by fetching them from a server
 * script through the application's shared Volley queue. onCreate binds an adapter to the list
 * field, then getAvisFromRequest sends a request whose response appends parsed entries to that
 * list and refreshes the adapter. The request is tagged with the activity so onStop can cancel it,
 * and onRestart sends it again if that cancel came before a response.
 */
package com.lordenex;

import adapters.AvisAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import metiers.Avis;
import metiers.Organisateur;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DevelopperUtils;

public class OrganisateurAvisActivity extends ActionBarActivity {
	
	/********** Variables **********/
	// debugging
	private static final String TAG = OrganisateurAvisActivity.class.getSimpleName();

	// contexts
	private Activity mActivity = this;
	private Context mContext = this;
	
	// req json
	private RequestQueue mRequestQueue;
	// Requête des avis, relancée au retour si onStop l'a annulée
	private JsonObjectRequest request;
	/**
	 * Backing list shared with mAdapter; populateList only appends to it, and nothing here clears
	 * it.
	 */
	private ArrayList<Avis> list = new ArrayList<Avis>();
	// list
	private ListView actualListView;
	private AvisAdapter mAdapter;
	private Organisateur mOrganisateur;
	/**
	 * Stays 0 when no organiser extra arrives, and that 0 is then sent as the id.
	 */
	private int idOrg = 0;

	/********** Activity Methods **********/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_avis);
		
		initUI();
        
        // Get datas
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (extras != null)
        {          
            if (extras.containsKey("organisateur_object") && extras.getParcelable("organisateur_object") != null) {
            	mOrganisateur = extras.getParcelable("organisateur_object");
            }
            
            if(mOrganisateur != null) {
            	idOrg = mOrganisateur.getId();
            }
        }
        
        // The queue belongs to the Application object and so outlives this activity; cancelling by
        // tag in onStop is what binds the request to the activity's lifetime.
        CustomApplication customApplication = (CustomApplication)getApplication(); // get global var (wrapper)
    	mRequestQueue = customApplication.getVolleyRequestQueue();
        
        mAdapter = new AvisAdapter(this, list);
        actualListView.setTextFilterEnabled(true);
        actualListView.setAdapter(mAdapter);
		
		getAvisFromRequest();
    }
	
	private void initUI()
    {
    	// setup action bar (title & icon)
		getSupportActionBar().setIcon(R.drawable.ic_actionbar);
    	getSupportActionBar().setTitle("");
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true); // activate "back" button
    	getSupportActionBar().setHomeButtonEnabled(true); // activate "back" button
    	
    	actualListView = (ListView) findViewById(R.id.list);
    }
	
	/********** Request Methods **********/
	public String getUrl(){
    	// Appends the organiser id as a query parameter, so id 42 gives the script URL ending in
    	// cm_getOrganisateurInfo.php?id=42.
    	String url = DevelopperUtils.getScriptUrl()+"cm_getOrganisateurInfo.php";
    	
    	return url + "?id=" + idOrg;
    }
	
	private void getAvisFromRequest()
    {
    	Log.e(TAG, "url = "  + getUrl());
    	// A null JSON body makes this a GET; Volley delivers both callbacks on the main thread, so
    	// updating the adapter and showing Croutons from them is allowed.
    	request = new JsonObjectRequest(getUrl(), null, new Response.Listener<JSONObject>() {
    	    @Override
    	    public void onResponse(JSONObject jsonObj) {
    	    	try {
					// A response without an avis key changes nothing; an empty array only
					// refreshes the adapter.
					if (jsonObj.has("avis")) {
					    JSONArray jsonArrayAvis = jsonObj.getJSONArray("avis");
					    if(jsonArrayAvis.length() > 0)
					    {
					    	populateList(jsonArrayAvis);
					    }
					    
						mAdapter.notifyDataSetChanged();
	    	   		}
				} catch (JSONException ex) {
					// A JSONException, including one caused by a missing pseudo, message or date,
					// skips notifyDataSetChanged and shows the data error banner; entries parsed
					// before the failure stay in list.
					Log.e(TAG, "JSONException", ex);
					Crouton.makeText(mActivity, getResources().getString(R.string.error_data), Style.ALERT).show();
				}
    	    }
    	}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            	// Network or server failures are logged and shown as the network error banner; no
            	// retry is made here.
            	Log.e(TAG, "VolleyError", volleyError);
        		Crouton.makeText(mActivity, getResources().getString(R.string.error_network), Style.ALERT).show();
            }
        });
		// The tag lets cancelAll(this) in onStop find this request.
		request.setTag(this);
		mRequestQueue.add(request);
    }
	
	/**
	 * Appends to the adapter's list without clearing it. Each entry needs pseudo, message and
	 * date; a missing, null, empty or non-numeric note counts as 0.
	 */
	private void populateList(JSONArray jsonArrayAvis) throws JSONException
    {
    	for (int i = 0; i < jsonArrayAvis.length(); i++)
		{
			JSONObject e = jsonArrayAvis.getJSONObject(i);
		    Avis avis = new Avis();
		    avis.setPseudo(e.getString("pseudo"));
		    avis.setMessage(e.getString("message"));
		    avis.setDate(e.getString("date"));
		    // The double is narrowed to float, so 4.5 stays 4.5 while long fractions lose
		    // precision.
		    avis.setNote((float) e.optDouble("note", 0));
		    
		    list.add(avis);
		}
    }
	
    /********** Manage Menu **********/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fiche_org, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// Home finishes the activity; every item returns true, so the other menu_fiche_org
			// items are consumed with no action here.
			case android.R.id.home:
			    finish();
			    break;
		}
	
		return true;
	}
    
    
    /********** Activity Methods **********/
	@Override
	protected void onRestart() {
		// A request that finished before onStop is not cancelled by it, so it is not sent again
		// and its entries are not appended twice.
		super.onRestart();
		// La requête annulée par onStop avant sa réponse est relancée au retour
		if (request.isCanceled())
			getAvisFromRequest();
	}
	
	@Override
	public void onStop(){
		// Cancelling before super.onStop keeps any pending response from reaching the list while
		// the activity is hidden.
		mRequestQueue.cancelAll(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Drops this activity's queued Croutons before it is destroyed, so none is shown against a
		// finished activity.
		Crouton.clearCroutonsForActivity(mActivity);
		super.onDestroy();
	}
}
