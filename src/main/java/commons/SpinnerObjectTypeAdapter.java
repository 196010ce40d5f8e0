/*
 * Feeds the action bar's list-navigation spinner, where each item wraps one title string. The
 * closed spinner shows the fixed prompt "Que recherchez-vous ?" above the selected item's title,
 * while dropdown rows show only the title. Each view uses its own layout, and views passed back in
 * are reused instead of being inflated again.
 */
package commons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordenex.R;

import java.util.ArrayList;

public class SpinnerObjectTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SpinnerObjectTypeItem> listSpinnerItems;
	private Context context;

	public SpinnerObjectTypeAdapter(Context context,
						   ArrayList<SpinnerObjectTypeItem> listSpinnerItems) {
		this.listSpinnerItems = listSpinnerItems;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listSpinnerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listSpinnerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is not reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SpinnerObjectTypeItem spinnerItem = listSpinnerItems.get(position);
		if (convertView == null) {
			// Inflated with a null parent, so layout params declared on the item layout's root are
			// not applied.
			convertView = mInflater.inflate(
					R.layout.localisation_spinner_object_item, null);

		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
		TextView tvSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
		if (spinnerItem != null) {
			tvTitle.setText("Que recherchez-vous ?");
			if (spinnerItem.getTitle() != null) {
				tvSubtitle.setText(spinnerItem.getTitle());
			}
		}

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		SpinnerObjectTypeItem spinnerItem = listSpinnerItems.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.localisation_spinner_object_subitem, null);

		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
		// A null item or a null title leaves the row's text as it is.
		if (spinnerItem != null && spinnerItem.getTitle() != null) {
			tvTitle.setText(spinnerItem.getTitle());
		}

		return convertView;
	}
}
