/*
 * Shows a list of chat messages. Each message goes into either the right-side or the left-side
 * layout, picked by ChatMessage.getType(). setList must be called before the list is shown.
 * getView does not use convertView. It caches one view per position in holderList and records
 * which layout was built in the holder's isComMsg, so a position is rebuilt only when its item
 * switches sides. Each row is then filled with the avatar, the text or a picture, and the time.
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
import com.orange.android.view.CircularImage;
import com.orange.common.tools.DateFormater;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.ChatMessage;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	private static final int ITEMCOUNT = 2;
	public class ViewHolder {
		public CircularImage avator; // 头像
		public TextView time; // 时间
		public TextView content;
		public ImageView pic;
		/**
		 * Records which layout this holder was built for, and it is checked before a cached view
		 * is reused. The initial true is always overwritten when the holder is built.
		 */
		public boolean isComMsg = true;
	}

	/**
	 * getType() true maps to IMVT_COM_MSG (0) and false to IMVT_TO_MSG (1), both in the range set
	 * by ITEMCOUNT.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
	private List<ChatMessage> list;
	private LayoutInflater inflater;
	protected Context context;
	/**
	 * Keeps one built row per position, keyed by position. setList does not clear it.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public ChatListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The default user icon stands in for both avatars and message pictures when a URL is
		// empty or fails. RoundedBitmapDisplayer(0) keeps square corners.
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_user).showImageOnFail(R.drawable.ic_default_user).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public List<ChatMessage> getList() {
		return list;
	}

	public void setList(List<ChatMessage> list) {
		this.list = list;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage entity = this.list.get(position);
		if (entity.getType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		ChatMessage item = this.list.get(position);
		// true picks the right-side layout, false the left-side one.
		boolean isComMsg = item.getType();
		// A position's cached view is reused while it was built for the same layout as the item.
		if (this.holderList.get(position) == null || ((ViewHolder) this.holderList.get(position).getTag()).isComMsg != isComMsg) {
			holder = new ViewHolder();
			if (isComMsg) {
				view = this.inflater.inflate(R.layout.item_qa_chat_right, null);
				holder.avator = (CircularImage) view.findViewById(R.id.item_chat_right_img_user);
				holder.time = (TextView) view.findViewById(R.id.item_chat_right_time);
				holder.content = (TextView) view.findViewById(R.id.item_chat_right_tv_content);
				holder.pic = (ImageView) view.findViewById(R.id.item_chat_right_img_pic);
			} else {
				view = this.inflater.inflate(R.layout.item_qa_chat_left, null);
				holder.avator = (CircularImage) view.findViewById(R.id.item_chat_left_img_user);
				holder.time = (TextView) view.findViewById(R.id.item_chat_left_time);
				holder.content = (TextView) view.findViewById(R.id.item_chat_left_tv_content);
				holder.pic = (ImageView) view.findViewById(R.id.item_chat_left_img_pic);
			}
			holder.isComMsg = isComMsg;
			view.setTag(holder);
			this.holderList.put(position, view);
		} else {
			view = this.holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}
		if(StringUtil.isNotEmptyString(item.getUserAvator())){
			this.imageLoader.displayImage(item.getUserAvator(), holder.avator, this.options, this.animateFirstListener);
		}else{
			holder.avator.setImageResource(R.drawable.ic_default_user);
		}
		// Text and picture share one slot. If both are present the picture wins, since the second
		// check hides the text. If neither is present, both views keep the visibility left by this
		// cached view's last use.
		if(StringUtil.isNotEmptyString(item.getContent())){
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(item.getContent());
			holder.pic.setVisibility(View.GONE);
		}
		if(StringUtil.isNotEmptyString(item.getPic())){
			holder.content.setVisibility(View.GONE);
			holder.pic.setVisibility(View.VISIBLE);
			this.imageLoader.displayImage(item.getPic(), holder.pic, this.options, this.animateFirstListener);
		}
		// The time is formatted by DateFormater.format2Recent and hidden with GONE when empty.
		if(StringUtil.isNotEmptyString(item.getTime())){
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateFormater.format2Recent(item.getTime()));
		}else{
			holder.time.setVisibility(View.GONE);
		}

		return view;
	}
}
