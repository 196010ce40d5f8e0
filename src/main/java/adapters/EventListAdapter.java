/*
 * Binds a list of events to list rows and picks one of two row layouts from the number of calendar
 * days between an event's start and end. getItemViewType parses both date strings with the shared
 * formatter to choose the layout. getView inflates that layout once per recycled row, keeps its
 * widgets in an EventHolder stored as the view tag, then fills the title, in-progress marker,
 * dates, organiser and thumbnail. getImageStatut decides whether the thumbnail is fetched through
 * the shared ImageLoader or replaced by a placeholder drawable.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

import metiers.Event;
import metiers.Promotion;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import utils.Tools;
import utils.TypeFaceHelper;

public class EventListAdapter extends BaseAdapter {
	
	//Constantes définissants les types de vues
    private final static int TYPE_SHORT_EVENT = 0;
    /**
     * These are the two view types. getViewTypeCount must stay equal to the number of values here,
     * so the list only recycles rows between rows of the same layout.
     */
    private final static int TYPE_LONG_EVENT = 1;
    
    /**
     * Widget cache kept in a row's tag. The short layout fills jour and mois, and the long one
     * fills dateDebut and dateFin. The other pair stays null for that row, so getView only touches
     * the pair that matches the row's type.
     */
    public class EventHolder {
		
		TextView jour;
		TextView mois;
		TextView titre;
		TextView dateDebut;
		TextView dateFin;
		ImageView miniature;
		ProgressBar prb;
		RelativeLayout zone_miniature;
		TextView organisateur;
		ImageView imgEventProgress;
	}
	
	private ArrayList<Event> mylist = new ArrayList<Event>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Context mContext;
	private Activity activity;
	/**
	 * Parses event dates of the form yyyy-MM-dd HH:mm:ss. A string not in that form makes
	 * parseLocalDate throw, both in getItemViewType and in getView.
	 */
	private DateTimeFormatter formatter;
	
	public EventListAdapter(Activity a, Context c, ArrayList<Event> tmp_list) {
		mylist = tmp_list;
		this.activity = a;
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.FRANCE);
	}
	
	@Override
	public int getCount() {
		return mylist.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
    
        // Two layouts, matching TYPE_SHORT_EVENT and TYPE_LONG_EVENT.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        Event event = (Event) getItem(position);
        
        LocalDate dateDebut = formatter.parseLocalDate(event.getDateDebut());
        LocalDate dateFin = formatter.parseLocalDate(event.getDateFin());
        
        // LocalDate keeps only the day, so hours are ignored. A start on day D at 23:00 and an end
        // on day D+1 at 01:00 gives 1, a short row, while an end on D+2 gives 2, a long row. An
        // end before the start gives a negative count, which also gets the short layout.
        int intervalDay = Days.daysBetween(dateDebut, dateFin).getDays();
        
        return intervalDay <= 1 ? TYPE_SHORT_EVENT : TYPE_LONG_EVENT;
    }
	
	public boolean getImageStatut(int position) {
		Event event = (Event) getItem(position);
		
		boolean trouve = true;
		// Blank or whitespace-only thumbnails count as absent. getMiniature must not return null,
		// because trim is called on it.
		if(event.getMiniature().trim().equals("")) {
			trouve = false;
		}
		
		return trouve;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		EventHolder holder;
		
		boolean isImage = getImageStatut(position);
		// The type decides both the layout inflated for a new row and which date widgets are
		// filled below. A recycled convertView comes from a row of the same type, so its holder
		// has the needed fields.
		int viewType = getItemViewType(position);
		Event event;
		// Both branches keep the same object, held as an Event, so the rest of the method treats
		// promotions and events alike.
		if(getItem(position) instanceof Promotion) {
			event = (Promotion) getItem(position);
		} else {
			event = (Event) getItem(position);
		}
		
		LocalDate dateDebut = formatter.parseLocalDate(event.getDateDebut());
        LocalDate dateFin = formatter.parseLocalDate(event.getDateFin());
		
		if(v == null) {
			
			holder = new EventHolder();
			
			switch (viewType) {
				case TYPE_SHORT_EVENT:
					v = inflater.inflate(R.layout.event_short_item, parent, false);
					holder.titre = (TextView) v.findViewById(R.id.titre);
					holder.jour = (TextView) v.findViewById(R.id.jour);
					holder.mois = (TextView) v.findViewById(R.id.mois);
					holder.miniature = (ImageView) v.findViewById(R.id.miniature);
					holder.prb = (ProgressBar) v.findViewById(R.id.loading);
					holder.zone_miniature = (RelativeLayout) v.findViewById(R.id.zone_miniature);
					holder.organisateur = (TextView) v.findViewById(R.id.organisateur);
					holder.imgEventProgress = (ImageView) v.findViewById(R.id.event_progress);
					break;
				case TYPE_LONG_EVENT:
					v = inflater.inflate(R.layout.event_long_item, parent, false);
					holder.titre = (TextView) v.findViewById(R.id.titre);
					holder.dateDebut = (TextView) v.findViewById(R.id.dateDebut);
					holder.dateFin = (TextView) v.findViewById(R.id.dateFin);
					holder.miniature = (ImageView) v.findViewById(R.id.miniature);
					holder.prb = (ProgressBar) v.findViewById(R.id.loading);
					holder.zone_miniature = (RelativeLayout) v.findViewById(R.id.zone_miniature);
					holder.organisateur = (TextView) v.findViewById(R.id.organisateur);
					holder.imgEventProgress = (ImageView) v.findViewById(R.id.event_progress);
					break;
			}
			
			// The holder is kept in the tag so that later binds of this recycled row skip the
			// findViewById lookups.
			v.setTag(holder);
			
		} else {
			holder = (EventHolder) v.getTag();
		}
		
		holder.titre.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
		
		// A null title is shown as an empty string, so a recycled row never keeps the previous
		// event's title.
		String title = "";
		if(event.getTitre() != null) {
			title = event.getTitre();
		}
		holder.titre.setText(title);
		
		// Visibility is set in both cases, because a recycled row may still show the marker of its
		// former event.
		if(event.isInProgress()) {
			holder.imgEventProgress.setVisibility(View.VISIBLE);
		} else {
			holder.imgEventProgress.setVisibility(View.GONE);
		}
		
        if(viewType == TYPE_SHORT_EVENT) {
        	
        	holder.jour.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, mContext));
        	// Short rows show only the start date, as the day of the month and the full French
        	// month name.
        	holder.jour.setText(String.valueOf(dateDebut.getDayOfMonth()));
			
			holder.mois.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
			holder.mois.setText(dateDebut.monthOfYear().getAsText(Locale.FRENCH));
			
        } else {
        	
        	// Long rows show both the start and the end, each as the day of the month plus the
        	// abbreviated French month name.
        	String strDateDebut = String.valueOf(dateDebut.getDayOfMonth()) + " " + dateDebut.monthOfYear().getAsShortText(Locale.FRENCH);
        	holder.dateDebut.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
        	holder.dateDebut.setText(strDateDebut);
        	
        	String strDateFin = String.valueOf(dateFin.getDayOfMonth()) + " " + dateFin.monthOfYear().getAsShortText(Locale.FRENCH);
        	holder.dateFin.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
        	holder.dateFin.setText(strDateFin);
        	
        }
		
		/*
		* Organisateur
		*/
		holder.organisateur.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, mContext));
		// As with the title, a null organiser name becomes empty text, so the previous row's name
		// is cleared.
		String organisateur = "";
		if(event.getOrganisateurName() != null) {
			organisateur = event.getOrganisateurName();
		}
		holder.organisateur.setText(organisateur);
		
		// The thumbnail height is 20% of the screen height, floored and set again on every bind.
		// For example, a screen height of 1920 gives 384.
		holder.miniature.getLayoutParams().height = (int) Math.floor(Tools.getScreenHeight(activity)*20/100);
		
		if(isImage) {
			
			final EventHolder holder1 = holder;
			
            // The URI is trimmed to match the blank check in getImageStatut. The loader's
            // callbacks show the spinner while loading and hide it once the image is complete,
            // failed or cancelled.
            imageLoader.displayImage(event.getMiniature().trim(), holder.miniature,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        	holder1.prb.setVisibility(View.VISIBLE);
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                        	holder1.prb.setVisibility(View.GONE);
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        	holder1.prb.setVisibility(View.GONE);
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        	holder1.prb.setVisibility(View.GONE);
                        }
                    });
            
        } else {
        	// A recycled row may still be loading its former event's image: that load is
        	// cancelled and its spinner hidden.
        	imageLoader.cancelDisplayTask(holder.miniature);
        	holder.prb.setVisibility(View.GONE);
        	holder.miniature.setImageResource(R.drawable.mini_noimage);
        }
		
		return v;
        
	}
}
