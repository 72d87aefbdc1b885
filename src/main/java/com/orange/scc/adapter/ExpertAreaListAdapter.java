/*
 * Shows each area item's name in a row of the shared category layout, using NameListAdapter for
 * inflating and filling rows.
 */
package com.orange.scc.adapter;

import android.content.Context;

import com.orange.android.view.city.MyListItem;
import com.orange.scc.R;

/**
 * 地区列表（省份），点击由页面处理
 */
public class ExpertAreaListAdapter extends NameListAdapter<MyListItem> {

	public ExpertAreaListAdapter(Context c) {
		super(c, R.layout.item_expert_category, R.id.item_expert_category_tv);
	}

	@Override
	protected String getName(MyListItem item) {
		return item.getName();
	}

}
