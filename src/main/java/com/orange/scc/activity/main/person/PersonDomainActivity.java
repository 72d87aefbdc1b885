/*
 * Lets the user pick up to five followed domains and saves them. On create it loads the
 * semicolon-joined selection stored under key_user_label into selectedList and draws it as
 * buttons, then fetches the domain tree from the server and lists its top-level items. Tapping a
 * top-level item opens a dialog of its children. Picking a child adds its name unless it is
 * already chosen or the limit is reached, and tapping a button removes that name. The confirm
 * button writes the joined selection back to preferences, posts it with the stored user id, and
 * closes the activity once the post succeeds or fails.
 */
package com.orange.scc.activity.main.person;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.dialog.SimpleListDialog;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.ExpertDomainListAdapter;
import com.orange.scc.adapter.SimpleListDialogAdapter;
import com.orange.scc.entity.DomainItem;

import java.util.ArrayList;
import java.util.List;

public class PersonDomainActivity extends BaseActivity {
	private HeaderNewLayout mHeaderLayout;
	
	private ListView listView;
	
	private ExpertDomainListAdapter listAdapter;
	
	/**
	 * Top-level domains from the last server reply; getDomains replaces the whole list, and the
	 * item click listener indexes into it by row position.
	 */
	private List<DomainItem> list = new ArrayList<DomainItem>();
	
	/**
	 * Children of the most recently tapped top-level item; the dialog listener indexes into it by
	 * position, so it must match the names the dialog lists.
	 */
	private List<DomainItem> subDomains = new ArrayList<DomainItem>();
	
	private List<String> subDomainNames = new ArrayList<String>();
	
	private SimpleListDialog mSimpleListDialog;
	
	private LinearLayout ly_domain;
	
	/**
	 * Chosen domain names in selection order, with no duplicates because check blocks them; each
	 * delete button's tag is its index here.
	 */
	private List<String> selectedList = new ArrayList<String>();
	
	private String domains = "";
	
	public static final int MAX_SELECTED = 5;

