/*
 * Shows one catalog's news articles in a pull-to-refresh list that is fetched page by page over
 * HTTP POST. init() sends the first request. onRefresh and onLoadMore first reset or advance page
 * and selectIndex, then request again. Each successful response is parsed by Gson into list and
 * passed to showList, which rebuilds the adapter and restores the scroll position. The refresh and
 * load-more indicators are stopped by onLoad two seconds after each request is sent, whenever the
 * response arrives, and tapping a row opens NewsDetailActivity with that article.
 */
package com.orange.scc.activity.main.news.fragment.sub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.base.BaseApplication;
import com.orange.android.base.BaseFragment;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.news.NewsDetailActivity;
import com.orange.scc.adapter.NewsListAdapter;
import com.orange.scc.entity.ArticleEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新闻列表
 */
@SuppressLint("ValidFragment")
public class NewsListFragment extends BaseFragment implements
        XListView.IXListViewListener {

    /**
     * Set by the four-argument constructor or, after the system re-creates the fragment, read back
     * from the arguments in init(); sent as catalogId with every request.
     */
    private String catalogId; // 选择分类ID

    private XListView xListView;
    private NewsListAdapter listAdapter;
    private Handler mHandler;

    /**
     * Holds the articles of the last parsed response; showList, the item-click listener and the
     * size checks all read it.
     */
    private List<ArticleEntity> list = new ArrayList<ArticleEntity>();
    private RelativeLayout nodataArea;// 没有数据区
    /**
     * 1-based number of the page last requested; showList compares the item count against page *
     * 10 to decide whether load-more stays enabled.
     */
    private int page = 1;
    /**
     * Adapter position that showList scrolls to after installing a new adapter: 0 after a refresh,
     * the first visible row before a load-more.
     */
    private int selectIndex = 0;

    private BaseApplication application;
    private Activity activity;
    private BaseActivity context;

    /**
     * Used by the system when it re-creates the fragment: init() then takes the context from the
     * activity and catalogId from the arguments.
     */
    public NewsListFragment() {

    }

    /**
     * The context must be a BaseActivity, or the cast throws. Without catalogId the request sends
     * a null catalogId.
     */
    public NewsListFragment(BaseApplication application, Activity activity,
            Context context) {
        super(application, activity, context);
        this.application = application;
        this.activity = activity;
        this.context = (BaseActivity) context;
    }

    public NewsListFragment(BaseApplication application, Activity activity,
            Context context, String catalogId) {
        super(application, activity, context);
        this.application = application;
        this.activity = activity;
        this.context = (BaseActivity) context;
        this.catalogId = catalogId;
        Bundle args = new Bundle();
        // The argument key is spelled "catelogId" here and in init(); both spellings must stay
        // identical or catalogId is lost on re-creation.
        args.putString("catelogId", catalogId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.view_common_xlist, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        xListView = (XListView) findViewById(R.id.common_xlist_listView);
        xListView.setPullLoadEnable(true);
        nodataArea = (RelativeLayout) findViewById(R.id.common_xlist_nodata);
        nodataArea.setVisibility(View.GONE);
        mHandler = new Handler();
    }

    @Override
    protected void initEvents() {
        xListView.setXListViewListener(this);
    }

    @Override
    protected void init() {
        // A null context means the no-argument constructor was used, so the activity and the saved
        // argument supply context and catalogId before the first request.
        if (context == null) {
            context = (BaseActivity) getActivity();
            catalogId = getArguments().getString("catelogId");
        }
        // The first load sends the same page and flag as onRefresh.
        getList("1", "0");
    }

    /**
     * headFootFlg is "0" for the first load and refreshes and "1" for load-more; _page is the page
     * number as a string.
     */
    private void getList(String _page, String headFootFlg) {
        RequestParams params = new RequestParams();
        params.put("method", "getNewsByCatalogId");
        params.put("page", _page);
        params.put("headFootFlg", headFootFlg);
        params.put("catalogId", catalogId);
        // Each response replaces list wholesale with the parsed array. A non-empty body that is
        // not a JSON array fails like an empty one.
        HttpUtil.post("http://www.aquafarm.example/orange/news/app.do", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {

                        // An empty body shows the failure toast and leaves list and the views as
                        // they were.
                        if (StringUtil.isNotEmptyString(content)) {
                            try {
                                list = new Gson().fromJson(content,
                                        new TypeToken<List<ArticleEntity>>() {
                                        }.getType());
                            } catch (JsonSyntaxException e) {
                                showCustomToast("获取数据失败");
                                return;
                            }
                            showList();
                        } else {
                            showCustomToast("获取数据失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showCustomToast("获取数据失败");
                    }
                });
    }

    public void showList() {

        xListView.setItemsCanFocus(false);
        // A new adapter is built on every response, and replacing the adapter moves the list back
        // to the top, so setSelectionFromTop below restores selectIndex afterwards.
        listAdapter = new NewsListAdapter(context);
        listAdapter.setList(list);
        listAdapter.notifyDataSetChanged();
        xListView.setAdapter(listAdapter);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        mHandler = new Handler();
        xListView.setSelectionFromTop(selectIndex, 0);
        // For example, on page 2 a response of 14 items gives 14 < 20 and hides load-more, while
        // 20 items keep it enabled.
        if (list.size() < page * 10) {
            xListView.setPullLoadEnable(false);
        }
        xListView.setOnItemClickListener(new OnItemClickListenerImpl());

        // An empty result hides the list and shows the no-data area instead.
        if (list.size() > 0) {
            xListView.setVisibility(View.VISIBLE);
            nodataArea.setVisibility(View.GONE);
        } else {
            xListView.setVisibility(View.GONE);
            nodataArea.setVisibility(View.VISIBLE);
        }

    }

    private class OnItemClickListenerImpl implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The list's header row takes position 0, so a tap on position 1 maps to list index 0.
            ArticleEntity item = list.get(position - 1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("article", item);
            startActivity(NewsDetailActivity.class, bundle);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // The label shows the current time at the moment the indicators stop, for example
        // "2-digit" fields as in yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        xListView.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // list is cleared at once, but the views keep showing the old adapter until showList runs
        // on the next response.
        list.clear();
        selectIndex = 0;
        getList("1", "0");
        // The indicator stops after a fixed two seconds, independent of whether the request has
        // finished or failed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 停止刷新并更新刷新时间
                onLoad();
            }
        }, 2 * 1000);
    }

    @Override
    public void onLoadMore() {
        page++;
        // Remembered before the request so showList can return the user to the same row once the
        // new adapter is in place.
        selectIndex = xListView.getFirstVisiblePosition();
        getList(String.valueOf(page), "1");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 停止加载并更新刷新时间
                onLoad();
            }
        }, 2 * 1000);
    }

    /**
     * Does nothing until a first successful response has created the adapter.
     */
    public void refreshPage() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

}
