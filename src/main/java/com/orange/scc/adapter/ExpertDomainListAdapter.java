/*
 * Shows only each top-level domain's name in the shared category layout; this adapter never
 * renders the children.
 */
package com.orange.scc.adapter;

import android.content.Context;

import com.orange.scc.R;
import com.orange.scc.entity.DomainItem;

/**
 * 领域列表。点击一行由页面弹出其子领域的选择框
 */
public class ExpertDomainListAdapter extends NameListAdapter<DomainItem> {

	public ExpertDomainListAdapter(Context c) {
		super(c, R.layout.item_expert_category, R.id.item_expert_category_tv);
	}

	@Override
	protected String getName(DomainItem item) {
		return item.getName();
	}

}
