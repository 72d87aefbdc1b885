/*
 * Pages through a list of image URLs, one zoomable full-screen view per page. With more than one
 * photo, getCount reports Integer.MAX_VALUE and instantiateItem maps each position onto the list
 * with modulo, so paging cycles through the photos. Each page builds a new
 * SubsamplingScaleImageView and starts an asynchronous load through the shared ImageLoader. The
 * bitmap is set on the view when the load completes. destroyItem removes that same view from the
 * container.
 */
package com.orange.scc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orange.android.libs.gallery.ImageSource;
import com.orange.android.libs.gallery.SubsamplingScaleImageView;
import com.orange.scc.R;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右滑动的图片浏览adapter
 * 
 */
public class ImageBrowserAdapter extends PagerAdapter {
	/**
	 * Stays an empty list when the constructor gets null, so getCount returns 0 instead of
	 * throwing.
	 */
	private List<String> mPhotos = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	protected Context mContext;
	protected Activity mActivity;
	private int window_width, window_height;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	private ViewTreeObserver viewTreeObserver;
	private int state_height;
	
	private String mType;

	public ImageBrowserAdapter(Context context, Activity mactivity, List<String> photos,String type) {
		if (photos != null) {
			mPhotos = photos;
		}
		mContext = context;
		mActivity = mactivity;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mType = type;
		
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_logo_gray)
				.showImageOnFail(R.drawable.ic_logo_gray).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();

		// Screen width and height are read once, at construction, from the activity's default
		// display.
		WindowManager window_manager = mActivity.getWindowManager();
		window_width = window_manager.getDefaultDisplay().getWidth();
		window_height = window_manager.getDefaultDisplay().getHeight();
	}

	@Override
	public int getCount() {
		// Example: 3 photos give Integer.MAX_VALUE pages, 1 photo gives a single page with no
		// wrapping, and 0 photos give none.
		return mPhotos.size() > 1 ? Integer.MAX_VALUE : mPhotos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(final ViewGroup container, final int position) {
		
		final SubsamplingScaleImageView pic = new SubsamplingScaleImageView(container.getContext());
		pic.setBackgroundColor(Color.BLACK);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pic.setLayoutParams(lp);

		// Example: with 3 photos, position 7 gives 7 % 3 = 1, the second URL.
		String imgurl = mPhotos.get(position % mPhotos.size());

		 // The load runs asynchronously and is keyed only by URL; when it completes, the bitmap
		 // goes to the view as a cached bitmap.
		 imageLoader.loadImage(imgurl, new SimpleImageLoadingListener(){
			 @Override
			 public void onLoadingComplete(String imageUri, View view,
			 Bitmap loadedImage) {
			 super.onLoadingComplete(imageUri, view, loadedImage);
			 pic.setImage(ImageSource.cachedBitmap(loadedImage));
			 }
			 });
		pic.setZoomEnabled(true);
		// The tag holds the unwrapped pager position, not the photo index.
		pic.setTag(position);

		container.addView(pic);
		// The view itself serves as the page key, which is why isViewFromObject compares by
		// identity.
		return pic;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
