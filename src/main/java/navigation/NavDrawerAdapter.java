/*
 * Builds the rows of a navigation drawer list from NavDrawerItem objects, using one of three
 * layouts per row: a labelled menu entry with an optional icon, a section header, or a row of
 * social and contact buttons. getView picks getItemView, getSectionView or getSocialView from the
 * item's type. Each of these inflates its layout only when no recycled view is passed, and
 * otherwise reuses the holder stored in the view's tag. The owner sets the highlighted row with
 * setClickedPosition and the highlight colour with setCurrentTheme. Both are read only when a row
 * is next bound, so rows already on screen keep their old colours until the list rebinds them, for
 * example after notifyDataSetChanged.
 */
package navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import metiers.Theme;

import utils.TypeFaceHelper;

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem>
{
	private Context context;
	private LayoutInflater inflater;
	private List<NavDrawerItem> mMenuList;
	/**
	 * Index of the row drawn as selected; it starts at 0, so the first row is highlighted until
	 * setClickedPosition is called.
	 */
	private int clickedPosition;
    /**
     * Supplies the selected row's background colour; while it or its colour is null, the red
     * colour resource is used instead.
     */
    private Theme currentTheme;
    /**
     * Shared image loader instance used only for dynamic icons; the library requires it to be
     * initialised before displayImage is called.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Constructor
	 *
	 * @param context The current context.
     * @param textViewResourceId
	 * @param menuList The menu list with all items.
	 */
	public NavDrawerAdapter(Context context, int textViewResourceId, List<NavDrawerItem> menuList)
	{
		// The superclass keeps the same list, so getItem and getCount read from menuList;
		// textViewResourceId is only passed up, since getView is overridden.
		super(context, textViewResourceId, menuList);
	    this.context = context;
	    this.inflater = LayoutInflater.from(context);
	    this.mMenuList = menuList;
	}
	
	
	/*==========================================
	 *			Adapter Methods
	 *==========================================*/

	public void setClickedPosition(int position)
    {
		this.clickedPosition = position;
	}

    public void setCurrentTheme(Theme currentTheme)
    {
        this.currentTheme = currentTheme;
    }
	
	/**
	 * Allows to inflate different views for menu item, section item or social links.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		NavDrawerItem menuItem = getItem(position);
		
		// Any type value other than the menu-item and section constants falls through to the
		// social layout.
		if (menuItem.getType() == NavMenuItem.ITEM_TYPE)
			v = getItemView(position, convertView, parent, menuItem);
		
		else if (menuItem.getType() == NavMenuSection.SECTION_TYPE)
			v = getSectionView(convertView, parent, menuItem);
		
		else
			v = getSocialView(convertView, parent, menuItem);
		
		return v;
	}
	
	/**
	 * Child views of a menu-item row, kept in the row's tag so that rebinding a recycled row skips
	 * the findViewById lookups.
	 */
	private static class NavMenuItemHolder
	{
		private CheckedTextView labelView;
		private LinearLayout blocIconView;
		private ImageView iconView;
	}
	
	/**
	 * Inflate the menu item view.
	 * 
	 * @param position The position in the ListView.
	 * @param convertView The existing view.
	 * @param parentView The Parent view.
	 */
	public View getItemView(int position, View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem)
	{
        NavMenuItem menuItem = (NavMenuItem) navDrawerItem;
		final NavMenuItemHolder holder;
		
		// A recycled view is cast to this holder on the assumption that it comes from the same
		// layout, which the list's recycler arranges through getItemViewType.
		if (convertView == null)
		{
			holder = new NavMenuItemHolder();
			convertView = inflater.inflate(R.layout.navdrawer_item, parentView, false);
			holder.labelView = (CheckedTextView) convertView.findViewById(R.id.navmenuitem_label);
			holder.blocIconView = (LinearLayout) convertView.findViewById(R.id.navmenuitem_bloc_icon);
			holder.iconView = (ImageView) convertView.findViewById(R.id.navmenuitem_icon);
			convertView.setTag(holder);
		}
		else
			holder = (NavMenuItemHolder) convertView.getTag();

        holder.labelView.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, context));
		holder.labelView.setText(menuItem.getLabel());
        
        if(!menuItem.isIcon())
        {
			holder.iconView.setVisibility(View.GONE);
		}
		else
		{
			holder.iconView.setVisibility(View.VISIBLE);
			// Colour 0 is fully transparent, so rows that are not selected get no coloured block.
			// Example: with clickedPosition 2, row 2 and a theme colour "#3366FF", the block
			// becomes that colour; with no theme, it uses the red resource.
			int colorBloc = 0;
			if(clickedPosition == position)
				colorBloc = (currentTheme != null && currentTheme.getColor() != null) ? Color.parseColor(currentTheme.getColor()) : context.getResources().getColor(R.color.red);
			// The selected row's icon is tinted white to stand out on its coloured block; every
			// other icon is tinted middle grey.
			final int colorIcon = (clickedPosition == position) ? Color.WHITE : context.getResources().getColor(R.color.middle_grey);
			
			holder.blocIconView.setBackgroundColor(colorBloc);
            // For dynamic icons, getIcon holds an image URI to load. Otherwise it holds a drawable
            // resource id written as decimal text.
            if(menuItem.isDynamicIcon())
            {
                // resetViewBeforeLoading clears the image a recycled row showed before, while the
                // new image loads. The result is cached in memory and on disk.
                DisplayImageOptions ImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .resetViewBeforeLoading(true)
                        .build();
                imageLoader.displayImage(menuItem.getIcon(), holder.iconView, ImageOptions, new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        // The tint is applied only after the bitmap has been set, using the colour
                        // computed for this bind.
                        holder.iconView.setColorFilter(colorIcon, PorterDuff.Mode.MULTIPLY);
                    }
                });
            }
            else
            {
                // The icon text is parsed back into a drawable resource id; text that is not a
                // number makes parseInt throw NumberFormatException.
                holder.iconView.setImageResource(Integer.parseInt(menuItem.getIcon()));
                holder.iconView.setColorFilter(colorIcon, PorterDuff.Mode.MULTIPLY);
            }
			
		}

		return convertView;
	}

	
	/**
	 * Holder for section.
	 */
	private class NavMenuSectionHolder
	{
		private TextView labelView;
	}
	
	/**
	 * Inflate the section item view.
	 * 
	 * @param convertView The existing view.
	 * @param parentView The Parent view.
	 */
	public View getSectionView(View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem)
	{
		NavMenuSection menuSection = (NavMenuSection) navDrawerItem;
		// Stays null when a recycled view is passed in, and is then taken from the view's tag.
		NavMenuSectionHolder holder = null;

		if(convertView == null)
		{
		    convertView = inflater.inflate(R.layout.navdrawer_section, parentView, false);
		    TextView labelView = (TextView) convertView.findViewById(R.id.navmenusection_label);
		    holder = new NavMenuSectionHolder();
		    holder.labelView = labelView;
		    convertView.setTag(holder);
		}
		if(holder == null) holder = (NavMenuSectionHolder) convertView.getTag();

        holder.labelView.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, context));
		holder.labelView.setText(menuSection.getLabel());
		
		// Setting even a null click listener marks the view clickable. The header row therefore
		// takes the touch, and the list's item click handler does not fire for it.
		convertView.setOnClickListener(null);
		convertView.setOnLongClickListener(null);
		
		return convertView;
	}


    /**
     * Holder for social links.
     */
    private class NavMenuSocialHolder
    {
        private ImageView img_facebook;
        private ImageView img_twitter;
        private ImageView img_contact;
    }

    /**
     * Inflate the social links view.
     *
     * @param convertView The existing view.
     * @param parentView The Parent view.
     */
    public View getSocialView(View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem)
    {
        NavMenuSocialHolder holder = null;

        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.navdrawer_social, parentView, false);
            holder = new NavMenuSocialHolder();
            holder.img_facebook = (ImageView) convertView.findViewById(R.id.facebook);
            holder.img_twitter = (ImageView) convertView.findViewById(R.id.twitter);
            holder.img_contact = (ImageView) convertView.findViewById(R.id.contact);
            convertView.setTag(holder);
        }
        if(holder == null) holder = (NavMenuSocialHolder) convertView.getTag();


        // All three listeners are attached again on every bind. The two link buttons open a web
        // page through an ACTION_VIEW intent started from the adapter's context.
        holder.img_facebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent_transport = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
                context.startActivity(intent_transport);
            }
        });

        holder.img_twitter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent_transport = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplepage"));
                context.startActivity(intent_transport);
            }
        });


        holder.img_contact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ACTION_SEND with the message/rfc822 type limits the choice to mail apps. The
                // recipient goes in EXTRA_EMAIL, which expects a String array.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "contact@app.example"});
                emailIntent.setType("message/rfc822");
                context.startActivity(emailIntent);
            }
        });

        convertView.setOnClickListener(null);
        convertView.setOnLongClickListener(null);

        return convertView;
    }
	
	/**
	 * Return the type for the current item.
	 */
	@Override
	public int getItemViewType(int position)
	{
		// The list uses this value to decide which recycled views can be handed back as
		// convertView for this row.
		return getItem(position).getType();
	}

	/**
	 * Return the number of types.
	 */
	@Override
	public int getViewTypeCount()
	{
		// One view type each for the menu item, section and social layouts.
		return 3;
	}

	
}
