/*
 * Shows the system notice list with pull-to-refresh and load-more. getData posts the page number
 * and a head/foot flag, and includes the user id when the login flag is set. Each successful
 * response replaces `list` wholesale, and showList rebuilds the adapter and scrolls to the
 * requested page. Refresh resets `page` to 1 and load-more increments it; both stop the list's
 * indicators through onLoad after a fixed 2-second delay, not when the response arrives. Tapping a
 * row opens the detail screen and marks the notice read in memory, and onResume redraws the list
 * so the change shows.
 */
package com.orange.scc.activity.common;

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
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.NoticeListAdapter;
import com.orange.scc.entity.NoticeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息列表
 */
public class NoticeActivity extends BaseActivity implements com.orange.android.view.xlist.XListView.IXListViewListener{

    private XListView xListView;
    /**
     * Used to delay onLoad; showList replaces it with a new Handler on every response.
     */
    private Handler mHandler = new Handler();
    private NoticeListAdapter listAdapter;

    /**
     * Page last requested, starting at 1, which showList uses to choose the scroll position.
     */
    private int page=1;

    //头部区域
    private HeaderNewLayout mHeaderLayout;
    private RelativeLayout nodataArea;
    /**
     * This list is shared by the adapter, the refresh logic and the click handler.
     */
    List<NoticeEntity> list=new ArrayList<NoticeEntity>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) this.findViewById(R.id.notice_list_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
        mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
        mHeaderLayout.setDefaultTitle("系统消息");
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
        xListView = (XListView)this.findViewById(R.id.notice_list_lv);
        xListView.setPullLoadEnable(true);
        nodataArea =(RelativeLayout)findViewById(R.id.notice_list_nodata);
        nodataArea.setVisibility(View.GONE);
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
        // The first load asks for page 1 with the "0" flag, the same request that onRefresh makes.
        getData("1","0");
    }

    private void getData(final String _page,final String headFootFlg){
        RequestParams params = new RequestParams();
        params.put("method","getNotice");
        params.put("page",_page);
        params.put("headFootFlg",headFootFlg);
        // userId is sent only when LoginActivity has stored `key_is_login` as "1"; otherwise the
        // request goes out without it.
        if(StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(),"key_is_login"))
                &&SPUtils.getInfoSP(getApplicationContext(),"key_is_login").equals("1")){
            params.put("userId",SPUtils.getInfoSP(getApplicationContext(),"key_user_id"));
        }
        showLoadingDialog("正在加载数据");
        HttpUtil.post("http://www.app.example/orange/center/app.do",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        dismissLoadingDialog();
                        // An empty response changes nothing, so the list and adapter keep their
                        // previous contents.
                        if (StringUtil.isNotEmptyString(content)) {
                            Gson gson = new Gson();
                            list = gson.fromJson(content, new TypeToken<List<NoticeEntity>>(){}.getType());
                            showList();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismissLoadingDialog();
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.tip_error_server),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds a new adapter on every response instead of updating the old one, and re-registers the
     * listeners each time.
     */
    public void showList(){
        xListView.setItemsCanFocus(false);
        listAdapter = new NoticeListAdapter(this);
        listAdapter.setList(list);
        xListView.setAdapter(listAdapter);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        mHandler = new Handler();
        // Scrolls to the first row of the current page at ten rows per page; for example, page 3
        // scrolls to position 20.
        xListView.setSelection((page - 1) * 10);
        xListView.setOnItemClickListener(new OnItemClickListenerImpl());
        // An empty result hides the list and shows the no-data area instead.
        if(list.size()>0){
            xListView.setVisibility(View.VISIBLE);
            nodataArea.setVisibility(View.GONE);

        }else{
            xListView.setVisibility(View.GONE);
            nodataArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 完成刷新/加载
     */
    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // The time of this stop is shown as the list's last refresh time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate =  new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        xListView.setRefreshTime(time);
    }

    @Override
    public void onRefresh() {
        page=1;
        // Clearing and notifying first makes the old rows disappear before the new request
        // returns.
        list.clear();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        getData("1","0");
        // onLoad fires after 2000 ms whether or not getData has answered.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // The next page number is incremented before the request and sent with the "1" flag.
        page=page+1;
        getData(String.valueOf(page),"1");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows so a notice marked read in the item click shows that state on return.
        if(listAdapter!=null){
            listAdapter.notifyDataSetChanged();
        }

    }

    private class OnItemClickListenerImpl implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The position includes the list's header row, so position 1 maps to list index 0.
            NoticeEntity notice=list.get(position-1);
            Bundle bundle= new Bundle();
            bundle.putSerializable("passData",notice);
            startActivity(NoticeDetailActivity.class,bundle);
            // The notice is marked read only in this in-memory object, and the change appears when
            // onResume redraws the list.
            if(notice.getIsReaded().equals("0")){
                notice.setIsReaded("1");
            }
        }
    }

}
