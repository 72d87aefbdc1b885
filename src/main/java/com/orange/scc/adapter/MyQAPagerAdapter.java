/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view at that position to
 * the container and returns the view itself as the page key, which is why isViewFromObject
 * compares by identity; destroyItem removes the same view again. setViewList must be called before
 * the pager asks for the count.
 */
package com.orange.scc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 分页显示几个已经建好的视图（我的问答、我的收藏）
 */
public class MyQAPagerAdapter extends PagerAdapter {
	private List<View> viewList;

	public List<View> getViewList() {
		return viewList;
	}

	public void setViewList(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		container.addView(view);
		return view;
	}

}
