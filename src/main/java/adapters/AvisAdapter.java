/*
 * Feeds a ListView with one row per Avis. A row is inflated only when no recycled view is given,
 * and its four child views are looked up once and kept in an AvisHolder stored as the view's tag.
 * Each getView call then rebinds pseudo, date, rating and message from the item at that position.
 * Fonts come from TypeFaceHelper, which caches them, so setting them on every bind costs only a
 * map lookup.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lordenex.R;

import java.util.ArrayList;

import metiers.Avis;

import utils.TypeFaceHelper;

/**
 * Liste des avis d'un organisateur, une ligne R.layout.avis_item par avis, remplie comme dans
 * OrganisateurFicheActivity.
 */
public class AvisAdapter extends ArrayAdapter<Avis> {

	/**
	 * Cached child views of one row. It lives in the row's tag, so a recycled row skips the four
	 * findViewById calls.
	 */
	public class AvisHolder {
		TextView pseudo;
		TextView date;
		RatingBar rating;
		TextView message;
	}

	private LayoutInflater inflater;
	private Context mContext;

	public AvisAdapter(Context c, ArrayList<Avis> list) {
		super(c, R.layout.avis_item, list);
		mContext = c;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AvisHolder holder;

		if (v == null) {
			holder = new AvisHolder();

			// parent is passed so the row gets its layout params, but attachToRoot is false
			// because the ListView attaches the returned row itself.
			v = inflater.inflate(R.layout.avis_item, parent, false);
			holder.pseudo = (TextView) v.findViewById(R.id.pseudo);
			holder.date = (TextView) v.findViewById(R.id.date);
			holder.rating = (RatingBar) v.findViewById(R.id.rating);
			holder.message = (TextView) v.findViewById(R.id.message);

			v.setTag(holder);
		} else {
			// A recycled row always carries the holder that was set on it when it was first
			// inflated.
			holder = (AvisHolder) v.getTag();
		}

		Avis avis = getItem(position);

		holder.pseudo.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, mContext));
		holder.pseudo.setText(avis.getPseudo());

		holder.date.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
		holder.date.setText(avis.getDate());

		holder.rating.setRating(avis.getNote());

		// Une ligne recyclée a pu masquer son message : on le réaffiche s'il y en a un
		if (avis.getMessage() != null && !avis.getMessage().equals("")) {
			holder.message.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, mContext));
			holder.message.setText(avis.getMessage());
			holder.message.setVisibility(View.VISIBLE);
		} else {
			holder.message.setVisibility(View.GONE);
		}

		return v;
	}
}
