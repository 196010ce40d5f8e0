/*
 * Opens a map screen for the coordinates and marker texts passed in the intent extras, handing
 * them to a MyMapFragment that is added to the container on first creation.
 */
package com.lordenex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class MyMapActivity extends ActionBarActivity {
	
	/********** Variables **********/
	// debugging
	private static String TAG = MyMapActivity.class.getSimpleName();
	
	// caractéristiques de la carte GMaps
	private double latitude;
	/**
	 * Coordinates stay 0.0 when the intent has no lat or lgt extra, so the fragment then centres
	 * on 0,0.
	 */
	private double longitude;
	/**
	 * Stays null unless the extra is present and non-null; the fragment turns null into an empty
	 * string.
	 */
	private String title = null;
	private String snippet = null;

	
	/********** Activity Methods **********/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		initUI();
           
        // Get map infos
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (extras != null)
        {
            if (extras.containsKey("lat")) {
                latitude = extras.getDouble("lat");
            }
            if (extras.containsKey("lgt")) {
            	longitude = extras.getDouble("lgt");
            }
            if (extras.containsKey("map_title") && extras.getString("map_title") != null) {
            	title = extras.getString("map_title");
            }
            if (extras.containsKey("map_snippet") && extras.getString("map_snippet") != null) {
            	snippet = extras.getString("map_snippet");
            }
        }
        
        // map fragment, added once: a recreated activity gets back the one it had
        if (savedInstanceState == null) {
        	MyMapFragment myMapFragment = MyMapFragment.newInstance(latitude, longitude, title, snippet);
			getSupportFragmentManager().beginTransaction()
			           .add(R.id.container, myMapFragment)
			           .commit();
        }
	}
	
	/**
	 * Shows the app icon with no title and makes the home button act as back.
	 */
	private void initUI()
    {
    	// setup action bar (title & icon)
		getSupportActionBar().setIcon(R.drawable.ic_actionbar);
    	getSupportActionBar().setTitle("");
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true); // activate "back" button
    	getSupportActionBar().setHomeButtonEnabled(true); // activate "back" button
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// Home closes the activity; every item, handled or not, is reported as consumed.
			case android.R.id.home:
			    finish();
			    break;
		}
	
		return true;
	}
}
