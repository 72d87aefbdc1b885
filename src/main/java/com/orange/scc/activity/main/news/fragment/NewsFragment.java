/*
 * Shows news as a row of catalog tabs above a ViewPager with one pull-to-refresh XListView page
 * per catalog. On resume it fetches the catalog list, copies it into list_news_type_default, saves
 * it as JSON in shared preferences and calls initNav to rebuild tabs, pager and per-page
 * placeholders. createView inflates a page and stores its list and no-data view at the catalog's
 * index, then getNewsList posts the request and showNewsList binds the result to that page. The
 * inner page listener moves the underline image by TranslateAnimation using item_width,
 * beginPosition and endPosition. Refresh and load-more reuse getNewsList and stop the list
 * indicators after a fixed delay.
 */
package com.orange.scc.activity.main.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseApplication;
import com.orange.android.base.BaseFragment;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.news.NewsDetailActivity;
import com.orange.scc.adapter.NewsContainerPagerAdapter;
import com.orange.scc.adapter.NewsListAdapter;
import com.orange.scc.entity.ArticleEntity;
import com.orange.scc.entity.CatalogEntity;
import com.orange.scc.views.MyViewFlipper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements IXListViewListener for pull-to-refresh and load-more, and OnClickListener for the
 * tabs, whose tag holds their catalog index.
 */
public class NewsFragment extends BaseFragment implements XListView.IXListViewListener,View.OnClickListener{
    
    private LinearLayout ll_news_catalogs_nav;//新闻目录导航
    private RelativeLayout rl_news_catalog_menus;
    /**
     * catalog menu
     */
    private HorizontalScrollView hsv_news_catalog_menus;
    private LinearLayout ll_news_catalog_menu;//menu Linearlayout
    /**
     * Underline under the selected tab; its width is set to item_width and it is moved only by
     * TranslateAnimation.
     */
    private ImageView img_news_catalog_menu_bottom_line;
    
    /**
     * catalog more menu
     */
    private RelativeLayout rl_news_catalog_nav_more;
    
    /**
     * container
     */
    private ViewPager vp_news_container;
    /**
     * Rebuilt on every initNav from pagerList, with this fragment passed in.
     */
    private NewsContainerPagerAdapter viewPagerAdapter;
    private RelativeLayout rl_news_nodata_view;
    
    public MyViewFlipper myViewFlipper;
    public XListView listView_news;
    /**
     * 用来保存上次选择的栏目
     */
    private int currentPosition = 0;
    
    public View lastChooseItem = null;
    
    /**
     * Set in onCreateView; the catalog adapter reads resources through it.
     */
    public static NewsFragment instance;
    
    
    /**
     * Pixel width of one tab slot, e.g. a screen width of 1080 with 5 slots gives 216.
     */
    private int item_width;
    private int currentFragmentIndex; //当前显示和需要显示的栏目的index
    /**
     * Underline x offsets in pixels: where the next animation starts and where the last one ended.
     */
    private int beginPosition;
    private int endPosition;
    /**
     * Tabs that fit on screen at once; with more catalogs each tab keeps this share of the width
     * and the strip scrolls.
     */
    public static final int MAX_NAV_ITEMS=5; // 目录条目
    
    public static final int REQ_LOGIN=100;
    public static final int RESP_LOGIN=101;
    public static final int REQ_CITY=102;
    public static final int RESP_CITY=103;
    
    /**
     * True while the pager settles, so onPageScrolled stops moving the underline.
     */
    private boolean isEnd;
    /**
     * notifyDataChange sets this false so the next drag restarts the underline from offset 0.
     */
    private boolean notRefresh=true;
    
    /**
     * 默认新闻分类
     */
    List<CatalogEntity> list_news_type_default=new ArrayList<CatalogEntity>();
    ArrayList<View> listItemA_newsType = new ArrayList<View>();
    /**
     * Page index used by refresh, load-more and the tab click handler.
     */
    public int currentNewsTypePosition=0;
    public CatalogEntity currentClickNews=null;
    
    /**
     * Adapter over the catalog list, notified after catalogs are fetched.
     */
    public MyNewsTypeListViewAdapter mAdapter_news=new MyNewsTypeListViewAdapter();
    
    /**
     * One-based page number; showNewsList assumes 10 articles per page.
     */
    private int page_news=1;
    
    //定义新闻列表
    private List<ArticleEntity> list_news=new ArrayList<ArticleEntity>();
    
