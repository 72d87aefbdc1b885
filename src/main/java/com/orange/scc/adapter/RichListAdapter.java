/*
 * Binds a list of Rich items to rows of the item_rich layout, each showing a title, a time, two
 * counts and an optional picture. setList must be called first, because the list starts null.
 * getView inflates each position's row once and caches it in holderList with a ViewHolder tag. On
 * every call it then fills the row from the item, loading the picture through the shared
 * ImageLoader.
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
import com.orange.scc.entity.Rich;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class RichListAdapter extends BaseAdapter {

	/**
	 * Rows cached per position instead of recycling convertView. setList leaves them in place, and
	 * getView refills them.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	private List<Rich> list;
	
	private Context context = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	
	public RichListAdapter(Context c) {
		context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The gray logo for empty or failed picture URLs, caching in memory and on disk, and
		// square corners.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_logo_gray)
		.showImageOnFail(R.drawable.ic_logo_gray).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public List<Rich> getList() {
		return list;
	}

	public void setList(List<Rich> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder holder;
		// A new position gets an inflated row. A position seen before reuses its row, and the
		// binding below overwrites every field.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_rich, null);

			holder.title = (TextView) view.findViewById(R.id.item_rich_tv_title);
			holder.time = (TextView) view.findViewById(R.id.item_rich_tv_time);
			holder.dis_num = (TextView) view.findViewById(R.id.item_rich_tv_dis_num);
			holder.agree_num = (TextView) view.findViewById(R.id.item_rich_tv_agree_num);
			holder.pic = (ImageView) view.findViewById(R.id.item_rich_img_pic);

			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}
		
		Rich r = list.get(position);
		holder.title.setText(r.getTitle());
		// An empty time becomes INVISIBLE rather than GONE, so the row keeps its layout spacing.
		if(StringUtil.isNotEmptyString(r.getTime())){
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(r.getTime());
		} else {
			holder.time.setVisibility(View.INVISIBLE);
		}
		// Counts are strings shown as given; an empty one shows "0".
		if(StringUtil.isNotEmptyString(r.getDisNum())){
			holder.dis_num.setText(r.getDisNum());
		} else {
			holder.dis_num.setText("0");
		}
		if(StringUtil.isNotEmptyString(r.getAgreeNum())){
			holder.agree_num.setText(r.getAgreeNum());
		} else {
			holder.agree_num.setText("0");
		}
		// Without a picture URL the image view is collapsed. It is set back to VISIBLE when a
		// later item for this row has one.
		if(StringUtil.isNotEmptyString(r.getPic())){
			holder.pic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(r.getPic(), holder.pic, options,
					animateFirstListener);
		} else {
			holder.pic.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Views of one row, held as the row's tag.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView dis_num;
		public TextView agree_num;
		public ImageView pic;
	}
}
