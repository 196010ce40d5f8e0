/*
 * Shows organisers in a list with sticky section headers, using one of two row layouts depending
 * on whether the organiser has any offers. mSectionIndices gives the first position of each
 * section and mSectionNames the matching titles. getSectionForPosition maps a row to its section,
 * which serves both as the header id and as the index into the names. getView sends each row to
 * getNormalView or getOffresView, which share the ViewHolder class and fill the name and logo
 * through the shared ImageLoader. The offers layout also gets one small icon per offer that has an
 * icon.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import metiers.Offre;
import metiers.Organisateur;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.Tools;
import utils.TypeFaceHelper;

public class OrganisateurListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	
	//Constantes définissants les types de vues
    private static final int VIEW_NORMAL = 0;
    /**
     * getViewTypeCount must stay equal to the number of these values, so that recycled rows keep
     * their own layout.
     */
    private static final int VIEW_OFFRES = 1;
	
	/**
	 * The normal layout fills adresse and the offers layout fills layoutOffres. The other field
	 * stays null for that row, and each row builder uses only its own layout's fields.
	 */
	public class ViewHolder {
		
		TextView nom;
		TextView adresse;
		CircleImageView miniature;
		ProgressBar prb;
		RelativeLayout zone_miniature;
		LinearLayout layoutOffres;
		
	}
	
	public class HeaderViewHolder {
		TextView titre;
	}
	
	private ArrayList<Organisateur> mList = new ArrayList<Organisateur>();
	/**
	 * The two section lists must be parallel and ascending: entry i of mSectionIndices is the
	 * first list position of section i, which is titled by entry i of mSectionNames.
	 */
	private ArrayList<Integer> mSectionIndices = new ArrayList<Integer>();
	private ArrayList<String> mSectionNames = new ArrayList<String>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Context context;
	private Activity activity;
	
	public OrganisateurListAdapter(Activity a, Context c, ArrayList<Organisateur> tmp_list, ArrayList<Integer> tmp_section_indices, ArrayList<String> tmp_section_names) {
		mList = tmp_list;
		mSectionIndices = tmp_section_indices;
		mSectionNames = tmp_section_names;
		this.activity = a;
		this.context = c;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
    
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        Organisateur organisateur = (Organisateur) getItem(position);
        
        // A null or empty offer list gives the normal layout.
        return organisateur.getListOffres() != null && organisateur.getListOffres().size() > 0 ? VIEW_OFFRES : VIEW_NORMAL;
    }
	
	public boolean getImageStatut(int position) {
		Organisateur organisateur = (Organisateur) getItem(position);
		
		boolean trouve = true;
		// Blank logos count as absent. getLogo must not return null, because trim is called on it.
		if(organisateur.getLogo().trim().equals("")) {
			trouve = false;
		}
		
		return trouve;
	}
	
	@Override
    public long getHeaderId(int position) {
        // Rows with the same section index share one header.
        return getSectionForPosition(position);
    }

    /**
     * Scans the start positions for the first one beyond position and returns the section before
     * it; if none is beyond, the row belongs to the last section. With indices 0, 5 and 9,
     * position 4 stops at 5 and gives 0, position 6 stops at 9 and gives 1, and position 12 gives
     * 2. An empty index list gives -1.
     */
    public int getSectionForPosition(int position) {
        int section = 0;
        for (int i = 0; i < mSectionIndices.size(); i++) {
            if (position < mSectionIndices.get(i)) {
                section = i - 1;
                return section;
            }
        }
        
        section = mSectionIndices.size() - 1;
        
        return section;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
        	
        	holder = new HeaderViewHolder();
        	
            convertView = inflater.inflate(R.layout.org_header_item, parent, false);
            holder.titre = (TextView) convertView.findViewById(R.id.titre);
            
            convertView.setTag(holder);
            
        } else {
        	holder = (HeaderViewHolder) convertView.getTag();
        }
        
        holder.titre.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_REGULAR, context));
        // The title is looked up with the same section index that getHeaderId returns.
        holder.titre.setText(mSectionNames.get(getSectionForPosition(position)));
        
        return convertView;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// Each layout has its own view type, so the convertView passed on was built by the same
		// builder and its tag holds a matching holder.
		if(getItemViewType(position) == VIEW_OFFRES) {
			v = getOffresView(position, v, parent);
		} else {
			v = getNormalView(position, v, parent);
		}
		
		return v;
	}
	
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ViewHolder holder;
		boolean isImage = getImageStatut(position);
		
		Organisateur organisateur = mList.get(position);
		
		if(v == null) {
			
			holder = new ViewHolder();
			
			v = inflater.inflate(R.layout.org_item, parent, false);
			holder.nom = (TextView) v.findViewById(R.id.name);
			holder.adresse = (TextView) v.findViewById(R.id.adresse);
			holder.miniature = (CircleImageView) v.findViewById(R.id.miniature);
			holder.prb = (ProgressBar) v.findViewById(R.id.loading);
			holder.zone_miniature = (RelativeLayout) v.findViewById(R.id.zone_miniature);
			
			v.setTag(holder);
			
		} else {
			// A recycled row keeps the holder it was built with, so its widgets are only looked up
			// once.
			holder = (ViewHolder) v.getTag();
		}
		
		holder.nom.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, context));
		holder.nom.setText(Tools.ucFirst(organisateur.getName()));
		
		String adresse = organisateur.getAdresse();
		
		holder.adresse.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, context));
		holder.adresse.setText(adresse);
		
		// The logo is a square 20% of the screen width, floored. For example, a width of 1080
		// gives 216 by 216.
		holder.miniature.getLayoutParams().width = (int) Math.floor(Tools.getScreenWidth(activity)*20/100);
		holder.miniature.getLayoutParams().height = (int) Math.floor(Tools.getScreenWidth(activity)*20/100);
		
		if(isImage) {
			
			final ViewHolder holder1 = holder;
			
            imageLoader.displayImage(organisateur.getLogo().trim(), holder.miniature,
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
        	// Without a logo, the placeholder drawable replaces any image left from the row's
        	// former organiser.
        	holder.miniature.setImageResource(R.drawable.mini_noimage);
        }
		
		return v;
        
	}
	
	public View getOffresView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ViewHolder holder;
		boolean isImage = getImageStatut(position);
		
		Organisateur organisateur = mList.get(position);
		
		if(v == null) {
			
			holder = new ViewHolder();
			
			// The offers layout has no address view, so holder.adresse stays null in these rows.
			v = inflater.inflate(R.layout.org_item_offres, parent, false);
			holder.nom = (TextView) v.findViewById(R.id.name);
			holder.miniature = (CircleImageView) v.findViewById(R.id.miniature);
			holder.prb = (ProgressBar) v.findViewById(R.id.loading);
			holder.zone_miniature = (RelativeLayout) v.findViewById(R.id.zone_miniature);
			holder.layoutOffres = (LinearLayout) v.findViewById(R.id.layoutOffres);
			
			v.setTag(holder);
			
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Icon slots are made again each time the row is shown, as a recycled row may come from
		// an organiser with other offers: one for each offer with a non-empty icon. Each slot is
		// 15dp square with a 10dp right margin, and icons are loaded into them further down.
		holder.layoutOffres.removeAllViews();
		if(organisateur.getListOffres() != null && organisateur.getListOffres().size() > 0) {
			
			for(Offre offre: organisateur.getListOffres()) {
				
				// This icon test matches the one in the loading loop below, so the number of slots
				// equals the number of offers that get an icon.
				if(offre.getIcon() != null && !offre.getIcon().equals("")) {
					//ajouter une image par offre
					ImageView iconOffre = new ImageView(context);
					
					LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(Tools.convertDensityToPixel(15, context), Tools.convertDensityToPixel(15, context));
					paramsIcon.setMargins(0, 0, Tools.convertDensityToPixel(10, context), 0);
					iconOffre.setLayoutParams(paramsIcon);
					holder.layoutOffres.addView(iconOffre);
				}
			}
			
		}
		
		holder.nom.setTypeface(TypeFaceHelper.getTypeFace(TypeFaceHelper.MyTypeFace.ROBOTO_LIGHT, context));
		holder.nom.setText(Tools.ucFirst(organisateur.getName()));
		
		// The logo gets the same square sizing as in the normal layout.
		holder.miniature.getLayoutParams().width = (int) Math.floor(Tools.getScreenWidth(activity)*20/100);
		holder.miniature.getLayoutParams().height = (int) Math.floor(Tools.getScreenWidth(activity)*20/100);
		
		if(isImage) {
			
			final ViewHolder holder1 = holder;
			
            imageLoader.displayImage(organisateur.getLogo().trim(), holder.miniature,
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
        	holder.miniature.setImageResource(R.drawable.mini_noimage);
        }
		
		if(organisateur.getListOffres() != null && organisateur.getListOffres().size() > 0) {
				
			// Index of the next icon slot to fill.
			int slot = 0;
			for(int j = 0; j < organisateur.getListOffres().size(); j++) {
				
				Offre offre = organisateur.getListOffres().get(j);
				
				// Only offers with a non-empty icon have a slot, so each of them receives the next
				// slot in order, and offers without an icon are skipped.
				if(offre.getIcon() != null && !offre.getIcon().equals("") && holder.layoutOffres.getChildCount() > slot) {
					View v1 = holder.layoutOffres.getChildAt(slot++);
					// All children were added above as ImageViews, so this check passes for each
					// slot.
					if(v1 instanceof ImageView) {
						ImageView iconView = (ImageView) v1;
						// The icon URL is loaded untrimmed, with the loader's default options and
						// no spinner.
						imageLoader.displayImage(offre.getIcon(), iconView);
					}
				}
			}
			
		}
		
		return v;
        
	}
	
}