    /**
     * Created in showNewsList; onRefresh and onLoadMore post onLoad through it, so they rely on a
     * list having been shown first.
     */
    private Handler mHandler_news;
	public boolean isFirst=true;
    
    
    //xListview数组和nodata数组
    List<XListView> list_xListView=new ArrayList<XListView>();
    /**
     * Parallel to list_xListView: the no-data view of each catalog page, by index.
     */
    List<RelativeLayout> list_nodataArea_news=new ArrayList<RelativeLayout>();
	/**
	 * Cleared in init and set once the window gains focus.
	 */
	public boolean isLoadFinish=false;
	/**
	 * Catalog name from the intent extra "newsName"; initNav opens the first page whose name
	 * contains it.
	 */
	private String type;
	private ArrayList<String> pagerList;
	/**
	 * Text-size setting each page was last loaded with; selecting a page reloads it when the
	 * stored setting differs.
	 */
	private ArrayList<String>titleSizeList;
	/**
	 * Text-size preference as a string, defaulting to "115" when unset.
	 */
	private String titleSize;
	
    public NewsFragment(BaseApplication context, Activity activity,
			Context mContext) {
		super(context, activity, mContext);
	}

	public NewsFragment() {
		
	}
	/**
	 * 刷新数据
	 */
	public void notifyDataChange(){
    	String json_news_type_default = SPUtils.getInfoSP(getActivity(), "key_news_type_default");
    	SPUtils.getInfoSP(getActivity(), "key_news_type_other");
    	Gson gson = new Gson();
    	list_news_type_default.clear();
    	// 默认频道集合本地持久化为json字符串
    	list_news_type_default = gson.fromJson(json_news_type_default, new TypeToken<List<CatalogEntity>>(){}.getType());
    	// Rebuilds tabs, pages and placeholders from the catalog list just read from preferences.
    	initNav();
    	// 移动到最前
    	hsv_news_catalog_menus.smoothScrollTo(0, 0);
    	// 滚动条归0
		img_news_catalog_menu_bottom_line.startAnimation(new TranslateAnimation(
				img_news_catalog_menu_bottom_line.getScrollX(),0,0, 0));
    	
		// Makes onStart reload the first page, and makes the next drag reset the underline start.
		currentFragmentIndex=0;
		notRefresh=false;
		vp_news_container.invalidate();
    }
	/**
	 * Returns the index of the first catalog whose name contains name, or 0 when none does; e.g.
	 * catalogs "推荐","体育" and name "体育" give 1.
	 */
	private int getIndexByName(String name){
		int result=0;
		for(int i=0;i<list_news_type_default.size();i++){
			CatalogEntity item = list_news_type_default.get(i);
			String className = item.getName();
			if(className.contains(name)){
				result=i;
				break;
			}
		}
		return result;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	instance = this;
    	mView = inflater.inflate(R.layout.fragment_news,container, false);
    	// The view tag holds the selected page index; onPageSelected keeps it current.
    	mView.setTag(0);
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    protected void initViews() {//findViewByid和初始化资源在这里
    	
    	ll_news_catalogs_nav=(LinearLayout) mView.findViewById(R.id.news_catalogs_nav_ll);
    	rl_news_catalog_menus=(RelativeLayout) mView.findViewById(R.id.news_catalog_menus_rl);
    	hsv_news_catalog_menus=(HorizontalScrollView) mView.findViewById(R.id.news_catalog_menus_hsv);
    	ll_news_catalog_menu=(LinearLayout) mView.findViewById(R.id.news_catalog_menu_ll);
    	img_news_catalog_menu_bottom_line=(ImageView) mView.findViewById(R.id.news_catalog_menu_bottom_line_img);
    	rl_news_catalog_nav_more=(RelativeLayout) mView.findViewById(R.id.news_catalog_nav_more_rl);
    	vp_news_container=(ViewPager) mView.findViewById(R.id.news_container_vp);
    	rl_news_nodata_view=(RelativeLayout) mView.findViewById(R.id.news_nodata_view);
	}

	@Override
    protected void initEvents() {//只设置事件监听在这里
		rl_news_catalog_nav_more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
	}
    
    @Override
    protected void init() {
		// Extras from the hosting activity's intent; "newsName" chooses the page shown first.
		Bundle extras = getActivity().getIntent().getExtras();
		if(extras!=null){
			type = extras.getString("newsName");
		}
		this.isLoadFinish=false;
		this.titleSize = SPUtils.getInfoSP(getActivity(), "textSize");
		if(StringUtil.isEmpty(titleSize)){
			this.titleSize="115";
		}
		this.isFirst=true;
		// Without a network only a toast appears: item_width is not computed and no tabs or pages
		// are built here.
		if (!isNetworkConnected(getActivity())) {
        	showCustomToast("未检测到网络，请连接网络！");
		} else {
			currentPosition = 0;
			currentNewsTypePosition=0;
			// Adds 0.5 before the int cast to round to the nearest pixel, e.g. 1080/5 gives 216.
			item_width=(int) (mScreenWidth/MAX_NAV_ITEMS + 0.5f);
			/**
			 * catalog menu
			 */
			img_news_catalog_menu_bottom_line.getLayoutParams().width = item_width;
			
			initNav();
			mView.setTag(0);
		}
	}
	
	@Override
	public void onStart() {
		// When the text-size preference has changed since the last load, reloads page 1 of the
		// current catalog and records the new value.
		if(!titleSize.equals(SPUtils.getInfoSP(getActivity(), "textSize"))){
			if(list_news_type_default!=null&&list_news_type_default.size()>0){
				getNewsList(currentFragmentIndex, "1", "0");
				titleSize = SPUtils.getInfoSP(getActivity(), "textSize");
			}
		}
		super.onStart();
	}

	
	/**
     * 根据新闻分类初始化导航和页面(不需网络)
     */
    public void initNav(){
    	int length=list_news_type_default.size();
    	
    	// The "more" button is always hidden.
    	rl_news_catalog_nav_more.setVisibility(View.GONE);
    	titleSizeList=new ArrayList<String>();
    	pagerList=new ArrayList<String>();
    	for(int i=0;i<length;i++){
    		pagerList.add(list_news_type_default.get(i).getName());
    		// Each page starts with the current text size, so selecting it does not reload until
    		// the preference changes.
    		titleSizeList.add(titleSize);
    	}
    	// One placeholder per catalog; createView replaces each one with the inflated view through
    	// set(), which needs the index to exist.
    	list_xListView=new ArrayList<XListView>();
    	for (int i = 0; i < length; i++) {
    		XListView item = new XListView(getActivity());
			list_xListView.add(item);
		}
    	// Placeholders for the no-data views, which createView replaces by index.
    	for(int i=0;i<length;i++){
    		RelativeLayout item = new RelativeLayout(getActivity());
    		list_nodataArea_news.add(item);
    	}
        //viewpager    
        viewPagerAdapter = new NewsContainerPagerAdapter(pagerList,this);
        vp_news_container.setAdapter(viewPagerAdapter);
        int index=0;
        // Opens the catalog named by the intent, or page 0.
        if(StringUtil.isNotEmptyString(type)){
        	index=getIndexByName(type);
        }
        vp_news_container.setCurrentItem(index);
        // Set after setCurrentItem, so that initial jump does not run onPageSelected.
        vp_news_container.setOnPageChangeListener(new MyOnPageChangeListener());
        //菜单    
        ll_news_catalog_menu.removeAllViews();
        for (int i = 0; i < length; i++) {
        	String art = list_news_type_default.get(i).getName();
        	RelativeLayout layout = new RelativeLayout(getActivity());
        	TextView view = new TextView(getActivity());
			 LinearLayout.LayoutParams tx_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			 view.setLayoutParams(tx_p);
			 view.setGravity(Gravity.CENTER);
			 view.setText(art);
			 LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			 params.addRule(RelativeLayout.CENTER_IN_PARENT);
        	layout.addView(view, params);
			
            // Over MAX_NAV_ITEMS catalogs each tab is a fifth of the screen; otherwise the screen
            // is split evenly, e.g. 3 catalogs on 1080 pixels give 360 each. With no catalogs this
            // loop never runs, so length is never a divisor of zero.
            if (length > MAX_NAV_ITEMS){
            	ll_news_catalog_menu.addView(layout,(int) (mScreenWidth/MAX_NAV_ITEMS + 0.5f),LayoutParams.MATCH_PARENT);
            }else {
            	ll_news_catalog_menu.addView(layout, mScreenWidth/length,LayoutParams.MATCH_PARENT);
            }
            layout.setOnClickListener(this);
            // onClick reads this index to switch pages.
            layout.setTag(i);
        
        }
        
    }
    
	/**
	 * 获取网络的新闻目录，并缓存到本地。
	 */
	protected void getNewsCatalogs() {
	    String url = "http://news.example/orange/news/app.do";
		RequestParams params = new RequestParams();
		String method = "getCatalogs";
		params.put("method", method);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				// An empty response leaves catalogs, tabs and preferences unchanged.
				if (StringUtil.isNotEmptyString(response)) {
					Gson gson = new Gson();
					List<CatalogEntity> list = gson.fromJson(response,new TypeToken<List<CatalogEntity>>() {}.getType());
					if (list_news_type_default != null) {
						list_news_type_default.clear();
					}
					if(StringUtil.isNotEmptyList(list)){
						for(int i=0;i<list.size();i++){
							CatalogEntity item = list.get(i);
							// Each catalog is copied with only id, name and types.
							CatalogEntity newItem=new CatalogEntity();
							newItem.setId(item.getId());
							newItem.setName(item.getName());
							newItem.setTypes(item.getTypes());
							list_news_type_default.add(newItem);
						}
					}
					// Fewer than MAX_NAV_ITEMS catalogs share the screen, e.g. 4 on 1080 pixels
					// gives 270; otherwise the width is a fifth of the screen.
					if(list.size()>0&&list.size()<MAX_NAV_ITEMS){
						item_width=(int) (mScreenWidth/(list.size()) + 0.5f);
						img_news_catalog_menu_bottom_line.getLayoutParams().width = item_width;
					}else{
						item_width=(int) (mScreenWidth/MAX_NAV_ITEMS + 0.5f);
						img_news_catalog_menu_bottom_line.getLayoutParams().width = item_width;
					}
					// Tabs are rebuilt and the adapter notified before the list is saved under the
					// key notifyDataChange reads.
					initNav();
					initNewsTypePopupWindow();
					// 默认频道集合本地持久化为json字符串
					String json1 = gson.toJson(list_news_type_default);
					SPUtils.setInfoSP(getActivity(), "key_news_type_default", json1);
				}

			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

		});

	}
	

    private void initNewsTypePopupWindow() {
		mAdapter_news.notifyDataSetChanged();
	}
    /**
     * Inflates one catalog page and registers its list and no-data view at currentPosition through
     * set(), which needs initNav's placeholders for that index. With catalogs present it shows the
     * list and requests page 1.
     */
    public View createView(final int currentPosition) {
    	//新建ListView
    	View resultView=LayoutInflater.from(getActivity()).inflate(R.layout.item_news_viewflipper, null);
    	XListView listView_news=(XListView) resultView.findViewById(R.id.news_listView);
		listView_news.setSelector(new ColorDrawable(Color.TRANSPARENT));
		RelativeLayout nodataArea_news=(RelativeLayout) resultView.findViewById(R.id.tab_nodata);
		LinearLayout layout=(LinearLayout) resultView.findViewById(R.id.ll_choose_city);
		list_xListView.set(currentPosition, listView_news);
		list_nodataArea_news.set(currentPosition, nodataArea_news);
		if(list_news_type_default!=null&&list_news_type_default.size()>0){
			listView_news.setVisibility(View.VISIBLE);
			nodataArea_news.setVisibility(View.GONE);
			getNewsList(currentPosition, "1", "0");
		}else{
			nodataArea_news.setVisibility(View.VISIBLE);
			listView_news.setVisibility(View.GONE);
		}
		return resultView;
    }
    
    /**
	 * 获取网络的新闻列表
	 */
    private void getNewsList(final int currentPosition, String _page,String headFootFlg) {
    	// _page must be numeric text; it is parsed into page_news before the request is built.
    	this.currentPosition=currentPosition;
    	this.page_news=Integer.parseInt(_page);
	    String url = "http://news.example/orange/news/app.do";
	    RequestParams params = new RequestParams();
	    CatalogEntity article = list_news_type_default.get(currentPosition);
	    String className=article.getName();
	    String classid=article.getId();
	    String recommend="";
	    // Only a first catalog named "推荐" sends recommend "1" plus the user's favourite-catalog
	    // label from preferences; others send an empty recommend.
	    if(currentPosition==0&&className.equals("推荐")){
	    	recommend="1";//筛选推荐数据
	    	String label = SPUtils.getInfoSP(getActivity(), "key_user_fav_catalog");
	    	params.put("label", label);
	    }
	    
	    String method="getNewsByCatalogId";
	    params.put("method", method);
	    params.put("page", _page);
	    // Callers pass "0" for a first page or refresh and "1" for load-more.
	    params.put("headFootFlg", headFootFlg);
	    params.put("catalogId", classid);
	    params.put("recommend", recommend);
	    HttpUtil.post(url, params, new AsyncHttpResponseHandler()  {
	    	@Override
	    	public void onSuccess(String response) {
	    		dismissLoadingDialog();
	        	boolean flag=false;
	        	if(StringUtil.isNotEmptyString(response)){
	        		flag=true;
	        		// The parsed articles go into a local list handed to showNewsList; the field
	        		// list is only cleared.
	        		list_news.clear();
	        		List<ArticleEntity> list_news = new Gson().fromJson(response,
	        				new TypeToken<List<ArticleEntity>>() {
	        		}.getType());
	        		showNewsList(currentPosition,list_news);
	        	}
	        	// An empty response counts as a failure and only shows a toast.
	        	if(!flag){
	        		showCustomToast("获取数据失败");
	        	}
	        }
	
	        @Override  
	        public void onFailure(Throwable error) { 
	            showCustomToast("获取数据失败");
	        } 
	  
	    });
    }
    
    /**
     * 显示新闻列表
     * @param currentPosition
     * @param list_news
     */
    public void showNewsList(int currentPosition,final List<ArticleEntity> list_news){
    	// Indexes with no registered page are ignored.
    	if(currentPosition<list_xListView.size()){
    		final XListView listView_news=list_xListView.get(currentPosition);
    		final RelativeLayout nodataArea_news=list_nodataArea_news.get(currentPosition);
			nodataArea_news.setVisibility(View.GONE);
			listView_news.setItemsCanFocus(false);
			// A new adapter replaces the page's contents with exactly the list passed in.
			NewsListAdapter newsAdapter = new NewsListAdapter(getActivity());
			newsAdapter.setList(list_news);
			listView_news.setAdapter(newsAdapter);
			
			listView_news.setPullLoadEnable(true);
			listView_news.setXListViewListener(this);
			mHandler_news = new Handler();
			// Fewer articles than page_news×10 means no further page, e.g. page 2 with 15
			// articles: 15 < 20, so load-more is disabled.
			if (list_news.size() < (page_news * 10)) {
				listView_news.setPullLoadEnable(false);// 没有更多数据
			}
			// Scrolls to the first row of the latest page, e.g. page 2 selects row 10.
			listView_news.setSelection((page_news - 1) * 10);
			listView_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Row positions are offset by one for the XListView header row.
					ArticleEntity news = list_news.get(position-1);
					Bundle bundle = new Bundle();
					bundle.putSerializable("article", news);
					startActivity(NewsDetailActivity.class, bundle);
				}
			});
			if(list_news.size()>0){
				listView_news.setVisibility(View.VISIBLE);
				nodataArea_news.setVisibility(View.GONE);
			}else{
				listView_news.setVisibility(View.GONE);
				nodataArea_news.setVisibility(View.VISIBLE);
			}
    	}
    }


	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        
        public MyOnPageChangeListener(){
        }
		@Override
		public void onPageSelected(int position) {
			
			// Moves the underline from where scrolling left it to the new tab, e.g. item_width 216
			// and position 2 end at 432.
			TranslateAnimation animation = new TranslateAnimation(endPosition,
					item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(250);
				img_news_catalog_menu_bottom_line.startAnimation(animation);
				// Scrolls the strip so the selected tab sits one slot from the left edge, e.g.
				// position 3 scrolls to 432.
				hsv_news_catalog_menus.smoothScrollTo((currentFragmentIndex - 1)* item_width, 0);
				//字体发生了改变才在后台更新，否则不需要初始化新闻列表。
				if(!titleSizeList.get(currentFragmentIndex).equals(SPUtils.getInfoSP(getActivity(), "textSize"))){
					if(list_news_type_default!=null&&list_news_type_default.size()>0){
						getNewsList(currentFragmentIndex, "1", "0");
						titleSizeList.set(currentFragmentIndex, SPUtils.getInfoSP(getActivity(), "textSize"));
					}
				}
			}
			// Keeps the view tag equal to the pager's current page.
			mView.setTag(vp_news_container.getCurrentItem());
        }

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
			// While not settling, the underline follows the finger: from page 1 with width 216,
			// offset 0.5 forward gives 216+108=324, and position 0 at offset 0.25 gives
			// 216-162=54.
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
				}
				TranslateAnimation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(180);
				img_news_catalog_menu_bottom_line.startAnimation(mAnimation);
				hsv_news_catalog_menus.invalidate();
				// The next frame's animation starts where this one ended.
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
				if(notRefresh){
				}else{
					// After notifyDataChange the underline was reset to 0, so the drag starts from
					// there.
					beginPosition = 0;
					notRefresh=true;
				}
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				// If the pager settles back on the same page, the underline animates back to that
				// tab.
				if (vp_news_container.getCurrentItem() == currentFragmentIndex) {
					img_news_catalog_menu_bottom_line.clearAnimation();
					TranslateAnimation animation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(200);
					img_news_catalog_menu_bottom_line.startAnimation(animation);
					hsv_news_catalog_menus.invalidate();
				}
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				// At rest the end offset snaps to the selected tab's slot.
				endPosition = currentFragmentIndex * item_width;
			}
		}
	}

    
    public interface OnMyPagerChangeListener {

	}
    
    /**
     * 新闻类别适配器
     */
    @SuppressWarnings("unused")
	public class MyNewsTypeListViewAdapter extends BaseAdapter{
        
        /**
         * Row drawn highlighted with white text; all others get no background and black text.
         */
        int selectIndex=0;

        @Override
        public int getCount() {
        	// A null catalog list yields zero rows.
        	return list_news_type_default!=null?list_news_type_default.size():0;
        }

        @Override
        public Object getItem(int position) {
            // The item is the position itself, not the catalog.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Reuses the recycled row view and only inflates when none is given.
            if(convertView==null){
                convertView=View.inflate(getActivity(), R.layout.item_news_type, null);
            }
            TextView tv_title=(TextView) convertView.findViewById(R.id.news_title);
            CatalogEntity item = list_news_type_default.get(position);
            String title=item.getName();
            tv_title.setText(title);
            
            if(position==selectIndex){//选中
              tv_title.setBackgroundDrawable(NewsFragment.instance.getResources().getDrawable(R.drawable.bg_order_news_type_press));
              tv_title.setTextColor(Color.WHITE);
            }else{
            	tv_title.setBackgroundDrawable(null);
                tv_title.setTextColor(Color.BLACK);
            }
            return convertView;
        }
        public void setSelectIndex(int select){
            selectIndex=select;
        }
        
    }
    /**
     * 加载完数据
     */
    private void onLoad(int currentNewsTypePosition) {
        // Stops both the refresh and load-more indicators and stamps the current time as the last
        // refresh time.
        XListView listView_news=list_xListView.get(currentNewsTypePosition);
        listView_news.stopRefresh();
        listView_news.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        listView_news.setRefreshTime(str);
    }

    /**
	 * 刷新数据
	 */
    @Override
	public void onRefresh() {
		// Reloads page 1 of the visible catalog; the indicators stop after 2 seconds whether or
		// not the response has arrived.
		currentNewsTypePosition = vp_news_container.getCurrentItem();
		page_news=1;// 重置为第一页
		list_news.clear();// 清空列表
		getNewsList(currentNewsTypePosition, "1", "0");
		// Copied to a final local so the delayed task stops the page that was refreshed.
		final int position = currentNewsTypePosition;
		mHandler_news.postDelayed(new Runnable() {
			public void run() {
				onLoad(position);
			}
		}, 2000);
	}

    /**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore() {
		currentNewsTypePosition = vp_news_container.getCurrentItem();
		// Requests the next page with headFootFlg "1"; its response replaces the page's list with
		// the returned articles.
		page_news++;
		getNewsList(currentNewsTypePosition, String.valueOf(page_news), "1");
		mHandler_news.postDelayed(new Runnable() {
			public void run() {
				onLoad(currentNewsTypePosition);
			}
		}, 2000);
	}
	
	/**
	 * True only when an active network exists and reports itself available.
	 */
	public static boolean isNetworkConnected(Context context) {         
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context             
				.getSystemService(Context.CONNECTIVITY_SERVICE);             
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();             
		if (mNetworkInfo != null) {                 
			return mNetworkInfo.isAvailable();         
		}         
		return false;
	}
	@Override
	public void onClick(View v) {
		// Selecting the page fires the pager listener, which moves the underline.
		vp_news_container.setCurrentItem((Integer) v.getTag());
		currentNewsTypePosition= vp_news_container.getCurrentItem();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume refetches the catalogs, and a non-empty response rebuilds the tabs and
		// pages.
		getNewsCatalogs();
	}
	
	/** 窗口获得焦点后标记加载完成 **/
	public void onWindowFocusChanged(boolean hasFocus){
		System.out.println("run onWindowFocusChanged:hasFocus = " + hasFocus);
		// Losing focus leaves isLoadFinish as it was.
		if(hasFocus){
			isLoadFinish=true;
		}
	} 
    
}
