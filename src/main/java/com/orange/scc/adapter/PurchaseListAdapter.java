/*
 * Supplies item_purchase rows for a list of PurchaseEntity objects. The first time a position is
 * requested, getView inflates the layout and fills a ViewHolder with the picture, title, category,
 * number, account and area views. It stores the holder as the view's tag and keeps the view in
 * holderList, so later calls for that position return the same object. setList must be called
 * before the adapter is attached, because getCount and getItem read the list directly.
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
import com.orange.scc.R;
import com.orange.scc.entity.PurchaseEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class PurchaseListAdapter extends BaseAdapter {
	private List<PurchaseEntity> list ;
	/**
	 * Keyed by list position. A view stored here is returned for that position on every later
	 * getView call, and no code removes entries.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	protected Context context;
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The image options show ic_logo_gray for an empty URI or a failed load, cache in memory and
	 * on disk, honour EXIF orientation and draw with corner radius 0.
	 */
	public PurchaseListAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_logo_gray)
				.showImageOnFail(R.drawable.ic_logo_gray)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}
	public List<PurchaseEntity> getList() {
		return list;
	}

	public void setList(List<PurchaseEntity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// convertView is not used. The row is looked up by position instead, so a given position
		// always gets the same view object.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_purchase, null);
			holder.img_pic = (ImageView) view.findViewById(R.id.item_purchase_pic_img);
			holder.tv_title = (TextView) view.findViewById(R.id.item_purchase_title_tv);
			holder.tv_category = (TextView) view.findViewById(R.id.item_purchase_category_tv);
			holder.tv_num= (TextView) view.findViewById(R.id.item_purchase_num_tv);
			holder.tv_account = (TextView) view.findViewById(R.id.item_purchase_account_tv);
			holder.tv_area= (TextView) view.findViewById(R.id.item_purchase_area_tv);
			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder)view.getTag();
		}
		
		return view;
	}
	
	public class ViewHolder{
		ImageView img_pic ;
		TextView tv_title;
		TextView tv_category;
		TextView tv_num;
		TextView tv_account;
		TextView tv_area;
	}

}
