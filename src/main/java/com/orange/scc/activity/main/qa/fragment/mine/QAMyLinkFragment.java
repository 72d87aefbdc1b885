/*
 * Shows the signed-in user's questions filtered by the stored user label, or a prompt to add a
 * domain when no label is stored. init picks which of the two areas to show. getList posts the
 * query, and each non-empty response replaces the list and goes through showQAList, which rebuilds
 * the adapter, restores the scroll position and decides whether pull-to-load stays on. The
 * XListView calls onRefresh and onLoadMore for another fetch, and a delayed onLoad ends the
 * spinners. imageOnClick and userOnClick take indexes straight into the list and open the gallery,
 * the own tab or a profile.
 */
package com.orange.scc.activity.main.qa.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.base.BaseApplication;
import com.orange.android.base.BaseFragment;
import com.orange.android.view.HandyTextView;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.activity.main.person.PersonDomainActivity;
import com.orange.scc.activity.main.qa.QADetailActivity;
import com.orange.scc.adapter.QuestionListAdapter;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.entity.QuestionEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The lint suppression covers the three-argument constructor; when the no-argument constructor is
 * used instead, application, activity and context stay null, which is why init falls back to
 * getActivity().
 */
@SuppressLint("ValidFragment")
public class QAMyLinkFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView xListView;
    private QuestionListAdapter listAdapter;
    /**
     * Holds only what the last successful response returned, because each response replaces this
     * reference rather than adding to it.
     */
    private List<QuestionEntity> list = new ArrayList<QuestionEntity>();
    private RelativeLayout nodataArea;

    private Handler mHandler;
    /**
     * Number of pages requested so far, starting at 1; showQAList compares it with the list size,
     * assuming ten rows per page.
     */
    private int page = 1;
    /**
     * First visible row recorded before a load-more request; showQAList scrolls back to it, and 0
     * means the top.
     */
    private int selectIndex = 0;

    private LinearLayout ll_domain_list, ll_no_domain;
    private HandyTextView htv_domain_add;

    /**
     * Kept as BaseActivity so the startActivity(Class) and startActivity(Class, Bundle) calls
     * below can be made on it.
     */
    private BaseActivity context;

    private BaseApplication application;

    public QAMyLinkFragment() {

    }

    public QAMyLinkFragment(BaseApplication baseApplication, Activity activity, Context context) {
        super(baseApplication, activity, context);
        this.application = baseApplication;
        this.activity = activity;
        this.context = (BaseActivity)context;
    }

    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into the inherited mView, and the base class's onCreateView result is
        // what gets returned.
        mView = inflater.inflate(R.layout.view_person_domain_qa, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        xListView = (XListView) findViewById(R.id.common_xlist_listView);
        xListView.setPullLoadEnable(true);

        nodataArea = (RelativeLayout) findViewById(R.id.common_xlist_nodata);
        nodataArea.setVisibility(View.GONE);

        mHandler = new Handler();

        ll_domain_list = (LinearLayout) findViewById(R.id.view_person_domain_qa_list_ll);
        ll_no_domain = (LinearLayout) findViewById(R.id.view_person_domain_qa_no_domain_ll);
        htv_domain_add = (HandyTextView) findViewById(R.id.view_person_domain_qa_add_htv);
    }

    @Override
    protected void initEvents() {
        xListView.setXListViewListener(this);
        htv_domain_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                context.startActivity(PersonDomainActivity.class);
            }
        });
    }


    @Override
    protected void init() {
        // Needed after the no-argument constructor, where context was never set, because the
        // SPUtils lookup and getList below read from it.
        if (context == null) {
            context = (BaseActivity) getActivity();
        }
        // A non-empty stored label is the condition for showing the list; without one only the
        // no-domain area with its add link is shown, and no request is sent.
        if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(context, "key_user_label"))) {
            ll_domain_list.setVisibility(View.VISIBLE);
            ll_no_domain.setVisibility(View.GONE);
            // Resetting page and selectIndex makes a repeat call through refreshPage start again
            // from the first page, scrolled to the top.
            page = 1;
            selectIndex = 0;
            getList("1", "0");
        } else {
            ll_domain_list.setVisibility(View.GONE);
            ll_no_domain.setVisibility(View.VISIBLE);
        }
    }


    /**
     * _page is sent as the page number and headFootFlg as passed: "0" for the first load and
     * refresh, "1" for load more. The label is read from preferences on every call, so a changed
     * label applies at the next fetch.
     */
    private void getList(String _page, final String headFootFlg) {
        RequestParams params = new RequestParams();
        params.put("method", "getQuestions");
        params.put("page", _page);
        params.put("headFootFlg", headFootFlg);
        params.put("label", SPUtils.getInfoSP(context, "key_user_label"));
        params.put("types", "1");

        HttpUtil.post("http://www.fishery-app.example/api/qa/app.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // An empty body leaves the list and views untouched, and showQAList is not called.
                if (StringUtil.isNotEmptyString(content)) {
                    list = new Gson().fromJson(content,
                            new TypeToken<List<QuestionEntity>>() {
                            }.getType());
                    showQAList();
                }
            }

            // A failed request changes nothing on screen; the spinner is still stopped by the
            // onLoad that onRefresh or onLoadMore scheduled.
            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Builds a new adapter over the current list on every call, so the rows always match the last
     * response.
     */
    public void showQAList() {
        xListView.setItemsCanFocus(false);
        listAdapter = new QuestionListAdapter(context);
        listAdapter.setList(list);
        listAdapter.notifyDataSetChanged();
        xListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        mHandler = new Handler();
        // Restores the row saved by onLoadMore; after a first load or refresh selectIndex is 0.
        xListView.setSelectionFromTop(selectIndex, 0);

        // Example: on page 2 with 15 rows, 15 < 20 turns load-more off; on page 1 with exactly 10
        // rows it stays on.
        if (list.size() < page * 10) {
            xListView.setPullLoadEnable(false);
        }

        xListView.setOnItemClickListener(new OnItemClickListenerImpl());

        // An empty response list hides the list view and shows the no-data area instead.
        if (list.size() > 0) {
            xListView.setVisibility(View.VISIBLE);
            nodataArea.setVisibility(View.GONE);
        } else {
            xListView.setVisibility(View.GONE);
            nodataArea.setVisibility(View.VISIBLE);
        }
    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list view's header row shifts positions by one
            QuestionEntity item = list.get(position - 1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("detail", item);
            context.startActivity(QADetailActivity.class, bundle);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        xListView.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Clearing and notifying right away drops the old rows before the new response arrives.
        list.clear();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        selectIndex = 0;
        getList("1", "0");
        // The spinner stops after a fixed 2000 ms, whether the request has finished or not.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        page++;
        // Saved so the rebuilt adapter in showQAList can return to this row.
        selectIndex = xListView.getFirstVisiblePosition();
        getList(String.valueOf(page), "1");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    /**
     * index is used directly as a list position, without the minus-one applied in onItemClick.
     */
    public void imageOnClick(int index) {
        LogUtil.info("QA Image Clicked index = " + index);

        QuestionEntity item = list.get(index);
        Bundle bundle = new Bundle();
        // The gallery always opens at the first picture.
        bundle.putInt("position", 0);
        if (item.getPicNum() > 0) {
            // Set only when the question reports at least one picture.
            bundle.putString("image_type", "image_album");
        }
        PhotoEntity pics = new PhotoEntity(item.getPics());
        bundle.putSerializable("detail", pics);
        context.startActivity(GalleryActivity.class, bundle);

    }

    public void userOnClick(int index) {
        LogUtil.info("QA user Clicked index = " + index);
        QuestionEntity item = list.get(index);
        // The && chain stops at the first false check, so the later lookups run only when the
        // login flag is "1".
        if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(context.getApplicationContext(), "key_is_login")) &&
                SPUtils.getInfoSP(context.getApplicationContext(), "key_is_login").equals("1") &&
                SPUtils.getInfoSP(context.getApplicationContext(), "key_user_id").equals(item.getAskerId())
                ) {
            // Tapping one's own name switches the main tabs to index 4 instead of opening a
            // profile.
            MainTabActivity.mTabHost.setCurrentTab(4);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("userId", item.getAskerId());
            context.startActivity(PersonDetailActivity.class, bundle);
        }
    }


    /**
     * Reruns init, so a label added since the last call switches from the no-domain area to a
     * fresh first-page list.
     */
    public void refreshPage() {
        init();
    }
}
