/*
 * Binds a list of GoodsEntity items to rows of the item_shop_good layout, each an image and a
 * name. The list must be set through setList before use. getView inflates a position's row once
 * and keeps it in holderList with a ViewHolder as its tag. On each call it resets the image and
 * text from the item, loading the first image URL through the shared ImageLoader.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.GoodsEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class ShopGoodsListAdapter extends BaseAdapter {

	private List<GoodsEntity> list;
	
	/**
	 * Rows keyed by position and kept for the adapter's lifetime; convertView is ignored.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected Context context = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	
	public ShopGoodsListAdapter(Context c) {
		context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The gray logo on an empty or failed URL, memory and disk caching, EXIF orientation and
		// square corners.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_logo_gray)
		.showImageOnFail(R.drawable.ic_logo_gray).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public List<GoodsEntity> getList() {
		return list;
	}
	
	public void setList(List<GoodsEntity> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// list starts null, so calls made before setList throw NullPointerException.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A new position is inflated and its views looked up. A known position reuses its row,
		// which the code below rebinds.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_shop_good, null);

			holder.img_good = (ImageView) view.findViewById(R.id.item_shop_good_img);
			holder.tv_good = (TextView) view.findViewById(R.id.item_shop_good_tv);
			
			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}
		
		final GoodsEntity e = list.get(position);
		// Only the first image is loaded. The gray logo stands until it loads, and stays for an
		// empty list or an empty first URL.
		holder.img_good.setImageResource(R.drawable.ic_logo_gray);
		// The list check runs first, so get(0) is reached only on a non-empty list.
		if(StringUtil.isNotEmptyList(e.getImgs())) {
			if(StringUtil.isNotEmptyString(e.getImgs().get(0))) {
				imageLoader.displayImage(e.getImgs().get(0), holder.img_good, options, animateFirstListener);
			}
		}
		
		// An empty name leaves the text view blank.
		if(StringUtil.isNotEmptyString(e.getName())) {
			holder.tv_good.setText(e.getName());
		} else {
			holder.tv_good.setText("");
		}
		
		return view;
	}
	
	/**
	 * One row's views, stored as its tag.
	 */
	public class ViewHolder {
		public ImageView img_good;
		public TextView tv_good;
		
	}

}
