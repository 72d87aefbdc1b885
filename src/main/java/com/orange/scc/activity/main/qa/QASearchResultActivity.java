/*
 * Shows a paged list of questions matching a search term taken from the launching intent, fetched
 * from a server by POST and parsed from a JSON array with Gson. getQuestionsList sends the
 * request, and each non-empty reply replaces the list and rebuilds the adapter through showList,
 * which also decides whether further pages can be pulled and which screen area is shown.
 * Pull-to-refresh and load-more reset or advance the page counter and call the same request, while
 * a delayed task stops the list's spinners. Row, image and user taps index into the same list to
 * open detail, gallery or profile screens.
 */
package com.orange.scc.activity.main.qa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.xlist.XListView;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.gallery.GalleryActivity;
import com.orange.scc.activity.main.MainTabActivity;
import com.orange.scc.activity.main.person.PersonDetailActivity;
import com.orange.scc.adapter.QuestionListAdapter;
import com.orange.scc.entity.PhotoEntity;
import com.orange.scc.entity.QuestionEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QASearchResultActivity extends BaseActivity implements XListView.IXListViewListener{

    private RelativeLayout nodataArea;
    private XListView xListView;
    private QuestionListAdapter listAdapter;
    private Handler mHandler;

    private HeaderNewLayout mHeaderLayout;

    /**
     * 1-based page last requested; showList compares the list size with page times ten.
     */
    private int page = 1;
    private List<QuestionEntity> list = new ArrayList<QuestionEntity>();//QA数据

    /**
     * First visible row saved by onLoadMore and restored by showList after the adapter is
     * replaced.
     */
    private int selectIndex = 0;    //下一页列表索引

    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_result);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.qa_result_header);
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
        mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));

        xListView = (XListView) super.findViewById(R.id.qa_result_listView);
        xListView.setPullLoadEnable(true);
        nodataArea = (RelativeLayout) findViewById(R.id.qa_result_nodata);
        nodataArea.setVisibility(View.GONE);

        mHandler = new Handler();
    }

    @Override
    protected void initEvents() {
        mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        xListView.setXListViewListener(this);
    }

    protected void init() {
        // Requires extras on the intent; both launch paths in the search screen supply a bundle
        // with this key.
        content = getIntent().getExtras().getString("title");
        String title = getResources().getString(R.string.tx_qa_search_result);
        if(StringUtil.isNotEmptyString(title)) {
            mHeaderLayout.setDefaultTitle(title);
        }else {
            mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_qa_search_result));
        }
        // The first load asks for page 1 with flag "0", the same values onRefresh sends.
        getQuestionsList("1", "0");
    }

    /**
     * 获取问题(搜索)
     */
    private void getQuestionsList(String _page, String headFootFlg) {
        RequestParams params = new RequestParams();
        params.put("method", "getQuestions");
        params.put("page", _page);
        params.put("headFootFlg", headFootFlg);
        params.put("content", content);
        // The user label is sent only when the stored login flag is non-empty and equals "1".
        if(StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_is_login"))) {
            if(SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
                params.put("label", SPUtils.getInfoSP(getApplicationContext(), "key_user_label"));
            }
        }
        // Location fields are optional and left out of the request when empty.
        if(StringUtil.isNotEmptyString(mApplication.lat)) {
            params.put("lat", mApplication.lat);
        }
        if(StringUtil.isNotEmptyString(mApplication.lng)) {
            params.put("lng", mApplication.lng);
        }
        showLoadingDialog("正在加载数据");
        HttpUtil.post("http://app.example/qa/app.do", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                dismissLoadingDialog();
                // An empty reply leaves the current list and views untouched; only the loading
                // dialog is closed.
                if(StringUtil.isNotEmptyString(content)) {
                    Gson gson = new Gson();
                    // The parsed array replaces the field wholesale, so whatever was shown before
                    // is dropped rather than merged.
                    list = gson.fromJson(content, new TypeToken<List<QuestionEntity>>() {}.getType());
                    showList();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the list and views are left as they were.
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showList() {
        xListView.setItemsCanFocus(false);
        // A new adapter is built on each reply, which resets the list view's scroll position;
        // selectIndex restores it below.
        listAdapter = new QuestionListAdapter(this);
        listAdapter.setList(list);
        xListView.setAdapter(listAdapter);

        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        mHandler = new Handler();

        // Fewer rows than ten per requested page turns off pull-to-load, e.g. page 2 with 14 rows
        // gives 14 < 20 and disables it, while page 1 with exactly 10 rows keeps it on.
        if (list.size() < page * 10) {
            xListView.setPullLoadEnable(false);
        }

        xListView.setSelectionFromTop(selectIndex, 0);

        xListView.setOnItemClickListener(new OnItemClickListenerImpl());

        // An empty result hides the list and shows the no-data area.
        if(list.size() > 0) {
            xListView.setVisibility(View.VISIBLE);
            nodataArea.setVisibility(View.GONE);
        }else {
            xListView.setVisibility(View.GONE);
            nodataArea.setVisibility(View.VISIBLE);
        }
    }

    // 停止刷新
    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        // Stops both the refresh and load-more indicators and stamps the current time as the last
        // refresh time.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        xListView.setRefreshTime(str);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        page = 1;
        // Clearing and notifying first removes stale rows while the new request runs.
        list.clear();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        selectIndex = 0;
        getQuestionsList("1", "0");
        // The indicators stop after a fixed 2000 ms, whether or not the reply has arrived.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        page++;
        // Remembering the first visible row lets showList scroll back to it after rebuilding the
        // adapter.
        selectIndex = xListView.getFirstVisiblePosition();
        // Load-more sends the incremented page with flag "1".
        getQuestionsList(String.valueOf(page), "1");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    /**
     * QA图片点击事件
     *
     * @param view
     */
    public void imageOnClick(View view){
        // The tag must be an Integer index into list; the matching question supplies the pictures.
        int index = (Integer) view.getTag();
        LogUtil.info("QA Image Clicked index = " +  index);
        QuestionEntity item = list.get(index);
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        // image_type is set only when the question has at least one picture.
        if(item.getPicNum() > 0) {
            bundle.putString("image_type", "image_album");
        }
        PhotoEntity pics = new PhotoEntity(item.getPics());
        bundle.putSerializable("detail", pics);
        startActivity(GalleryActivity.class, bundle);
    }

    /**
     * QA用户点击事件
     *
     * @param view
     */
    public void userOnClick(View view){
        int index = (Integer) view.getTag();
        LogUtil.info("QA user Clicked index = " + index);
        QuestionEntity item = list.get(index);
        // A tap on the logged-in user's own question closes this screen and switches the main tab
        // host to tab 4 instead of opening a profile.
        if(SPUtils.getInfoSP(this, "key_is_login").equals("1") && SPUtils.getInfoSP(this, "key_user_id").equals(item.getAskerId())) {
            finish(); //关闭当前页
            MainTabActivity.mTabHost.setCurrentTab(4);
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("userId", item.getAskerId());
            startActivity(PersonDetailActivity.class, bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws existing rows when returning to this screen; no new request is made.
        if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list view's header row shifts positions by one
            QuestionEntity item = list.get(position - 1);
            // Position 1 maps to list index 0; the whole entity is passed on as "detail".
            Bundle bundle = new Bundle();
            bundle.putSerializable("detail", item);
            startActivity(QADetailActivity.class, bundle);
        }
    }
}
