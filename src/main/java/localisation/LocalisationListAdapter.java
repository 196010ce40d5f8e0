/*
 * Builds the rows of a mixed list whose items are either events (promotions included) or
 * organisers, each matched by index with a distance in a parallel list. getView asks
 * getItemViewType which of the two layouts to use, then hands the row to getEventView or
 * getOrganisateurView. Both reuse a recycled row through the holder stored in its tag, then refill
 * every text and image. The two lists are held by reference, so the caller appends to them and
 * calls notifyDataSetChanged to refresh. Images load asynchronously through the shared ImageLoader
 * instance.
 */
package localisation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordenex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import metiers.Event;
import metiers.Organisateur;
import metiers.Promotion;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import utils.Tools;
import utils.TypeFaceHelper;

import views.SquareImageView;

public class LocalisationListAdapter extends BaseAdapter {

	private Activity mActivity;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the caller's list. Items here and distances in listDistances
	 * must line up by position.
	 */
	private ArrayList<Object> listObjects = new ArrayList<Object>();
	private ArrayList<Float> listDistances = new ArrayList<Float>();
	private ImageLoader imageLoader;

	/**
	 * Row types returned by getItemViewType. They must stay within 0 to getViewTypeCount() - 1, so
	 * the list can keep a separate recycle pool for each layout.
	 */
	private static final int TYPE_VIEW_EVENT = 0;
	private static final int TYPE_VIEW_ORGANISATEUR = 1;

