/*
 * Popup for arranging news categories, with a draggable grid of default categories and a grid of
 * more categories, each backed by a list from the NewsFragment that is shared with its adapter.
 * The constructor inflates a full-screen layout, resets the static sort status, records itself in
 * the static thisWindow, and then wires views and listeners. The sort button toggles
 * currentStatus, and in sort mode clickDefaultNewsType moves a tapped default category to the
 * front of the other list. Drags, moves and closing write the lists as Gson JSON through
 * BaseActivity.setInfoSP. The close button animates out, then clear saves, notifies the fragment
 * and dismisses.
 */
package com.orange.scc.views;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.android.base.BaseActivity;
import com.orange.android.base.BasePopupWindow;
import com.orange.scc.R;
import com.orange.scc.activity.main.news.fragment.NewsFragment;
import com.orange.scc.adapter.DragGridViewAdapter;
import com.orange.scc.entity.CatalogEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsTypePopupWindow extends BasePopupWindow{
	/**
	 * Static, so it refers to the most recently constructed window; clickDefaultNewsType reads its
	 * lists through it.
	 */
	public static NewsTypePopupWindow thisWindow = null;
	
	private NewsFragment activity;
	private Context mContext;
	private LinearLayout mLayoutRoot;
	private MyScrollView scrollView_news_type;
	//全部栏目 的父控件， 包括 GridView
	private RelativeLayout rl_my_newsType;
	private TextView tv_news_type_tips;
	private RelativeLayout rl_order_news_type;
	private TextView tv_order_news_type;
	private RelativeLayout rl_moreType_close;
	
	
	/** 排序状态 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_ORDER = 1;
	/**
	 * Static and shared by every instance; the constructor sets it back to STATUS_NORMAL so a new
	 * window never opens in sort mode.
	 */
	public static int currentStatus = STATUS_NORMAL;
	/**
	 * 默认新闻栏目
	 */
	public List<CatalogEntity> list_default = new ArrayList<CatalogEntity>();
	/**
	 * 更多新闻栏目
	 */
	public List<CatalogEntity> list_other = new ArrayList<CatalogEntity>();

	
	/**
	 * 默认新闻栏目 gridview
	 */
	private DragGridView gridview_default_news_type;
	/**
	 * 更多新闻栏目 gridview 列表
	 */
	private MyGridView gridview_other_news_type;
	
	/**
	 * 默认新闻栏目适配器
	 */
	public DragGridViewAdapter adapter_default;
	/**
	 * 更多新闻栏目适配器
	 */
	public DragGridViewAdapter adapter_other;
	
	/** 默认栏目 */
	public static final int CLASS_TYPE_DEFAULT = 0;
	/** 更多栏目 */
	public static final int CLASS_TYPE_OTHER = 1;

	public NewsTypePopupWindow(NewsFragment context,
								List<CatalogEntity> list_default,
								List<CatalogEntity> list_other) {
        // Inflates the layout with the fragment's activity and sizes the window to fill the parent
        // in both directions.
        super(LayoutInflater. from(context. getActivity()).inflate(R.layout.include_dialog_newstype, null),LinearLayout. LayoutParams.FILL_PARENT, LinearLayout. LayoutParams.FILL_PARENT);
        
    	currentStatus = STATUS_NORMAL;
        
        this.list_default = list_default;
        this.list_other = list_other;	
        
        thisWindow = this;
        
        // mContext is later cast to BaseActivity to save preferences, so the fragment's activity
        // must be a BaseActivity.
        this.mContext = context.getActivity();
        this.activity = context;
        initViews();
        initEvents();
	}

	@Override
	public void init() {
	}
	@Override
	public void initViews() {
		mLayoutRoot = (LinearLayout) findViewById(R.id.dialog_news_type);

		//整个滑动页面
		scrollView_news_type = (MyScrollView) findViewById(R.id.scrollView_news_type);
		
		rl_my_newsType = (RelativeLayout) findViewById(R.id.rl_my_newstype);
		
		tv_news_type_tips = (TextView) findViewById(R.id.tv_newstype_tips);
		tv_news_type_tips.setVisibility(View.GONE);
		
		rl_order_news_type = (RelativeLayout) findViewById(R.id.rl_order_news_type);
		tv_order_news_type = (TextView) findViewById(R.id.tv_newstype_order);
		tv_order_news_type.setText("排序");
		rl_order_news_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initRLOrderNewsType();
			}
		});
		
		rl_moreType_close = (RelativeLayout) findViewById(R.id.rl_moretype_close);
		
		/**
		 * 初始化默认栏目
		 */
		gridview_default_news_type = (DragGridView) findViewById(R.id.gridview_default_news_type);
		// Hands the default grid to MyScrollView through a static field so the scroll view can
		// reach it.
		MyScrollView.gridView_newsType_default = gridview_default_news_type;
		adapter_default = new DragGridViewAdapter(activity,list_default,CLASS_TYPE_DEFAULT);
		gridview_default_news_type.setAdapter(adapter_default);
		// Moves the dragged item from index from to index to by adjacent swaps. For example,
		// [A,B,C,D] with from=1 and to=3 swaps (1,2) and then (2,3), giving [A,C,D,B]. The item
		// captured before the swaps is then set at to, and only the default list is saved.
		gridview_default_news_type.setOnChangeListener(new DragGridView.OnChanageListener() {
			@Override
			public void onChange(int from, int to) {
				CatalogEntity temp = list_default.get(from);
				if(from < to){ // 当前位置 <  移动到的位置。执行该操作.
					for(int i = from; i<to; i++){
						Collections.swap(list_default, i, i + 1);
					}
				}else if(from > to){ //当前位置 > 移动到的位置。执行该操作
					for(int i = from; i>to; i--){
						Collections.swap(list_default, i, i - 1);
					}
				}
				list_default.set(to, temp);
				
				adapter_default.notifyDataSetChanged();
				
				Gson gson = new Gson();
				String newsType_default = gson.toJson(list_default);
				((BaseActivity)mContext).setInfoSP("key_news_type_default", newsType_default);

			}
		});	
		//初始化更多栏目
        gridview_other_news_type = (MyGridView) findViewById(R.id.gridview_other_news_type);
        adapter_other = new DragGridViewAdapter(activity,list_other,CLASS_TYPE_OTHER);
        gridview_other_news_type.setAdapter(adapter_other);

	}
	
	/**
	 * 点击 排序按钮 ，进入排序状态
	 */
	public void initRLOrderNewsType() {
		// Toggles between normal and sort mode, switching the button label and tip visibility and
		// refreshing adapter_default so the grid redraws for the new mode.
		if(currentStatus == STATUS_NORMAL){
			currentStatus = STATUS_ORDER;
			tv_order_news_type.setText("完成");
			adapter_default.notifyDataSetChanged();
			tv_news_type_tips.setVisibility(View.VISIBLE);
		
		}else if(currentStatus == STATUS_ORDER){
			currentStatus = STATUS_NORMAL;
			tv_order_news_type.setText("排序");
			adapter_default.notifyDataSetChanged();	
			tv_news_type_tips.setVisibility(View.GONE);
		}
	}

	@Override
	public void initEvents() {	
		//空白处 不消失 
        mLayoutRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        /**
         * 关闭 页面的动画
         */
		rl_moreType_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// rl_my_newsType is hidden as soon as the animation starts, and clear runs only
				// when the animation ends.
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.order_news_type_close);
					scrollView_news_type.startAnimation(animation);
						rl_my_newsType.setVisibility(View.GONE);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						@Override
						public void onAnimationEnd(Animation animation) {		
							clear();
						}
					});
			}
		});

	}
	/**
	 * Saves both lists under their preference keys before telling the fragment to reload them, so
	 * the fragment sees the final order.
	 */
	public void clear() {
		Gson gson = new Gson();
		String newsType_default = gson.toJson(list_default);
		String newsType_other = gson.toJson(list_other);
		((BaseActivity)mContext).setInfoSP("key_news_type_default", newsType_default);
		((BaseActivity)mContext).setInfoSP("key_news_type_other", newsType_other);
		
		activity.notifyDataChange();
		
		// Posts dismiss to run after the current callback returns instead of dismissing inside it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}
	/**
	 * Plays the opening animation on the scroll view.
	 */
	public void setAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.order_news_type_open);
		scrollView_news_type.startAnimation(animation);
	}
	
	/**
	 * Acts only in sort mode, and position 0 can never be moved out. The item is copied by id,
	 * name and types into a new entity, which goes to the front of list_other. The original is
	 * removed from list_default, and then both adapters refresh and both lists are saved.
	 */
	public void clickDefaultNewsType(int position){
		
		if(currentStatus == STATUS_ORDER){

			if(position != 0){
				CatalogEntity tempCATALOG = list_default.get(position);
				
				CatalogEntity tempCATALOG_2 = new CatalogEntity();
				tempCATALOG_2.setId(tempCATALOG.getId());
				tempCATALOG_2.setName(tempCATALOG.getName());
				tempCATALOG_2.setTypes(tempCATALOG.getTypes());
				
				list_default.remove(tempCATALOG);
				list_other.add(0, tempCATALOG_2);
				
				adapter_default.notifyDataSetChanged();
				adapter_other.notifyDataSetChanged();
		
				Gson gson = new Gson();
				String newsType_default = gson.toJson(thisWindow.list_default);
				String newsType_other = gson.toJson(thisWindow.list_other);
				((BaseActivity)mContext).setInfoSP("key_news_type_default", newsType_default);
				((BaseActivity)mContext).setInfoSP("key_news_type_other", newsType_other);
			}
		}
	}
}
