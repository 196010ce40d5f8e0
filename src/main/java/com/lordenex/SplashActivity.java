/*
 * Shows the splash layout while it fetches startup data from cm_initApplication.php through the
 * application's shared Volley queue, then moves on to the next screen. On a successful response it
 * empties the theme and region tables and refills them from the JSON arrays "themes" and
 * "regions", with one DAO open/add/close cycle per row. Whether the request succeeds or fails,
 * redirectUser picks the next activity from the "first_launch" preference and finishes the splash.
 * The request is tagged with the activity so that onStop can cancel it and onRestart can send it
 * again.
 */
package com.lordenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import bdd.DAORegion;
import bdd.DAOTheme;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import metiers.Region;
import metiers.Theme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DevelopperUtils;

public class SplashActivity extends Activity {

	/**
	 * Set when the activity is constructed and used as the Context for the preferences and both
	 * redirect intents.
	 */
	private Context mContext = this;
	private static final String TAG = SplashActivity.class.getSimpleName();

	private RequestQueue mRequestQueue;

	private SharedPreferences sharedPreferences;

	/**
	 * Each DAO is opened just before and closed just after every use in this class, so no
	 * connection stays open between callbacks.
	 */
	private DAOTheme themeBDD;
	private DAORegion regionBDD;
	
	// Clés JSON
	private static final String KEY_JSON_THEMES = "themes";
	private static final String KEY_JSON_REGIONS = "regions";
	private static final String KEY_JSON_ID_THEME = "id";
	private static final String KEY_JSON_NAME_THEME = "nom";
	private static final String KEY_JSON_TYPE_THEME = "type";
	private static final String KEY_JSON_ICON_THEME = "icone";
	private static final String KEY_JSON_COLOR_THEME = "couleur";
	
	private static final String KEY_JSON_ID_REGION = "id";
	private static final String KEY_JSON_NAME_REGION = "nom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Supprime la barre d'application
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.splash);
		
		// The cast needs the manifest to name CustomApplication as the application class;
		// otherwise it throws ClassCastException.
		CustomApplication customApplication = (CustomApplication) this.getApplication();
        mRequestQueue = customApplication.getVolleyRequestQueue();

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		themeBDD = new DAOTheme(this);
		regionBDD = new DAORegion(this);

		// Runs last because the response listeners rely on the queue, the preferences and both
		// DAOs set up above.
		initApplication();
	}
	
    private void initApplication() {
    	
    	String url = DevelopperUtils.getScriptUrl() + "cm_initApplication.php";
    	// Passing null as the body makes Volley send this as a GET request that expects a JSON
    	// object back.
    	JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) { 
                    	
                    	// On vide les tables en BDD
                        themeBDD.open();
                        themeBDD.deleteAll();
                        themeBDD.close();
                        regionBDD.open();
            			regionBDD.deleteAll();
            			regionBDD.close();
            			
                    	// A JSONException is only logged, and the user is still redirected with
                    	// whatever rows were saved before it was thrown.
                    	try {
							populateSQLite(jsonObj);
						} catch (JSONException e) {
							Log.e(TAG, "JSONException", e);
						}
                    	
                        redirectUser();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // we have an error and we can print it
                    	Log.e(TAG, "VolleyError", error);

                    	// The error path leaves both tables untouched and still moves the user on,
                    	// so the app starts with whatever the tables already hold.
                    	redirectUser();
                    }
                });
         
        // cancelAll(this) in onStop matches requests by this tag.
        request.setTag(this);
        mRequestQueue.add(request);
    }

    private void populateSQLite(JSONObject jsonObj) throws JSONException {
        // getJSONArray and the get* calls throw JSONException when a key is missing or has the
        // wrong type, which ends the loops; all themes are saved before the regions array is read.
        JSONArray themes = jsonObj.getJSONArray(KEY_JSON_THEMES);
        for (int i = 0; i < themes.length(); i++) {
        	JSONObject e = themes.getJSONObject(i);
            int id_theme = e.getInt(KEY_JSON_ID_THEME);
            String name = e.getString(KEY_JSON_NAME_THEME);
            String type = e.getString(KEY_JSON_TYPE_THEME);
            String icon = e.getString(KEY_JSON_ICON_THEME);
            String color = e.getString(KEY_JSON_COLOR_THEME);
			Theme theme = new Theme(id_theme, name, type, icon, color);
            saveTheme(theme);
        }
        
        JSONArray regions = jsonObj.getJSONArray(KEY_JSON_REGIONS);
        for (int i = 0; i < regions.length(); i++) {
        	JSONObject e = regions.getJSONObject(i);
            int id_region = e.getInt(KEY_JSON_ID_REGION);
            String name = e.getString(KEY_JSON_NAME_REGION);
            Region region = new Region(id_region, name);
            saveRegion(region);
        }
     }

    @Override
    protected void onRestart() {
        super.onRestart();
        // La requête annulée par onStop est relancée au retour sur le splash
        // (une réponse reçue l'aurait fermé)
        initApplication();
    }

    @Override
    protected void onStop() {
        // Cancelling here means neither listener runs once the splash is stopped, so no redirect
        // starts from a stopped activity; onRestart sends the request again.
        mRequestQueue.cancelAll(this);
        super.onStop();
    }

	/**
	 * Opens and closes the DAO for every single row, so n themes cost n open/close pairs.
	 */
	private void saveTheme(Theme theme) {
		themeBDD.open();
		themeBDD.addTheme(theme);
		themeBDD.close();
	}

	private void saveRegion(Region region) {
		regionBDD.open();
		regionBDD.addRegion(region);
		regionBDD.close();
	}

	/**
	 * The flag defaults to true, so the first call after install leads to
	 * FirstLaunchNotificationsActivity; because it is then set to false, every later call goes to
	 * MenuActivity.
	 */
	private void redirectUser() {
		boolean isFirstLaunch = sharedPreferences.getBoolean("first_launch",
				true);

		if (isFirstLaunch) {
			Intent firstNotificationsIntent = new Intent(mContext,
					FirstLaunchNotificationsActivity.class);
			startActivity(firstNotificationsIntent);
		} else {
			Intent homeIntent = new Intent(mContext,
					MenuActivity.class);
			startActivity(homeIntent);
		}

		// apply() writes to disk asynchronously, but the in-memory value changes at once.
		sharedPreferences.edit().putBoolean("first_launch", false).apply();

		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
