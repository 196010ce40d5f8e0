/*
 * Hosts the navigation drawer and swaps the main content fragment to match the drawer entry
 * chosen. populateMenu builds the drawer list from fixed entries plus the event and promo themes
 * read through DAOTheme. selectItem, onPrepareOptionsMenu and updateListMenu each rebuild that
 * list to map a position back to an entry, so positions line up only while the stored themes stay
 * the same between calls. selectItem stores the chosen position in mPosition, which
 * onPrepareOptionsMenu reads to show or hide the search and location actions. The drawer toggle,
 * the home button, the menu key and the back key all open or close the same left drawer.
 */
package com.lordenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import bdd.DAOTheme;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import localisation.LocalisationActivity;

import metiers.Event;
import metiers.Promotion;
import metiers.Theme;

import navigation.NavDrawerAdapter;
import navigation.NavDrawerItem;
import navigation.NavMenuItem;
import navigation.NavMenuSection;
import navigation.NavMenuSocial;

import preferences.MentionsLegalesFragment;
import preferences.NotificationsFragment;

import search.SearchActivity;

import utils.Constants;
import utils.Tools;

public class MenuActivity extends ActionBarActivity {

	/********** Variables **********/
	// contexts
	private Context mContext = this;
	private Activity mActivity = this;
    // nb et temps avant chaque appui pour sortir de l'app
	private static int TIME_TO_EXIT = 3500;
	/**
	 * Set by the first back press made while the drawer is closed, and cleared by a delayed task
	 * TIME_TO_EXIT ms later; while it is true, another back press finishes the activity.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerLeft;
    private NavDrawerAdapter mLeftadapter;

    /**
     * Index of the last selected entry in the list returned by populateMenu; it stays 0, the first
     * section header, until selectItem runs.
     */
    private int mPosition = 0;
    
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    /**
     * Label of the selected entry; onDrawerClosed puts it back after onDrawerOpened has blanked
     * the action bar title.
     */
    private CharSequence mTitle;
    
    private DAOTheme themeBDD;

    private ImageLoader imageLoader = ImageLoader.getInstance();
  
    /********** Activity Methods **********/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initUI();
        mTitle = mDrawerTitle = getTitle();
        
