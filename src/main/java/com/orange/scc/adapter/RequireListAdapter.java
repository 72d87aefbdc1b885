/*
 * Adapts a list of RequireEntity items to rows of the item_require layout. setList must supply the
 * list before getCount, getItem or getView are called. getView inflates the row for a position
 * once, looks up its child views into a ViewHolder set as the row's tag, and caches the row in
 * holderList. Later calls for the same position return that cached row.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.scc.R;
import com.orange.scc.entity.RequireEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class RequireListAdapter extends BaseAdapter {

	/**
	 * Position-keyed row cache. convertView is not used, so each position keeps its own row for
	 * the adapter's lifetime.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	private List<RequireEntity> list;
	
	protected Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private LayoutInflater inflater;

	public RequireListAdapter(Context c) {
		context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_logo_gray)
		.showImageOnFail(R.drawable.ic_logo_gray).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public List<RequireEntity> getList() {
		return list;
	}

	public void setList(List<RequireEntity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// list starts null, so this throws until setList is called.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder holder;
		// The first request for a position builds and caches the row; later requests return the
		// same View object.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_require, null);

			holder.img_pic = (ImageView) view.findViewById(R.id.item_require_pic_img);
			holder.tv_title = (TextView) view.findViewById(R.id.item_require_title_tv);
			holder.tv_category = (TextView) view.findViewById(R.id.item_require_category_tv);
			holder.tv_price = (TextView) view.findViewById(R.id.item_require_price_tv);
			holder.tv_account = (TextView) view.findViewById(R.id.item_require_account_tv);
			holder.tv_storage = (TextView) view.findViewById(R.id.item_require_storage_tv);
			holder.ll_location = (LinearLayout) view.findViewById(R.id.item_require_address_ll);

			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}

		return view;
	}

	/**
	 * Child views of one row, fetched once and reached through the row's tag.
	 */
	public class ViewHolder {
		ImageView img_pic;
		TextView tv_title;
		TextView tv_category;
		TextView tv_price;
		TextView tv_account;
		TextView tv_storage;
		LinearLayout ll_location;

	}
}
