/*
 * Binds a list of CommentEntity items to comment rows, showing avatar, account name, role label,
 * comment text and a relative time. The caller supplies data through setList, and getView reads it
 * on each bind, so the list must be set before the adapter is used. Each position gets one row
 * view, built on its first bind and kept in holderList with its ViewHolder as tag. Later binds for
 * that position refill the same view from the current item instead of using convertView. Avatars
 * load through the shared ImageLoader with display options built once in the constructor.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.view.CircularImage;
import com.orange.common.tools.DateFormater;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.CommentEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

/**
 * 评论adapter
 * 
 */
public class CommentListAdapter extends BaseAdapter {
	/**
	 * Maps a list position to the row view built for it; entries are only ever added, so after
	 * setList a position reuses its old view and refills it with the new item.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	protected Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private List<CommentEntity> list;

	public class ViewHolder {
		public CircularImage avator;
		public TextView name, role, time, desc;
		public View v_split;
	}

	public List<CommentEntity> getList() {
		return list;
	}

	public void setList(List<CommentEntity> list) {
		this.list = list;
	}

	public CommentListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Missing or failed avatar URIs show the default user icon; images are cached in memory
		// and on disk, and RoundedBitmapDisplayer(0) draws them with a zero corner radius.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_user)
				.showImageOnFail(R.drawable.ic_default_user).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	/**
	 * list starts null, so setList has to be called before the adapter is attached or this throws.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are cached by position, so each view hidden here for one item is shown again for an
	 * item that has its value.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;

		// Only the first bind of a position inflates the layout and looks up its child views;
		// convertView is never consulted.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_comment, null);

			holder.avator = (CircularImage) view.findViewById(R.id.item_comment_img_user_avator);
			holder.name = (TextView) view.findViewById(R.id.item_comment_tv_user_name);
			holder.v_split = view.findViewById(R.id.item_comment_v_split);
			holder.role = (TextView) view.findViewById(R.id.item_comment_tv_user_role);
			holder.time = (TextView) view.findViewById(R.id.item_comment_tv_time);
			holder.desc = (TextView) view.findViewById(R.id.item_comment_tv_desc);

			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}

		CommentEntity info = list.get(position);
		if (StringUtil.isNotEmptyString(info.getAccount())) {
			// The account string is passed as the image URI; when it is empty the avatar view
			// keeps whatever it showed before.
			imageLoader.displayImage(info.getAccount(), holder.avator, options, animateFirstListener);
		}
		// Role label: an expert id alone or a shop id alone sets one word, and when both are
		// present the third check overwrites it with both words joined by "|".
		if (StringUtil.isNotEmptyString(info.getExpertids())) {
			holder.role.setText(context.getResources().getString(R.string.tx_expert));
		}
		if (StringUtil.isNotEmptyString(info.getShoperids())) {
			holder.role.setText(context.getResources().getString(R.string.tx_shoper));
		}
		if (StringUtil.isNotEmptyString(info.getExpertids()) && StringUtil.isNotEmptyString(info.getShoperids())) {
			holder.role.setText(context.getResources().getString(R.string.tx_expert) + "|"
					+ context.getResources().getString(R.string.tx_shoper));
		}
		// With neither id, role and separator become INVISIBLE, which keeps their space in the
		// row; the role text itself is not cleared.
		if (StringUtil.isEmpty(info.getExpertids()) && StringUtil.isEmpty(info.getShoperids())) {
			holder.role.setVisibility(View.INVISIBLE);
			holder.v_split.setVisibility(View.INVISIBLE);
		} else {
			holder.role.setVisibility(View.VISIBLE);
			holder.v_split.setVisibility(View.VISIBLE);
		}
		holder.name.setText(info.getAccount());
		holder.desc.setText(info.getComment());
		// format2Recent turns the stored createDate into the shown time text; with no date the
		// time view is GONE and frees its space.
		if (StringUtil.isNotEmptyString(info.getCreateDate())) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateFormater.format2Recent(info.getCreateDate()));
		} else {
			holder.time.setVisibility(View.GONE);
		}

		return view;
	}
}
