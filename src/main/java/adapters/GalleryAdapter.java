/*
 * Pages through a list of image URLs, each page holding a zoomable PhotoView and a progress
 * spinner. instantiateItem inflates a page, starts the image load through the shared ImageLoader
 * and adds the page to the container. The inflated view itself serves as the page key, which
 * destroyItem removes and isViewFromObject compares by identity.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lordenex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class GalleryAdapter extends PagerAdapter  {
	 
    private ArrayList<String> listImages = new ArrayList<String>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions defaultOptions;
    private LayoutInflater inflater;
    private Context context;
 
    public GalleryAdapter(Context c, ArrayList<String> list) {
        this.listImages = list;
        context = c;
        inflater = LayoutInflater.from(context);
        // Memory and disk caching are both turned off, so each time a page is instantiated its
        // image is downloaded again.
        defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.build();
    }

    @Override
    public int getCount() {
        return listImages.size();
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.gallery_item, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
        final ProgressBar prb = (ProgressBar) view.findViewById(R.id.loading);
        
        // The URL is trimmed before loading. The spinner is shown when loading starts and hidden
        // when it completes.
        imageLoader.displayImage(listImages.get(position).trim(), photoView, defaultOptions, 
					new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        	prb.setVisibility(View.VISIBLE);
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                        	prb.setVisibility(View.GONE);
                        }
                 }
        );
 
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key and the view are the same
        // object.
        return view == object;
    }
    
}
