package com.orange.scc.adapter;

import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.orange.scc.activity.main.news.fragment.NewsFragment;

import java.util.ArrayList;

/**
 * Page views are built by NewsFragment.createView and cached under each page's key string.
 * Duplicate keys share one cached view.
 */
public class NewsContainerPagerAdapter extends PagerAdapter{
	private LruCache<String, View> cache;
	private ArrayList<String> pagerList;
	private int pagerSize;
	private NewsFragment fragment;
    
    public NewsContainerPagerAdapter(ArrayList<String> pagerList,NewsFragment fragment) {
    	this.pagerList = pagerList;
    	this.pagerSize = pagerList.size();
    	// LruCache's default sizeOf counts each entry as 1, so this limit is a number of views,
    	// not bytes. For example, a 256 MB heap gives 33,554,432 entries.
    	cache = new LruCache<String, View>((int)(Runtime.getRuntime().maxMemory() / 8));
    	this.fragment = fragment;
    }
    /**
     * The cache is not cleared here. Keys that stay in the new list reuse their already built
     * views.
     */
    public void changeData(ArrayList<String> pagerList){
    	this.pagerList = pagerList;
    	this.pagerSize = pagerList.size();
    	notifyDataSetChanged(); 
    }
	public View getView(int position) { 
		View view;
		if(cache.get(pagerList.get(position)) == null){
			view = fragment.createView(position);
			cache.put(pagerList.get(position), view);
		}else{
			view = cache.get(pagerList.get(position));
		}
		return view; 
	}
	
	public int getCount() {
		return pagerSize;//返回页卡个数
	} 
	/**
	 * After changeData every page is rebuilt from getView, so a position shows its new key's view.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	/**
	 * instantiateItem returns the page View itself, so identity is enough.
	 */
	public boolean isViewFromObject(View view, Object object) { 
		return view == object;
	} 

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object); 
	} 
		 
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position);
		container.addView(view); 
		return view; 
	} 
	
}
