/*
 * Shows each expert category's name in a row of the shared category layout; NameListAdapter does
 * the inflating and filling.
 */
package com.orange.scc.adapter;

import android.content.Context;

import com.orange.scc.R;
import com.orange.scc.entity.CategoryEntity;

/**
 * 专家类型列表
 */
public class ExpertCateListAdapter extends NameListAdapter<CategoryEntity> {

	public ExpertCateListAdapter(Context c) {
		super(c, R.layout.item_expert_category, R.id.item_expert_category_tv);
	}

	@Override
	protected String getName(CategoryEntity item) {
		return item.getName();
	}

}
