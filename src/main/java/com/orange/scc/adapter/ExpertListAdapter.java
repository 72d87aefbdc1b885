/*
 * Binds ExpertEntity items to expert rows showing avatar, account, category, application date and
 * optional areas, domains and address blocks. Data comes in through setList and is read on every
 * getView. Each position gets one row, built on first bind, stored in holderList with its
 * ViewHolder as tag and refilled on later binds. Every bind sets the visibility of each optional
 * part from the current item, so a cached row shows the next item at that position correctly.
 * Avatars load through the shared ImageLoader with options made in the constructor.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.view.CircularImage;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.ExpertEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

/**
 * 专家列表adapter
 * 
 */
public class ExpertListAdapter extends BaseAdapter {
	/**
	 * Position-to-row cache; entries are only added, so a position keeps its first-built view
	 * across setList calls.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	protected Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private List<ExpertEntity> list;

	public class ViewHolder {
		public CircularImage avator;
		public TextView account, category, time, areas0, areas1, areas2, domains, address;
		public LinearLayout ll_areas, ll_domains, ll_address;
		public View v_split;
	}

	public List<ExpertEntity> getList() {
		return list;
	}

	public void setList(List<ExpertEntity> list) {
		this.list = list;
	}

	public ExpertListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Empty or failed avatar URIs fall back to the default user icon; images are cached in
		// memory and on disk and drawn with a zero corner radius.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_user)
				.showImageOnFail(R.drawable.ic_default_user).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {
		// list starts null, so setList must come before the adapter is attached or this throws.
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

		// convertView is ignored; the row for a position is inflated and its children looked up
		// only on that position's first bind.
		if (holderList.get(position) == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_expert, null);

			holder.avator = (CircularImage) view.findViewById(R.id.item_expert_avator_cimg);
			holder.account = (TextView) view.findViewById(R.id.item_expert_account_tv);
			holder.v_split = view.findViewById(R.id.item_expert_v_split);
			holder.category = (TextView) view.findViewById(R.id.item_expert_category_tv);
			holder.time = (TextView) view.findViewById(R.id.item_expert_time_tv);
			holder.areas0 = (TextView) view.findViewById(R.id.item_expert_areas0_tv);
			holder.areas1 = (TextView) view.findViewById(R.id.item_expert_areas1_tv);
			holder.areas2 = (TextView) view.findViewById(R.id.item_expert_areas2_tv);
			holder.domains = (TextView) view.findViewById(R.id.item_expert_domains_tv);
			holder.ll_areas = (LinearLayout) view.findViewById(R.id.item_expert_areas_ll);
			holder.ll_domains = (LinearLayout) view.findViewById(R.id.item_expert_domains_ll);
			holder.ll_address = (LinearLayout) view.findViewById(R.id.item_expert_address_ll);
			holder.address = (TextView) view.findViewById(R.id.item_expert_address_tv);

			view.setTag(holder);
			holderList.put(position, view);
		} else {
			view = holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}

		ExpertEntity info = list.get(position);
		// With no avatar URL the default icon is set directly, replacing any image this cached row
		// showed for an earlier item.
		if (StringUtil.isNotEmptyString(info.getAvator())) {
			imageLoader.displayImage(info.getAvator(), holder.avator, options, animateFirstListener);
		} else {
			holder.avator.setImageResource(R.drawable.ic_default_user);
		}
		if (StringUtil.isNotEmptyString(info.getAccount())) {
			holder.account.setText(info.getAccount());
		} else {
			// An empty account falls back to a fixed placeholder name.
			holder.account.setText("水产村");
		}
		if (StringUtil.isNotEmptyString(info.getCategory())) {
			holder.category.setVisibility(View.VISIBLE);
			holder.v_split.setVisibility(View.VISIBLE);
			holder.category.setText(info.getCategory());
		} else {
			// INVISIBLE keeps the space of the category and its separator, so the row does not
			// shift, unlike the GONE used for the time below.
			holder.category.setVisibility(View.INVISIBLE);
			holder.v_split.setVisibility(View.INVISIBLE);
		}
		if (StringUtil.isNotEmptyString(info.getApplyDate())) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(info.getApplyDate());
		} else {
			holder.time.setVisibility(View.GONE);
		}
		// Up to three comma-separated areas go into areas0..2; the slots they leave are hidden.
		// split drops trailing empty strings, so "a,b," fills two slots. Four or more areas fill
		// none, and ll_areas stays shown.
		if (StringUtil.isNotEmptyString(info.getAreas())) {
			// All three slots are hidden first, so slots filled for an earlier item at this
			// position do not stay on screen.
			holder.ll_areas.setVisibility(View.VISIBLE);
			holder.areas0.setVisibility(View.GONE);
			holder.areas1.setVisibility(View.GONE);
			holder.areas2.setVisibility(View.GONE);
			// A leading comma keeps an empty first slot: ",a" fills areas0 with "" and areas1 with
			// "a".
			String[] areas = info.getAreas().split(",");
			if (areas.length == 1) {
				holder.areas0.setText(areas[0]);
				holder.areas0.setVisibility(View.VISIBLE);
			}
			if (areas.length == 2) {
				holder.areas0.setText(areas[0]);
				holder.areas1.setText(areas[1]);
				holder.areas0.setVisibility(View.VISIBLE);
				holder.areas1.setVisibility(View.VISIBLE);
			}
			if (areas.length == 3) {
				holder.areas0.setText(areas[0]);
				holder.areas1.setText(areas[1]);
				holder.areas2.setText(areas[2]);
				holder.areas0.setVisibility(View.VISIBLE);
				holder.areas1.setVisibility(View.VISIBLE);
				holder.areas2.setVisibility(View.VISIBLE);
			}
		} else {
			// Any one of the optional blocks (areas, domains, address) is removed from layout with
			// GONE when empty, and shown again when a later item at that position has it.
			holder.ll_areas.setVisibility(View.GONE);
		}
		// Domains are shown as one unsplit string.
		if (StringUtil.isNotEmptyString(info.getDomains())) {
			holder.ll_domains.setVisibility(View.VISIBLE);
			holder.domains.setText(info.getDomains());
		} else {
			holder.ll_domains.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmptyString(info.getAddress())) {
			holder.ll_address.setVisibility(View.VISIBLE);
			holder.address.setText(info.getAddress());
		} else {
			holder.ll_address.setVisibility(View.GONE);
		}
		return view;
	}

}
