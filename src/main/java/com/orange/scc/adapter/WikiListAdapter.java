/*
 * Shows each wiki category's name in its own row layout, using NameListAdapter for inflating and
 * filling rows.
 */
package com.orange.scc.adapter;

import android.content.Context;

import com.orange.scc.R;
import com.orange.scc.entity.WikiCatItem;

/**
 * 百科分类列表
 */
public class WikiListAdapter extends NameListAdapter<WikiCatItem> {

	public WikiListAdapter(Context c) {
		super(c, R.layout.item_wiki, R.id.item_wiki_tv);
	}

	@Override
	protected String getName(WikiCatItem item) {
		return item.getName();
	}

}
