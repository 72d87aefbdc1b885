/*
 * Binds a list of ShoperEntity items to rows of the item_shoper layout: shop name, first picture,
 * an address line and a distance label. setList must supply the list before use. getView inflates
 * each position's row once and caches it in holderList with a ViewHolder tag. On every call it
 * rebinds the row from the item, loading the picture through the shared ImageLoader and formatting
 * the distance in meters or kilometers.
 */
package com.orange.scc.adapter;

import android.annotation.SuppressLint;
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
import com.orange.scc.entity.ShoperEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class ShoperListAdapter extends BaseAdapter {
	private List<ShoperEntity> list;
	
	/**
	 * Position-keyed cache of rows; convertView is not used.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected Context context = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	
	public ShoperListAdapter(Context c) {
		context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The default shop image on an empty or failed URL, memory and disk caching, EXIF
		// orientation and square corners.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_shop_default)
		.showImageOnFail(R.drawable.ic_shop_default).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public List<ShoperEntity> getList() {
		return list;
	}
	
	public void setList(List<ShoperEntity> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// list starts null until setList is called, so this throws before then.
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// The row is inflated once per position; later calls reuse it and rebind every field
		// below.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_shoper, null);

			holder.tv_name = (TextView) view.findViewById(R.id.item_shoper_name_tv);
			holder.pic = (ImageView) view.findViewById(R.id.item_shoper_pic_img);
			holder.tv_address = (TextView) view.findViewById(R.id.item_shoper_address_tv);
			holder.img_lbs = (ImageView) view.findViewById(R.id.item_shoper_lbs_img);
			holder.tv_location = (TextView) view.findViewById(R.id.item_shoper_location_tv);
			
			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}
		
		final ShoperEntity e = list.get(position);
		// The default shop image stands until a picture loads, so a cached row never keeps
		// another shop's picture. When images exist but the first URL is empty, ic_logo is set
		// as the background and nothing is loaded.
		holder.pic.setImageResource(R.drawable.ic_shop_default);
		if(StringUtil.isNotEmptyList(e.getImgs()) && e.getImgs().size() > 0) {
			if(StringUtil.isNotEmptyString(e.getImgs().get(0))) {
				imageLoader.displayImage(e.getImgs().get(0), holder.pic, options, animateFirstListener);
			} else {
				 holder.pic.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_logo));
			}
		}
		
		holder.tv_name.setText(e.getShopName());
		// The address falls back to the location, and the view is collapsed only when both are
		// empty. It is reset to VISIBLE first because the row may have been collapsed for an
		// earlier item.
		holder.tv_address.setVisibility(View.VISIBLE);
		if(StringUtil.isNotEmptyString(e.getAddress())){
			holder.tv_address.setText(e.getAddress());
		} else if(StringUtil.isNotEmptyString(e.getLocation())) {
			holder.tv_address.setText(e.getLocation());
		} else {
			holder.tv_address.setVisibility(View.GONE);
		}
		
		// distance is a numeric string in meters; Double.valueOf throws NumberFormatException on
		// text that is not a number.
		if(StringUtil.isNotEmptyString(e.getDistance())){
			holder.tv_location.setVisibility(View.VISIBLE);
			holder.img_lbs.setVisibility(View.VISIBLE);
			// At 1000 or more the value is divided by 1000 and shown in kilometers with two
			// decimals: "1534" gives 1.534, formatted "1.53", so the label reads 距离1.53千米.
			if(Double.valueOf(e.getDistance()) >= 1000) {
				Double distance = (Double.valueOf(e.getDistance())/1000);
				String _distance = new DecimalFormat("######0.00").format(distance);
				holder.tv_location.setText("距离"+_distance+"千米");
			} else {
				// Below 1000 the value stays in meters with one decimal: "850" gives "850.0". The
				// pattern has no required integer digit, so "0.5" gives ".5".
				Double distance = Double.valueOf(e.getDistance());
				String _distance = new DecimalFormat("######.0").format(distance);
				holder.tv_location.setText("距离"+_distance+"米");
			}
			
			// The pin icon is set as the background each time a distance is shown.
			holder.img_lbs.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_qa_lbs_b));
		} else {
			holder.tv_location.setVisibility(View.GONE);
			holder.img_lbs.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Multiplies by the static scale and adds 0.5 before truncating, which rounds positive results
	 * to the nearest int: with scale 2 and spValue 14.3, 28.6 + 0.5 = 29.1, which truncates to 29.
	 */
	public static int sp2px(float spValue) {
        return (int) (spValue * scale + 0.5f);
	}
	
	static float scale;
	
	/**
	 * Views of one row, stored as the row's tag.
	 */
	public class ViewHolder {
		public TextView tv_name;
		public ImageView pic;
		public TextView tv_address;
		public ImageView img_lbs;
		public TextView tv_location;
	}

}
