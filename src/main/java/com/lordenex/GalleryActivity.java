/*
 * Full-screen pager of images whose string list and start position come from intent extras, with a
 * circle page indicator linked to the pager.
 */
package com.lordenex;

import adapters.GalleryAdapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity{

    private GalleryAdapter mAdapter;

    private ViewPager mPager;

    private CirclePageIndicator mIndicator;
    
    private ArrayList<String> listImages;
    
    private int position = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.gallery);
		 
		Bundle b = getIntent().getExtras();

		 if(b != null){
			 if(b.containsKey("listImages") && b.getStringArrayList("listImages") != null){
				 listImages = b.getStringArrayList("listImages"); 
			 }
			 if(b.containsKey("currentPosition")){
				 position = b.getInt("currentPosition"); 
			 }
		 }
		
		// mPager is still null at this point, so an adapter is built whenever the extras held a
		// list; without one, mAdapter stays null.
		if(mPager == null && listImages != null){
			mAdapter = new GalleryAdapter(this, listImages);
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// The start page comes from "currentPosition" and defaults to 0.
		mPager.setCurrentItem(position);

        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
		
	}
}