	/**
	 * Despite the name, this is the number of buttons per row in updateUI, not a number of rows.
	 */
	public static final int MAX_ROW = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_expert_domain);
		
		// initViews must run first, because initEvents and init use the views it looks up.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.expert_domain_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setDefaultTitle("关注领域");
		mHeaderLayout.setRightBtnText("确定");
		mHeaderLayout.setTitleBackground(this.getResources().getColor(R.color.new_blue));
		listView = (ListView) findViewById(R.id.expert_domain_listView);
		ly_domain = (LinearLayout) findViewById(R.id.expert_domain_ll);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout
				.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
		mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener(){
			@Override
			public void onClick() {
				if (selectedList.size()>=0){
					// join the selected domains with ';'
					String domainstr = "";
					for (String domain : selectedList){
						domainstr += domain + ";";
					}
					if (StringUtil.isNotEmptyString(domainstr)){
						// Drops the trailing separator: [A, B] builds "A;B;" and becomes "A;B". An
						// empty selection stays empty and is saved and submitted as is.
						domainstr = domainstr.substring(0, domainstr.length()-1);
					}
					// Saved locally before the request, so the new selection persists even if the
					// post fails; PersonDomainQAActivity sends this value as its question filter.
					SPUtils.setInfoSP(getApplicationContext(), "key_user_label", domainstr);
					submitDomains(domainstr);
				} else {
					return;
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListenerImpl());
	}
	
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DomainItem item = list.get(position);
			// subDomains is reassigned here so the dialog listener resolves the same children the
			// dialog shows.
			subDomains = item.getChildren();
			subDomainNames.clear();
			subDomainNames = getSubListString(subDomains);
			mSimpleListDialog = new SimpleListDialog(PersonDomainActivity.this);
			mSimpleListDialog.setTitle(item.getName());
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(
					PersonDomainActivity.this,
					subDomainNames));
			mSimpleListDialog
					.setOnSimpleListItemClickListener(new OnSubSimpleListItemClickListener());
			mSimpleListDialog.show();
		}
	}
	
	protected void init(){
		domains = SPUtils.getInfoSP(getApplicationContext(), "key_user_label");
		if (StringUtil.isNotEmptyString(domains)){
			// Splitting on ";" mirrors the join in the confirm handler, so a stored "A;B" restores
			// two entries.
			String[] savedDomains = domains.split(";");
			for (int i=0;i<savedDomains.length;i++){
				selectedList.add(savedDomains[i]);
			}
		}
		// The saved selection is drawn before the network reply arrives.
		updateUI();
		getDomains();
	}
	
	private void submitDomains(String domainstr){
		RequestParams params = new RequestParams();
		params.put("method", "updateInfo");
		params.put("domains", domainstr);
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(), "key_user_id"));
		
		HttpUtil.post("http://www.server.example/orange/cas/app.do", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				finish();
			}
			
			@Override
			public void onFailure(Throwable error) {
				showCustomToast("获取分类失败");
				finish();
			}
		});
		
	}
	
	private void getDomains(){
		RequestParams params = new RequestParams();
		params.put("method", "getDomain");
		
		HttpUtil.post("http://www.server.example/orange/config/app.do", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				if (StringUtil.isNotEmptyString(content)){
					list.clear();
					// Gson builds a new list that replaces the cleared one. The adapter is rebuilt
					// only when the result is non-empty, so an empty reply leaves the previous
					// adapter on screen.
					list = new Gson().fromJson(content, new TypeToken<List<DomainItem>>(){}.getType());
					if(StringUtil.isNotEmptyList(list)){
						initInfo();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				showCustomToast("获取分类失败");
			}
		});
	}
	
	private void initInfo(){	
		if (list.size() > 0){
			listAdapter = new ExpertDomainListAdapter(this);
			listAdapter.setList(list);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	private List<String> getSubListString(List<DomainItem> ls){
		List<String> names = new ArrayList<String>();
		for(DomainItem ed : ls){
			names.add(ed.getName());
		}
		return names;
	}
	
	public class OnSubSimpleListItemClickListener implements
	SimpleListDialog.onSimpleListItemClickListener {

		@Override
		public void onItemClick(int position) {
			DomainItem di = subDomains.get(position);
			String text = di.getName();
			// check does an exact string comparison against every selected name.
			if(check(text)){
				showCustomToast("已选择");
			}else{
				// With five names already held, a sixth pick shows the limit toast and returns
				// before updateUI, so the buttons stay unchanged.
				if(selectedList.size() < MAX_SELECTED){
					selectedList.add(di.getName());
				} else {
					showCustomToast("最多只能选择" + MAX_SELECTED + "个");
					return;
				}
				updateUI();
			}
		}
		
	}
	
	private boolean check(String text){
		boolean b = false;
		for(String item : selectedList){
			if(text.equals(item)){
				b = true;
				break;
			}
		}
		return b;
	}
	
	// shows the selected domains as buttons, MAX_ROW per row; a click removes one
	private void updateUI(){
		ly_domain.removeAllViewsInLayout();
		
		int row = 0;
		
		// Ceiling division: 4 names give 4 % 3 = 1, so row = 4 / 3 + 1 = 2; 3 names give exactly 1
		// row.
		if(selectedList.size()%MAX_ROW==0){
			row = selectedList.size()/MAX_ROW;
		}else{
			row = selectedList.size()/MAX_ROW + 1;
		}
		
		// Zero names give zero rows. INVISIBLE hides the container but keeps its space in the
		// layout.
		if(row == 0){
			ly_domain.setVisibility(LinearLayout.INVISIBLE);
		}else{
			ly_domain.setVisibility(LinearLayout.VISIBLE);
		}
		
		for(int r=1;r <= row;r++){
			LinearLayout ly_row = new LinearLayout(this);
			LinearLayout.LayoutParams ly_p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ly_row.setOrientation(LinearLayout.HORIZONTAL);
			ly_row.setLayoutParams(ly_p);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ly_row.getLayoutParams();
			p.setMargins(5, 5, 5, 5);
			ly_row.setLayoutParams(p);
			ly_domain.addView(ly_row);
			
			for(int i=1;i<=MAX_ROW;i++){
				Button btn = new Button(this);
				// Zero width with weight 1 splits each row equally among MAX_ROW buttons; the
				// height is 30 dp converted through dip2px.
				LinearLayout.LayoutParams btn_ly_p = new LinearLayout.LayoutParams(
						0, dip2px(this, 30), 1);
				btn.setLayoutParams(btn_ly_p);
				LinearLayout.LayoutParams ly_btn = (LinearLayout.LayoutParams) btn.getLayoutParams();
				ly_btn.setMargins(2, 0, 2, 0);
				btn.setLayoutParams(ly_btn);
				btn.setTextSize(16);
				btn.setTextColor(this.getResources().getColor(R.color.white));
				btn.setBackgroundColor(this.getResources().getColor(R.color.new_blue));
				btn.setVisibility(View.VISIBLE);
				// Flat position in selectedList: row 2, button 1 gives (2-1)*3+1-1 = 3, the fourth
				// name. With four names, indices 4 and 5 become blank fillers.
				int index = (r-1)*MAX_ROW+i-1;
				if(index+1 <= selectedList.size()){
					btn.setText(selectedList.get(index));
					btn.setTag(Integer.valueOf(index));
					btn.setOnClickListener(new OnDeleteClickListener());
				}else{
					// blank filler for the rest of the last row
					btn.setText("");
					btn.setBackgroundColor(this.getResources().getColor(R.color.white));
					btn.setVisibility(View.VISIBLE);
				}
				ly_row.addView(btn);
			}
		}
	}
	
	public class OnDeleteClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view){
			int tag = (Integer) view.getTag();
			// tag is a primitive int, so this calls List.remove(int) and removes by position, not
			// by value. updateUI then rebuilds every button, so the remaining tags match the
			// shifted indices.
			selectedList.remove(tag);
			updateUI();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// listAdapter stays null until a domain fetch returns a non-empty list.
		if (listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}
	
	public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adds 0.5 before truncating so the result rounds to the nearest integer: 45 px at density
        // 1.5 gives 30.
        return (int) (pxValue / scale + 0.5f);  
    }
	
	public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // At density 1.5, 30 dp gives 45 + 0.5, which truncates to 45 px.
        return (int) (dpValue * scale + 0.5f);  
    }
}