	public LocalisationListAdapter(Activity activity, Context context, ArrayList<Object> listObjects, ArrayList<Float> listDistances) {
		mActivity = activity;
		mContext = context;
		imageLoader = ImageLoader.getInstance();
		this.listObjects = listObjects;
		this.listDistances = listDistances;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return listObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return listObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts whenever rows are inserted or removed before
		// it.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts mean a recycled view passed to getView always comes from a row of the same
		// type, so the holder cast in each builder matches.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Promotion is a subtype of Event, so promotions also take the event layout. Anything
		// else, null included, is sent to the organiser layout.
		Object object = getItem(position);
		if (object instanceof Event) {
			return TYPE_VIEW_EVENT;
		}
		return TYPE_VIEW_ORGANISATEUR;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
			case TYPE_VIEW_EVENT :
				v = getEventView(position, v, parent);
				break;
			case TYPE_VIEW_ORGANISATEUR :
				v = getOrganisateurView(position, v, parent);
				break;
		}
		return v;
	}

	public View getEventView(int position, View v, ViewGroup parent) {
		EventHolder eventHolder;
		Event event;
		// Both branches yield the same object as an Event; the Promotion cast only narrows the
		// static type.
		if (getItem(position) instanceof Promotion) {
			event = (Promotion) getItem(position);
		} else {
			event = (Event) getItem(position);
		}
		// A null view means there is no row to recycle. The layout is inflated and its children
		// are cached in a holder set as the tag, so later reuse skips findViewById.
		if (v == null) {
			eventHolder = new EventHolder();
			v = inflater.inflate(R.layout.localisation_list_event_item, parent, false);
			eventHolder.imgMiniature = (SquareImageView) v.findViewById(R.id.miniature);
			eventHolder.tvDistance = (TextView) v.findViewById(R.id.distance);
			eventHolder.tvTitle = (TextView) v.findViewById(R.id.titre);
			eventHolder.tvDate = (TextView) v.findViewById(R.id.date);
			eventHolder.tvOrganisateur = (TextView) v.findViewById(R.id.organisateur);
			v.setTag(eventHolder);
		} else {
			eventHolder = (EventHolder) v.getTag();
		}

		// The thumbnail width is a quarter of the screen width, reset on every bind. For example,
		// 1080 * 25 / 100 gives 270.
		eventHolder.imgMiniature.getLayoutParams().width = Math.round(Tools.getScreenWidth(mActivity) * 25 / 100);
		if (event.getMiniature() != null && !event.getMiniature().equals("")) {
			imageLoader.displayImage(event.getMiniature(), eventHolder.imgMiniature);
		} else {
			// Without a thumbnail URL, a recycled row gets the placeholder instead of the previous
			// row's thumbnail, and its pending load is dropped.
			imageLoader.cancelDisplayTask(eventHolder.imgMiniature);
			eventHolder.imgMiniature.setImageResource(R.drawable.mini_noimage);
		}

		// The distances list may be shorter than the objects list. Without this check
		// get(position) would throw. Missing texts are cleared, since rows are recycled.
		if (listDistances.size() > position) {
			// The typeface is set again on every bind because the row may have been recycled.
			eventHolder.tvDistance.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
			// The float becomes text through String.valueOf and is inserted into the kilometres
			// format. For example, 2.5f gives "2.5".
			eventHolder.tvDistance.setText(String.format(mContext.getResources().getString(R.string.localisation_list_kilometers),
					String.valueOf(listDistances.get(position))));
		} else {
			eventHolder.tvDistance.setText("");
		}

		if (event.getTitre() != null && !event.getTitre().equals("")) {
			eventHolder.tvTitle.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
			eventHolder.tvTitle.setText(event.getTitre());
		} else {
			eventHolder.tvTitle.setText("");
		}

		// Both dates must be present and in yyyy-MM-dd form for parseLocalDate. If either is
		// missing, the date text is cleared.
		if (event.getDateDebut() != null && !event.getDateDebut().equals("") && event.getDateFin() != null && !event.getDateFin().equals("")) {
			eventHolder.tvDate.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));

			DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd").withLocale(Locale.FRANCE);
			LocalDate dateDebut = dtfOut.parseLocalDate(event.getDateDebut());
			LocalDate dateFin = dtfOut.parseLocalDate(event.getDateFin());
			String strDate;
			// Dates more than one day apart take the long form: start day, short month, end day,
			// short month. Otherwise the short form shows the start's weekday, day and full month.
			// For example, dates three days apart give getDays() 3 and the long form, while
			// consecutive days give 1 and the short form.
			if (Days.daysBetween(dateDebut, dateFin).getDays() > 1) {
				strDate = String.format(mContext.getResources().getString(R.string.localisation_list_date_long_event), String.valueOf(dateDebut.getDayOfMonth()),
						dateDebut.monthOfYear().getAsShortText(Locale.FRENCH), String.valueOf(dateFin.getDayOfMonth()),
						dateFin.monthOfYear().getAsShortText(Locale.FRENCH));
			} else {
				strDate = String.format(mContext.getResources().getString(R.string.localisation_list_date_short_event), dateDebut.dayOfWeek()
						.getAsText(Locale.FRENCH), String.valueOf(dateDebut.getDayOfMonth()), dateDebut.monthOfYear().getAsText(Locale.FRENCH));
			}
			if (strDate != null) {
				eventHolder.tvDate.setText(Tools.ucFirst(strDate));
			}
		} else {
			eventHolder.tvDate.setText("");
		}

		// The organiser name uses the regular weight, unlike the light weight of the other event
		// texts.
		if (event.getOrganisateurName() != null && !event.getOrganisateurName().equals("")) {
			eventHolder.tvOrganisateur.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, mContext));
			eventHolder.tvOrganisateur.setText(event.getOrganisateurName());
		} else {
			eventHolder.tvOrganisateur.setText("");
		}

		return v;
	}

	public View getOrganisateurView(int position, View v, ViewGroup parent) {
		OrganisateurHolder organisateurHolder;
		// The cast relies on the list holding only Event and Organisateur objects, since every
		// non-Event item is routed here.
		Organisateur organisateur = (Organisateur) getItem(position);
		if (v == null) {
			organisateurHolder = new OrganisateurHolder();
			v = inflater.inflate(R.layout.localisation_list_organisateur_item, parent, false);
			organisateurHolder.tvName = (TextView) v.findViewById(R.id.name);
			organisateurHolder.tvCity = (TextView) v.findViewById(R.id.ville);
			organisateurHolder.imgLogo = (CircleImageView) v.findViewById(R.id.miniature);
			organisateurHolder.prbLogo = (ProgressBar) v.findViewById(R.id.loading);
			v.setTag(organisateurHolder);
		} else {
			organisateurHolder = (OrganisateurHolder) v.getTag();
		}

		if (organisateur.getName() != null) {
			organisateurHolder.tvName.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
			organisateurHolder.tvName.setText(Tools.ucFirst(organisateur.getName()));
		}

		if (organisateur.getVille() != null) {
			// With no distance at this position, the city line shows String.valueOf(0.0f), which
			// is "0.0".
			float d = 0.0f;
			if (listDistances.size() > position) {
				d = listDistances.get(position);
			}
			organisateurHolder.tvCity.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
			organisateurHolder.tvCity.setText(String.format(mContext.getResources().getString(R.string.localisation_organisateur_city), organisateur.getVille(),
					String.valueOf(d)));
		}

		// The logo is a square a fifth of the screen width. For example, floor(1080 * 20 / 100)
		// gives 216.
		organisateurHolder.imgLogo.getLayoutParams().width = (int) Math.floor(Tools.getScreenWidth(mActivity) * 20 / 100);
		organisateurHolder.imgLogo.getLayoutParams().height = (int) Math.floor(Tools.getScreenWidth(mActivity) * 20 / 100);
		if (organisateur.getLogo() != null && !organisateur.getLogo().equals("")) {
			// This local is never reassigned, so the anonymous listener can capture it. It refers
			// to the holder of this very row view.
			OrganisateurHolder holder = organisateurHolder;

			// Surrounding whitespace is trimmed from the logo URL before it is handed to the
			// loader.
			imageLoader.displayImage(organisateur.getLogo().trim(), organisateurHolder.imgLogo, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The spinner shows while the logo downloads and is hidden once it has loaded,
					// failed or been cancelled.
					holder.prbLogo.setVisibility(ProgressBar.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.prbLogo.setVisibility(ProgressBar.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.prbLogo.setVisibility(ProgressBar.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					holder.prbLogo.setVisibility(ProgressBar.GONE);
				}
			});
		} else {
			// With no logo URL, the placeholder is set directly on the recycled view.
			organisateurHolder.imgLogo.setImageResource(R.drawable.mini_noimage);
		}
		return v;
	}

	/**
	 * Cached child views of an organiser row, stored as the row's tag.
	 */
	public class OrganisateurHolder {
		TextView tvName, tvCity;
		CircleImageView imgLogo;
		ProgressBar prbLogo;
	}

	/**
	 * Cached child views of an event row, stored as the row's tag.
	 */
	public class EventHolder {
		ImageView imgMiniature;
		TextView tvTitle, tvDate, tvOrganisateur, tvDistance;
	}
}
