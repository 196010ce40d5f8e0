/*
 * Shows one marker on a Google Map and zooms to it. newInstance stores the coordinates and texts
 * as arguments. Once the host activity exists, onActivityCreated fetches the map, reads those
 * arguments and calls goToLocation. goToLocation does nothing while either the map or the
 * coordinates is missing.
 */
package com.lordenex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MyMapFragment extends Fragment {
	
	/********** Variables **********/
	// debugging
	private static final String TAG = MyMapFragment.class.getSimpleName();
    
	// caractéristiques de la carte GMaps
	private GoogleMap map;
	private LatLng coordonnees;
	private String title = null;
	private String snippet = null;
	
	/**
	 * Public no-argument constructor that the fragment framework needs to recreate the fragment;
	 * data arrives only through the arguments bundle set in newInstance.
	 */
	public MyMapFragment(){}
    
    public static MyMapFragment newInstance(double lat, double lgt, String title, String snippet) {   
        MyMapFragment fragment = new MyMapFragment();
        Bundle args = new Bundle();
        
        args.putDouble("lat", lat);
        args.putDouble("lgt", lgt);
        // Null texts are stored as they are; onActivityCreated skips them, and goToLocation turns
        // them into empty strings.
        args.putString("map_title", title);
        args.putString("map_snippet", snippet);
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// Must come before goToLocation, which returns early while map is null.
    	initGoogleMap();
    	
    	// Get map infos
        Bundle args = getArguments();
        if (args != null)
        {
            // Both keys are required; newInstance always writes them, so a fragment built through
            // it always gets coordinates.
            if (args.containsKey("lat") && args.containsKey("lgt")) {
            	coordonnees = new LatLng(args.getDouble("lat"), args.getDouble("lgt"));
            }
            if (args.containsKey("map_title") && args.getString("map_title") != null) {
            	title = args.getString("map_title");
            }
            if (args.containsKey("map_snippet") && args.getString("map_snippet") != null) {
            	snippet = args.getString("map_snippet");
            }
        }
        
    	goToLocation();
    }
    
    private void initGoogleMap(){    	
    	// Looks up the SupportMapFragment with id map through getFragmentManager; getMap can
    	// return null, and goToLocation then draws nothing.
    	map = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
    }
	
	private void goToLocation() {
		if (map != null && coordonnees != null) {
			// Set title and snippet if null
			title = (title == null ? "" : title);
			snippet = (snippet == null ? "" : snippet);
			
			Marker marker = map.addMarker(new MarkerOptions()
	          .title(title)
	          .snippet(snippet)
	          .position(coordonnees)
	          .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
	        );
			// Opens the info window at once so the title and snippet show without a tap.
			marker.showInfoWindow();
		    
			// Moves the camera instantly, with no animation, centring it on the marker at zoom 15.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordonnees, 15));
		}
	}

}
