/*
 * Lists the signed-in user's saved prescriptions and lets them be added, edited, deleted or
 * picked. getList posts a getMeds request with the stored user id, Gson turns the reply into the
 * list field, and showList either binds it to a fresh MedsListAdapter or shows the no-data area.
 * Row buttons call the public OnClick methods, which read the row position from the view tag and
 * index into that same list, so the list must be the one last shown. The list reloads on every
 * onResume, which also covers returning from PersonMedAddActivity after a save.
 */
package com.orange.scc.activity.main.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.MedsListAdapter;
import com.orange.scc.entity.MedEntity;

import java.util.ArrayList;
import java.util.List;

public class PersonMedActivity extends BaseActivity {
    private HeaderNewLayout mHeaderLayout;
    private ListView listView;
    private RelativeLayout nodataArea;

    private MedsListAdapter listAdapter;
    private List<MedEntity> list = new ArrayList<>();
	/**
	 * Starts as "list"; init overwrites it from the intent's "request" extra whenever extras
	 * exist, turning any non-empty value into "request".
	 */
	private String type = "list"; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_person_med);

        // init starts getList, whose callbacks touch listView and nodataArea, so the views are
        // looked up first.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout)findViewById(R.id.tab_person_med_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
        mHeaderLayout.setLeftBtnText("返回");
        mHeaderLayout.setDefaultTitle("我的处方");
        mHeaderLayout.setRightBtnText("添加");
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

        listView = (ListView)findViewById(R.id.tab_person_med_listView);
        nodataArea = (RelativeLayout)findViewById(R.id.tab_person_med_nodata);
        nodataArea.setVisibility(View.GONE);
    }

    @Override
    protected void initEvents() {
        mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
            @Override
            public void onClick() {
                PersonMedActivity.this.finish();
            }
        });
        mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {
            @Override
            public void onClick() {
                startActivity(PersonMedAddActivity.class);
            }
        });
    }

    protected void init() {
		Bundle bundle = getIntent().getExtras();
        if (bundle != null) { 
			type = getIntent().getExtras().getString("request");
			if (StringUtil.isNotEmptyString(type)) {
				type = "request";
			}		
		} 
		getList(type);
    }

    private void getList(String type) {
        RequestParams params = new RequestParams();
        params.put("method","getMeds");
        params.put("userId", SPUtils.getInfoSP(getApplicationContext(),"key_user_id"));

		// The parameter is copied into a final local so the anonymous handler can capture it.
		final String _type = type; 
        HttpUtil.post("http://app.example/orange/qa/app.do", params,  new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                if (StringUtil.isNotEmptyString(content)) {
                    // Emptying the old list before replacing the reference also empties the
                    // instance the previous adapter still holds.
                    list.clear();
                    // Gson builds a new list of MedEntity from the JSON array; a JSON null yields
                    // null, which showList treats as empty.
                    list = new Gson().fromJson(content,new TypeToken<List<MedEntity>>(){}.getType());
                    showList(_type);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On network failure the rows already on screen stay as they are; only a toast is
                // shown.
                showCustomToast("获取处方失败");
            }
        });
    }

    private void showList(String type) {
        // Example: a reply of [] gives size 0, so the list view hides and the no-data area
        // appears.
        if (list != null && list.size() > 0){
            listAdapter = new MedsListAdapter(this);
            listAdapter.setList(list);
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
			listAdapter.setType(type);

            listView.setVisibility(View.VISIBLE);
            nodataArea.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            nodataArea.setVisibility(View.VISIBLE);
        }

    }

    /**
     *修改单击事件
     * @param v
     */
    public void updateOnClick(View v){
        // The tag holds the row position, so tag 2 picks list.get(2); the entry goes out as the
        // "med" extra so PersonMedAddActivity opens pre-filled with it.
        int index = (Integer)v.getTag();
        LogUtil.info("PersonMed update Clicked index = " + index);
        MedEntity item = list.get(index);

        Bundle bundle = new Bundle();
        bundle.putSerializable("med",item);
        startActivity(PersonMedAddActivity.class,bundle);
    }


    public void usedOnClick(View v){
    	int index = (Integer)v.getTag();
        LogUtil.info("PersonMed update Clicked index = " + index);
        MedEntity item = list.get(index);
		
		Intent data = new Intent();
        data.putExtra("result",item);
		// Hands the chosen entry back under "result" with result code 200 to whichever activity
		// started this one for a result, then closes.
		this.setResult(200,data);
		this.finish();
	}

    /**
     *删除单击事件
     * @param v
     */
    public void deleteOnClick(View v){
        int index = (Integer)v.getTag();
        LogUtil.info("PersonMed delete Clicked index = " + index);
        MedEntity item = list.get(index);
        // The server deletes first; the row disappears only when the list is fetched again.
        deleteMed(item);
    }

    private void deleteMed(final MedEntity med) {

        RequestParams params = new RequestParams();
        params.put("method","delMeds");
        params.put("id",med.getId());

        HttpUtil.post("http://app.example/orange/qa/app.do", params,  new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                if (StringUtil.isNotEmptyString(content)) {
                    Boolean b = false;
                    if(StringUtil.isNotEmptyString(content)){
                        // Boolean.valueOf is true only for the text "true" in any letter case, so
                        // every other reply counts as a failed delete.
                        b = Boolean.valueOf(content);
                        // On success the reload uses the type field rather than a captured copy.
                        if (b) {
                            //如果删除成功，刷新列表
                            getList(type);
                        } else {
                            showCustomToast("删除处方失败");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                showCustomToast("删除处方失败");
            }
        });
    }

	@Override
	protected void onResume(){
		super.onResume();
		// Reloads each time the screen returns to the foreground, so entries saved in
		// PersonMedAddActivity appear without extra wiring.
		this.getList(type);	
	}

}
