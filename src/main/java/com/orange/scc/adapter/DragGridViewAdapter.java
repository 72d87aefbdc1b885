/*
 * Fills a grid of news category tiles, styled by currentClassType. In mode 0 the look follows the
 * static NewsTypePopupWindow.currentStatus: either the category matching
 * NewsFragment.instance.currentClickNews is highlighted, or tiles get the delete background. In
 * mode 1 tiles belong to the popup's other list, since a click removes them from list_other. That
 * click moves the category into the popup's default list, refreshes both grid adapters and writes
 * both lists as JSON to the activity's shared preferences. The context is taken from the
 * fragment's activity when the adapter is built, and it must be a BaseActivity for the save.
 */
package com.orange.scc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.android.base.BaseActivity;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.common.KeyConstants;
import com.orange.scc.activity.main.news.fragment.NewsFragment;
import com.orange.scc.entity.CatalogEntity;
import com.orange.scc.views.NewsTypePopupWindow;

import java.util.List;

public class DragGridViewAdapter extends BaseAdapter {
	Context context;
	/**
	 * Display mode: 0 gives selection or delete styling, 1 gives move-on-click tiles; any other
	 * value skips both styling branches.
	 */
	public int currentClassType = 0;
	List<CatalogEntity> info_detail;
	String[] data = null;
	NewsFragment rootFragment;

	static class ViewHolder {
		TextView tv_news_type;
		RelativeLayout button_news_type;
	}

	public DragGridViewAdapter(NewsFragment fragment, List<CatalogEntity> info_detail, int currentClassType) {
		this.currentClassType = currentClassType;
		this.info_detail = info_detail;
		this.context = fragment.getActivity();
		this.rootFragment = fragment;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no tiles instead of throwing.
		return info_detail == null ? 0 : info_detail.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the CatalogEntity.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_drag_grid_view, null);
			viewHolder.button_news_type = (RelativeLayout) convertView.findViewById(R.id.button_news_type);
			viewHolder.tv_news_type = (TextView) convertView.findViewById(R.id.tv_news_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CatalogEntity tempCatalogEntity = info_detail.get(position);
		String classname = tempCatalogEntity.getName();
		String classid = tempCatalogEntity.getId();
		// Entries without an id lose everything from their last '市' on: "AB市" shows "AB", and
		// "A市B" shows "A". Only the shown text changes; the entity keeps its full name.
		if (StringUtil.isNullString(classid) && StringUtil.isNotEmptyString(classname)
				&& classname.lastIndexOf("市") != -1) {
			// 去除'市'
			classname = classname.substring(0, classname.lastIndexOf("市"));
		}

		viewHolder.tv_news_type.setText(classname);

		if (currentClassType == 0) {
			if (NewsTypePopupWindow.currentStatus == 0) {
				// Normal background and text color are set first because the view may be recycled
				// from a highlighted tile; a match below then overrides the color.
				viewHolder.button_news_type.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.bg_news_type_normol));
				viewHolder.tv_news_type.setTextColor(0xff686868);

				// 当前选中的类别文字显示为红色
				if (StringUtil.isNullString(classid)) {
					// Null ids and names become "" so the equals checks below never see null.
					classid = "";
				}
				String fullClassName = tempCatalogEntity.getName();
				if (StringUtil.isNullString(fullClassName)) {
					fullClassName = "";
				}

				String currentClassId = "";
				String currentClassName = "";
				// With no clicked category both current values stay "", so no tile is highlighted.
				if (NewsFragment.instance.currentClickNews != null) {
					currentClassId = NewsFragment.instance.currentClickNews.getId();
					currentClassName = NewsFragment.instance.currentClickNews.getName();

					if (StringUtil.isNullString(currentClassId)) {
						currentClassId = "";
					}
					if (StringUtil.isNullString(currentClassName)) {
						currentClassName = "";
					}
				}
				// Tiles with an id match by id, and tiles without one match by their full,
				// untrimmed name. Example: a tile with no id named "AB市" matches a clicked name
				// "AB市" but not "AB".
				if (!classid.equals("") && classid.equals(currentClassId)) {
					viewHolder.tv_news_type.setTextColor(0xfffc4646);
				} else if (classid.equals("") && !fullClassName.equals("")
						&& fullClassName.equals(currentClassName)) {
					viewHolder.tv_news_type.setTextColor(0xfffc4646);
				}
			} else if (NewsTypePopupWindow.currentStatus == 1) {
				// Editing state: the first tile keeps the normal background with a different text
				// color, and every other tile gets the delete background.
				if (position == 0) {
					viewHolder.button_news_type
							.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_news_type_normol));
					viewHolder.tv_news_type.setTextColor(0xffc7c7c7);
				} else {
					viewHolder.tv_news_type.setTextColor(0xff686868);
					viewHolder.button_news_type
							.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_new_type_delete));
				}
			}
			// Clearing the listener means a recycled view never keeps a click action in this mode.
			convertView.setOnClickListener(null);
		} else if (currentClassType == 1) {
			viewHolder.button_news_type.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_news_type_normol));
			viewHolder.tv_news_type.setTextColor(0xff686868);

			// 将其他类别中的项目 加到 默认类别中， 并保存。
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the one captured at bind time, so the popup's list must still
					// hold this entity when the tile is clicked.
					CatalogEntity entity = info_detail.get(position);
					// A fresh entity carrying only id and name goes into the default list, while
					// the original object is removed from list_other through List.remove and
					// equals.
					CatalogEntity newCatalogEntity = new CatalogEntity();
					newCatalogEntity.setId(entity.getId());
					newCatalogEntity.setName(entity.getName());

					NewsTypePopupWindow.thisWindow.list_other.remove(entity);
					NewsTypePopupWindow.thisWindow.list_default.add(newCatalogEntity);
					NewsTypePopupWindow.thisWindow.adapter_default.notifyDataSetChanged();
					NewsTypePopupWindow.thisWindow.adapter_other.notifyDataSetChanged();

					// 保存SP
					Gson gson = new Gson();
					// Both whole lists are serialized as JSON arrays and saved under separate
					// keys; the cast throws ClassCastException if the context is not a
					// BaseActivity.
					String newsType_default = gson.toJson(NewsTypePopupWindow.thisWindow.list_default);
					String newsType_other = gson.toJson(NewsTypePopupWindow.thisWindow.list_other);
					((BaseActivity) context).setInfoSP(KeyConstants.KEY_NEWS_TYPE_DEFAULT, newsType_default);
					((BaseActivity) context).setInfoSP(KeyConstants.KEY_NEWS_TYPE_OTHER, newsType_other);
				}
			});
		}
		return convertView;
	}
}