        // left nav drawer
        if (mLeftadapter == null) {
        	mLeftadapter = new NavDrawerAdapter(this, R.layout.navdrawer_item, populateMenu());
        }
        mDrawerLeft.setAdapter(mLeftadapter);
        mDrawerLeft.setOnItemClickListener(new DrawerItemClickListener());
        
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                              /* host Activity */
                mDrawerLayout,                     /* DrawerLayout object */
                R.drawable.ic_navigation_drawer,    /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,              /* "open drawer" description for accessibility */
                R.string.drawer_close              /* "close drawer" description for accessibility */
                ) {
            // Closing the drawer restores the selected entry's title and hides the icon behind a
            // transparent drawable.
            public void onDrawerClosed(View view) {
            	getSupportActionBar().setIcon(R.drawable.transparent);
            	getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            // While the drawer is open, the action bar shows the app icon and no title.
            public void onDrawerOpened(View drawerView) {
            	getSupportActionBar().setTitle("");
            	getSupportActionBar().setIcon(R.drawable.ic_actionbar);
            	supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
     
        
        // On a fresh start, position 1 is opened, which in populateMenu's list is the events entry
        // right after the first section header; on recreation the fragment manager restores the
        // content fragment instead.
        if (savedInstanceState == null) {
            selectItem(1);
        }
    }
    
    /**
     * Must run before the drawer views are used: it fills mDrawerLayout and mDrawerLeft and
     * enables the home button that onOptionsItemSelected turns into a drawer toggle.
     */
    private void initUI()
    {
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.transparent);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerLeft = (ListView) findViewById(R.id.left_drawer);  
    }
    
	/**
	 * Builds a new list on every call, opening the database for the two theme queries and closing
	 * it before the fixed settings entries are added; the order of additions matters because list
	 * indexes are the drawer positions that selectItem receives.
	 */
	private List<NavDrawerItem> populateMenu()
	{
		List<NavDrawerItem> menuList = new ArrayList<NavDrawerItem>();
		
		// Evènements / Promos
		menuList.add(new NavMenuSection(0, "Corsica Move"));
		menuList.add(new NavMenuItem(Constants.Menu.ID_ITEM_EVENTS, "Ev\u00e8nements", true, String.valueOf(R.drawable.ic_menu_events), false));
		menuList.add(new NavMenuItem(Constants.Menu.ID_ITEM_PROMOS, "Promotions / Nouveaut\u00e9s", true, String.valueOf(R.drawable.ic_menu_promos), false));
		
		// Les sorties
		menuList.add(new NavMenuSection(Constants.Menu.ID_SECTION_SORTIES, "Les sorties"));
		themeBDD = new DAOTheme(mContext);
		themeBDD.open();
		ArrayList<Theme> listThemesEvents = themeBDD.getListThemesByType("event");
		int idMenuItem;
		// A null or empty result adds no items, so only the section header is shown.
		if(listThemesEvents != null && listThemesEvents.size() > 0)
		{
			for(Theme theme : listThemesEvents)
			{
				// The section id is added to the theme id so one int carries both: theme 7 becomes
				// ID_SECTION_SORTIES + 7, and selectItem subtracts the same base to get 7 back.
				idMenuItem = (theme.getId() + Constants.Menu.ID_SECTION_SORTIES);
				menuList.add(new NavMenuItem(idMenuItem, Tools.ucFirst(theme.getName()), true, theme.getIcon(), true));
			}
		}
		
		// Promotions / Nouveautés
		menuList.add(new NavMenuSection(Constants.Menu.ID_SECTION_PROMOS, "Promotions / Nouveautés"));
		ArrayList<Theme> listThemesPromos = themeBDD.getListThemesByType("promo");
		if(listThemesPromos != null && listThemesPromos.size() > 0)
		{
			for(Theme theme : listThemesPromos)
			{
				// Uses the same encoding with the promo base; selectItem tells the two kinds apart
				// by the id range the value falls in.
				idMenuItem = (theme.getId() + Constants.Menu.ID_SECTION_PROMOS);
				menuList.add(new NavMenuItem(idMenuItem, Tools.ucFirst(theme.getName()), true, theme.getIcon(), true));
			}
		}
		themeBDD.close();
		
		// Paramètres
		menuList.add(new NavMenuSection(0, "Paramètres"));
		menuList.add(new NavMenuItem(Constants.Menu.ID_ITEM_NOTIFICATIONS, "Notifications", true, String.valueOf(R.drawable.ic_menu_notifications), false));
		menuList.add(new NavMenuItem(Constants.Menu.ID_ITEM_MENTIONS, "Mentions l\u00e9gales", true, String.valueOf(R.drawable.ic_menu_mentions), false));
		// Trailing social entry with id 0 and an empty label.
		menuList.add(new NavMenuSocial(0, ""));
		
		return menuList;
	}
    
	/**
	 * Rebuilds the menu to find the entry at position and picks a fragment from its id or id
	 * range. On a match it replaces the content frame and updates the title, the checked row and
	 * the adapter's current theme. An id that matches no branch leaves fragment null, so only the
	 * drawer closes.
	 */
	public void selectItem(int position)
	{	
	    // Create the fragment matching the selected menu item
	    Fragment fragment = null;
	    Theme theme = null;
	    Bundle args = new Bundle();
	    // Stored before it is known whether a fragment exists, so onPrepareOptionsMenu follows
	    // even a position that opened nothing.
	    mPosition = position;
	    
	    int idTheme = 0;
	    NavDrawerItem selectedItem = populateMenu().get(position);
	    if(selectedItem.getId() == Constants.Menu.ID_ITEM_EVENTS)
	    {
	    	//Initialisation du slider day
	    	fragment = EventSliderDaysFragment.newInstance(Event.getType());
	    }
	    else if(selectedItem.getId() == Constants.Menu.ID_ITEM_PROMOS)
	    {
	    	//Initialisation du slider day
			fragment = EventSliderDaysFragment.newInstance(Promotion.getType());
	    }
	    else if(selectedItem.getId() > Constants.Menu.ID_SECTION_SORTIES && selectedItem.getId() < Constants.Menu.ID_SECTION_PROMOS)
	    {
	    	// The range checks are strict, so a section id itself never counts as a theme;
	    	// ID_SECTION_SORTIES + 7 gives theme 7 for the organiser list.
	    	idTheme = (selectedItem.getId() - Constants.Menu.ID_SECTION_SORTIES);
	    	fragment = OrganisateurFragment.newInstance(idTheme);
	    }
	    else if(selectedItem.getId() > Constants.Menu.ID_SECTION_PROMOS && selectedItem.getId() < Constants.Menu.ID_SECTION_SETTINGS)
	    {
	    	// Promo themes are bounded above by ID_SECTION_SETTINGS and decoded against the promo
	    	// base.
	    	idTheme = (selectedItem.getId() - Constants.Menu.ID_SECTION_PROMOS);
	    	fragment = OrganisateurFragment.newInstance(idTheme);
	    }
	    else if(selectedItem.getId() == Constants.Menu.ID_ITEM_NOTIFICATIONS)
	    {
	    	fragment = new NotificationsFragment();
	    }
	    else if(selectedItem.getId() == Constants.Menu.ID_ITEM_MENTIONS)
	    {
	    	fragment = new MentionsLegalesFragment();
	    }
	    
	    if (fragment != null) {
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        // replace removes whatever fragment the content frame held, so only one content
	        // fragment is shown at a time.
	        fragmentTransaction.replace(R.id.content_frame, fragment);
	        fragmentTransaction.commit();
	
	        // update selected item and title, then close the drawer
	        mTitle = selectedItem.getLabel();
	        this.setTitle(mTitle);
	        mDrawerLeft.setItemChecked(position, true);
	        mLeftadapter.setClickedPosition(position);
	        // Only theme entries set idTheme; for every other entry theme stays null, which clears
	        // the adapter's current theme.
	        if(idTheme != 0)
	        {
	        	DAOTheme themeBDD = new DAOTheme(mContext);
    			themeBDD.open();
    			theme = themeBDD.getThemeById(idTheme);
    			themeBDD.close();
	        }
	        mLeftadapter.setCurrentTheme(theme);
	        // Redraws the rows so the new clicked position and current theme show.
	        mLeftadapter.notifyDataSetChanged();
	    }
	    // Runs even when no fragment was created, so any tap closes the drawer.
	    mDrawerLayout.closeDrawer(mDrawerLeft);
	}
    
    public DrawerLayout getDrawerLayout()
    {
    	return mDrawerLayout;
    }
    
	/**
	 * Replaces the adapter contents with a fresh populateMenu result, for example after the stored
	 * themes change; does nothing until onCreate has created the adapter.
	 */
	public void updateListMenu()
	{
		if(mLeftadapter != null)
		{
			mLeftadapter.clear();
			List<NavDrawerItem> data = populateMenu();
			for(NavDrawerItem item : data)
			{
				mLeftadapter.add(item);
			}
		}
	}
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the drawer indicator with the drawer's open or closed state once the restored
        // state has been applied.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on so the toggle can refresh its drawable.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu_app, menu);
        return true;
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Looks up mPosition in a freshly built list; search and location stay visible for every
		// entry except notifications and the legal notices.
		NavDrawerItem selectedItem = populateMenu().get(mPosition);
		
		MenuItem itemSearch = menu.findItem(R.id.search);
		MenuItem itemLocation = menu.findItem(R.id.location);
		itemSearch.setVisible((selectedItem.getId() == Constants.Menu.ID_ITEM_NOTIFICATIONS || selectedItem.getId() == Constants.Menu.ID_ITEM_MENTIONS) ? false : true);
		itemLocation.setVisible((selectedItem.getId() == Constants.Menu.ID_ITEM_NOTIFICATIONS || selectedItem.getId() == Constants.Menu.ID_ITEM_MENTIONS) ? false : true);

		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
    	switch(item.getItemId()) {
	    	case android.R.id.home:
	    		// The drawer is toggled by hand here; the item is still passed to the superclass
	    		// afterwards, and its result is returned.
	    		if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
	                mDrawerLayout.closeDrawer(mDrawerLeft);
	            } else {
	                mDrawerLayout.openDrawer(mDrawerLeft);
	            }
	    		break;
	    	case R.id.search:
	    		i = new Intent(mContext, SearchActivity.class);
		        startActivity(i);
		        break;
	    	case R.id.location:
	    		i = new Intent(mContext, LocalisationActivity.class);
		        startActivity(i);
		        break;
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The hardware menu key toggles the drawer and is consumed by returning true; other keys
    	// keep the default handling.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            } else {
                mDrawerLayout.openDrawer(mDrawerLeft);
            }
            return true;
        }
               
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void onBackPressed() {
    	// An open drawer takes the back press first; the double-press exit applies only when it is
    	// closed. For example, presses at 0 ms and 2000 ms exit, while presses at 0 ms and 4000 ms
    	// only show the toast again, because the flag was cleared at 3500 ms.
    	if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
            mDrawerLayout.closeDrawer(mDrawerLeft);
        } else {
            if (doubleBackToExitPressedOnce)
            {
            	finish();
            }
            else
            {
            	doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.double_tap_exit), Toast.LENGTH_SHORT).show();
                
                // The Handler is created on the thread that handles back presses, so the reset
                // runs on that same looper.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, TIME_TO_EXIT);
            }
    	}
    }

    
    /********** Menu Click Listeners **********/
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's position goes straight to selectItem, so the adapter's order must
            // match populateMenu's order.
            selectItem(position);
        }
    }

}
