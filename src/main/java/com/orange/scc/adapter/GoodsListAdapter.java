/*
 * Binds GoodsEntity items to product rows with a name, a first picture, a category, an effect, and
 * delete and edit areas. Each position gets one row, built on first bind, kept in holderList with
 * its ViewHolder as tag, and refilled from the item at that position on every getView. The delete
 * and edit views are tagged with the row position on each bind, so the item can be found from
 * either view. Pictures load through the shared ImageLoader with options that fall back to the
 * gray logo.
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
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.GoodsEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

/**
 * 商品列表adapter
 * 
 */
public class GoodsListAdapter extends BaseAdapter {
	/**
	 * Position-to-row cache; it is only added to, so a position keeps its first view even after
	 * setList.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected Context context = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private List<GoodsEntity> list;

	public class ViewHolder {
		public TextView title, cate, effect;
		public ImageView pic;
		public LinearLayout delete, edit;
	}

	public List<GoodsEntity> getList() {
		return list;
	}

	public void setList(List<GoodsEntity> list) {
		this.list = list;
	}

	public GoodsListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_logo_gray)
				.showImageOnFail(R.drawable.ic_logo_gray).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {
		// list starts null, so setList must be called before the adapter is attached.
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
		View view = null;
		ViewHolder holder = null;

		// Only the first bind of a position inflates the layout; convertView is not reused.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_good, null);

			holder.title = (TextView) view.findViewById(R.id.item_good_title_tv);
			holder.cate = (TextView) view.findViewById(R.id.item_good_cate_tv);
			holder.effect = (TextView) view.findViewById(R.id.item_good_effect_tv);
			holder.pic = (ImageView) view.findViewById(R.id.item_good_pic_img);
			holder.delete = (LinearLayout) view.findViewById(R.id.item_good_delete_ll);
			holder.edit = (LinearLayout) view.findViewById(R.id.item_good_edit_ll);

			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}

		GoodsEntity info = list.get(position);
		holder.title.setText(info.getName());
		// Only the first image is used, and it must be a String. The gray logo stands until it
		// loads, and stays with no images.
		holder.pic.setImageResource(R.drawable.ic_logo_gray);
		if(StringUtil.isNotEmptyList(info.getImgs())&&info.getImgs().size()>0){
			if (StringUtil.isNotEmptyString(info.getImgs().get(0))) {
				imageLoader.displayImage(info.getImgs().get(0), holder.pic, options, animateFirstListener);
			} else {
				// An empty first entry leaves the gray logo as the image and sets ic_logo as the
				// view's background behind it.
				holder.pic.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_logo));
			}
		}
		if (StringUtil.isNotEmptyString(info.getCategory())) {
			holder.cate.setVisibility(View.VISIBLE);
			holder.cate.setText(info.getCategory());
		} else {
			// Category and effect become GONE when empty, so the row closes up around them.
			holder.cate.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmptyString(info.getEffect())) {
			holder.effect.setVisibility(View.VISIBLE);
			holder.effect.setText(info.getEffect());
		} else {
			holder.effect.setVisibility(View.GONE);
		}
		// The tags are reset on every bind, so they always hold the position this row currently
		// shows.
		holder.delete.setTag(position);
		holder.edit.setTag(position);
		return view;
	}
}
