/*
 * Binds a list of QuestionEntity items to rows of the item_qa layout for an Android list view.
 * setList must supply the list before the adapter is used, because getCount, getItem and getView
 * read it directly. getView inflates each position's row once and keeps it in holderList with a
 * ViewHolder as its tag. On every call it then refills the row from the item: the avatar and first
 * picture load through the shared ImageLoader, the text fields are set, and the role, picture,
 * time and flag views are shown or hidden.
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
import com.orange.android.view.CircularImage;
import com.orange.common.tools.DateFormater;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.QuestionEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
	
	/**
	 * Rows cached by position for the adapter's lifetime. getView reuses the row stored here
	 * instead of convertView, so each position is inflated at most once, and setList does not
	 * clear this map.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	private List<QuestionEntity> list;

	protected Context context = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private DisplayImageOptions options_user;
	private LayoutInflater inflater;

	public QuestionListAdapter(Context c) {
		context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Options for question pictures: the gray logo for an empty or failed URL, memory and disk
		// caching, EXIF orientation applied, and a zero corner radius so corners stay square.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_logo_gray)
				.showImageOnFail(R.drawable.ic_logo_gray).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		// Same settings as options, but falling back to the default user image, for avatars.
		options_user = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_default_user)
				.showImageOnFail(R.drawable.ic_default_user).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public List<QuestionEntity> getList() {
		return list;
	}
	
	public void setList(List<QuestionEntity> list) {
		this.list = list;
	}
	
	/**
	 * Throws NullPointerException if setList has not been called yet, because list starts null.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is just the position, so it does not follow an item when the list is replaced or
	 * reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A position with no cached row gets a freshly inflated one. Otherwise its cached row and
		// holder are reused, and every field below is set again, so values from older data are
		// overwritten.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_qa, null);

			holder.title = (TextView) view.findViewById(R.id.item_qa_tv_title);
			holder.desc = (TextView) view.findViewById(R.id.item_qa_tv_desc);

			holder.pic = (ImageView) view.findViewById(R.id.item_qa_img_pic);
			holder.pic_more = (ImageView) view
					.findViewById(R.id.item_qa_img_pic_more);
			holder.pics_ll = (LinearLayout) view
					.findViewById(R.id.item_qa_ll_pics);

			holder.avator = (CircularImage) view
					.findViewById(R.id.item_qa_img_user_avator);
			holder.name = (TextView) view.findViewById(R.id.item_qa_tv_user_name);
			holder.v_split = view.findViewById(R.id.item_qa_v_split);
			holder.role = (TextView) view.findViewById(R.id.item_qa_tv_user_role);

			holder.time = (TextView) view.findViewById(R.id.item_qa_tv_time);
			holder.address = (TextView) view
					.findViewById(R.id.item_qa_tv_location);
			holder.lbs_ll = (LinearLayout) view
					.findViewById(R.id.item_qa_ll_location);
			holder.answer_num = (TextView) view
					.findViewById(R.id.item_qa_tv_answer_num);

			holder.hot = (ImageView) view.findViewById(R.id.item_qa_img_hot);
			holder.accept = (ImageView) view.findViewById(R.id.item_qa_img_accept);
			holder.expert = (ImageView) view.findViewById(R.id.item_qa_img_expert);


			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}

		final QuestionEntity d = list.get(position);

		// 显示头像
		if (StringUtil.isNotEmptyString(d.getAvator())) {
			// A non-empty avatar URL goes through the loader; an empty one sets the default user
			// image directly, with no request.
			imageLoader.displayImage(d.getAvator(), holder.avator, options_user,
					animateFirstListener);
		} else {
			holder.avator.setImageResource(R.drawable.ic_default_user);
		}
		holder.avator.setTag(position);
		holder.title.setText(d.getTitle());

		// The description view is collapsed when empty, so the row shrinks.
		if (StringUtil.isNotEmptyString(d.getDescs())) {
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(d.getDescs());
		} else {
			holder.desc.setVisibility(View.GONE);
		}

		// The picture strip needs both a non-empty pics string and a positive picNum. pics is
		// comma-separated and only the first entry is shown: "a.jpg,b.jpg" with picNum 2 loads
		// a.jpg and shows the more-pictures marker, while picNum 1 hides the marker.
		if (StringUtil.isNotEmptyString(d.getPics()) && d.getPicNum() > 0) {
			holder.pics_ll.setVisibility(View.VISIBLE);
			String[] pics = d.getPics().split(",");
			String url = pics[0];
			imageLoader.displayImage(url, holder.pic, options,
					animateFirstListener);
			
			// The marker follows the picNum field, not the number of entries produced by the
			// split.
			if(d.getPicNum() == 1) {
				holder.pic_more.setVisibility(View.GONE);
			} else if(d.getPicNum() > 1) {
				holder.pic_more.setVisibility(View.VISIBLE);
			}
			
			holder.pics_ll.setTag(position);
		} else {
			holder.pics_ll.setVisibility(View.GONE);
		}
		
		if (StringUtil.isNotEmptyString(d.getAddress())) {
			holder.lbs_ll.setVisibility(View.GONE);
			holder.address.setText(d.getAddress());
		} else {
			holder.lbs_ll.setVisibility(View.GONE);
		}

		// Role and split start visible on each call and are hidden unless roleCode is "1" or "3";
		// both codes show the same expert label. INVISIBLE keeps their space in the layout.
		holder.role.setVisibility(View.VISIBLE);
		holder.v_split.setVisibility(View.VISIBLE);
		if (StringUtil.isNotEmptyString(d.getRoleCode())) {
			if (d.getRoleCode().equals("1")) {
				holder.role.setText(context.getResources().getString(R.string.tx_expert));
			} else if (d.getRoleCode().equals("3")) {
				holder.role.setText(context.getResources().getString(R.string.tx_expert));
			} else {
				holder.role.setVisibility(View.INVISIBLE);
				holder.v_split.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.role.setVisibility(View.INVISIBLE);
			holder.v_split.setVisibility(View.INVISIBLE);
		}

		holder.name.setText(d.getAsker());

		// An empty creation time collapses the time view; otherwise DateFormater.format2Recent
		// produces the text.
		if (StringUtil.isNotEmptyString(d.getCreateTime())) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateFormater.format2Recent(d.getCreateTime()));
		} else {
			holder.time.setVisibility(View.GONE);
		}

		// Any count of zero or less shows "0".
		if (d.getAnswerNum() > 0) {
			holder.answer_num.setText("" + d.getAnswerNum());
		} else {
			holder.answer_num.setText("0");
		}

		// Each flag icon shows only for the exact string "1"; any other or empty value hides it.
		if (StringUtil.isNotEmptyString(d.getIsHot()) && d.getIsHot().equals("1")) {
			holder.hot.setVisibility(View.VISIBLE);
		} else {
			holder.hot.setVisibility(View.GONE);
		}
		
		if (StringUtil.isNotEmptyString(d.getIsAccept()) && d.getIsAccept().equals("1")) {
			holder.accept.setVisibility(View.VISIBLE);
		} else {
			holder.accept.setVisibility(View.GONE);
		}
		
		if (StringUtil.isNotEmptyString(d.getIsExpert()) && d.getIsExpert().equals("1")) {
			holder.expert.setVisibility(View.VISIBLE);
		} else {
			holder.expert.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Holds the looked-up child views of one row. It is stored as the row's tag, so the lookups
	 * happen once per position.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView desc;
		public ImageView pic;
		public ImageView pic_more;
		public LinearLayout pics_ll;
		public CircularImage avator;
		public TextView name;
		public View v_split;
		public TextView role;
		public TextView time;
		public TextView address;
		public LinearLayout lbs_ll;
		public TextView answer_num;
		public ImageView hot;
		public ImageView accept;
		public ImageView expert;
	}
}
