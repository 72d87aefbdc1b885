/*
 * Lets the user pick up to five sub-domains from a two-level domain list fetched from the server,
 * shows the picks as a grid of buttons three to a row, and returns them wrapped in a DomainItem.
 * init copies any preselected children from the "request" extra, draws the grid and starts the
 * fetch. Tapping a top-level row opens a dialog of its children, and tapping a child adds it
 * unless an item with the same name is already selected or five are chosen. Tapping a filled grid
 * button removes that item, and the right header button returns the selection.
 */
package com.orange.scc.activity.main.found;

import android.content.Context;
import android.content.Intent;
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
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.ExpertDomainListAdapter;
import com.orange.scc.adapter.SimpleListDialogAdapter;
import com.orange.scc.entity.DomainItem;

import java.util.ArrayList;
import java.util.List;

public class ExpertDomainActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Top-level domains from the server; listView positions index straight into it, and each
	 * successful fetch replaces it.
	 */
	private List<DomainItem> list = new ArrayList<DomainItem>();
	private ExpertDomainListAdapter listAdapter;
	
	/**
	 * Children of the most recently tapped top-level domain; dialog positions index into it, so it
	 * must stay aligned with _subList until another top-level row is tapped.
	 */
	private List<DomainItem> _list = new ArrayList<DomainItem>();
	private List<String> _subList = new ArrayList<String>();

    private HeaderNewLayout mHeaderLayout;
    
    private LinearLayout ly_domain;
    
    private SimpleListDialog mSimpleListDialog;
    
    /**
     * MAX_SELECTED caps selectedList and is checked before each add; MAX_ROW is both the number of
     * buttons per grid row and the divisor for the row count.
     */
    public static final int MAX_SELECTED = 5;
    public static final int MAX_ROW = 3;
    
    /**
     * Order here sets the order of grid buttons and of the returned children; duplicates are kept
     * out by name through check.
     */
    private List<DomainItem> selectedList = new ArrayList<DomainItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_domain);

        initViews();
        initEvents();
        init();
    }
    
    @Override
	protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.expert_domain_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
        mHeaderLayout.setLeftBtnText("返回");
        mHeaderLayout.setDefaultTitle("擅长领域");
        
        mHeaderLayout.setRightBtnText("确定");
        
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

        listView = (ListView) findViewById(R.id.expert_domain_listView);
        
        ly_domain=(LinearLayout) findViewById(R.id.expert_domain_ll);
	}

    @Override
	protected void initEvents() {
    	
    	mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
        });
    	
    	mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {
            @Override
            public void onClick() {
            	Intent intent = new Intent();
            	DomainItem dl = new DomainItem();
            	// An empty selection is sent back as null children rather than an empty list, so
            	// the caller must handle null.
            	if(selectedList.size()>0){
            		dl.setChildren(selectedList);
            	} else{
            		dl.setChildren(null);
            	}
            	intent.putExtra("result", dl);
            	// Result code 200 is used instead of RESULT_OK, so the caller has to compare
            	// against 200.
            	setResult(200, intent);
            	finish(); 	
            }
        });

    	listView.setOnItemClickListener(new OnItemClickListenerImpl());
    	
	}

	protected void init() {
		// Children are added one by one into this activity's own ArrayList, so later adds and
		// removes do not change the request's list.
		DomainItem request = (DomainItem) getIntent().getExtras().getSerializable("request");
		if(request!=null){
			if(request.getChildren()!=null){
        		for(int i=0;i<request.getChildren().size();i++){
        			selectedList.add(request.getChildren().get(i));
        		}
        	}
		}
        
        // The grid is drawn before the fetch, so preselected items show even if the request fails
        // or is slow.
        updateUI();
		getDomains();
	}
    
    private void getDomains(){
        RequestParams params = new RequestParams();
        params.put("method", "getDomain");
        HttpUtil.post("http://www.server.example/orange/config/app.do", params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
            	// An empty body leaves the current list and adapter as they were, and the adapter
            	// is only built when the parsed list is reported non-empty.
            	if(StringUtil.isNotEmptyString(response)){
           		 list.clear();
	           		 list = new Gson().fromJson(response, new TypeToken<List<DomainItem>>(){}.getType());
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
		 
    	if(list.size()>0){
    		// A new adapter is created on every successful fetch rather than refilling the old
    		// one.
    		listAdapter = new ExpertDomainListAdapter(this);
    		listAdapter.setList(list);
    		listView.setAdapter(listAdapter);
    		listAdapter.notifyDataSetChanged();
    	} else{
    		finish();
    	}
		 
	 }
    
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener
	{
        @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            DomainItem item = list.get(position);
            
            // _list and _subList are built from the same children in the same order, so a dialog
            // position maps back to the matching DomainItem.
            _list = item.getChildren();
            _subList.clear();
            _subList = getSubListString(_list);
            
            mSimpleListDialog =  new SimpleListDialog(ExpertDomainActivity.this);
            mSimpleListDialog.setTitle(item.getName());
            mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(ExpertDomainActivity.this,_subList));
            mSimpleListDialog.setOnSimpleListItemClickListener(new OnSubSimpleListItemClickListener());
            mSimpleListDialog.show();
        }
    }
    
    /**
     * Returns names in the same order as ls, so index i of the result is the name of ls[i].
     */
    private List<String> getSubListString(List<DomainItem> ls){
		List<String> _ls = new ArrayList<String>();
		for(DomainItem ed : ls){
			_ls.add(ed.getName());
		}
		return _ls;
	}
    
    public class OnSubSimpleListItemClickListener implements SimpleListDialog.onSimpleListItemClickListener {

        @Override
        public void onItemClick(int position) {
        	// The position indexes _list because the dialog adapter was built from
        	// getSubListString(_list).
        	DomainItem di = _list.get(position);
        	String text = di.getName();
            // Duplicates are found by name, not identity, so a preselected item from the request
            // with the same name also counts as chosen.
            if(check(text)){
            	showCustomToast("已选择");	
            } else{
            	if(selectedList.size()<MAX_SELECTED){
            		selectedList.add(di);
                	updateUI();
            	} else{
            		showCustomToast("最多只能选择"+MAX_SELECTED+"个");	
            	}
            }
        }
    	
    }
    
    /**
     * Linear scan over selectedList that stops at the first item whose name equals the given name.
     */
    private boolean check(String name){
    	boolean flag = false;
    	for(DomainItem l:selectedList){
    		String item = l.getName();
    		if(name.equals(item)){
    			flag=true;
    			break ;
    		}
    	}
    	return flag;
    }
    
    /**
     * Rebuilds the whole grid from selectedList on every call. The row count is a ceiling
     * division: 4 selected gives 4 % 3 = 1, so 4 / 3 + 1 = 2 rows; 3 gives 1 row; 0 gives 0 rows.
     */
    private void updateUI(){
    	ly_domain.removeAllViewsInLayout();
		int row = 0;
        if(selectedList.size()%MAX_ROW==0){
        	row = selectedList.size()/MAX_ROW;
        } else{
        	row = selectedList.size()/MAX_ROW + 1;
        }
        
        if(row==0){
        	// INVISIBLE hides the empty grid but keeps its space in the layout.
        	ly_domain.setVisibility(View.INVISIBLE);
        } else{
        	ly_domain.setVisibility(View.VISIBLE);
        }
        
        for(int r=1;r<=row;r++){
			LinearLayout ly_row = new LinearLayout(this);
			LinearLayout.LayoutParams ly_p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ly_row.setOrientation(LinearLayout.HORIZONTAL);
			ly_row.setLayoutParams(ly_p);
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ly_row.getLayoutParams();
			layoutParams.setMargins(5, 5, 5, 5);
			ly_row.setLayoutParams(layoutParams);
			
			ly_domain.addView(ly_row);
			// Every row gets MAX_ROW buttons of width 0 and weight 1, so cells share the row
			// equally and a half-filled last row keeps the same button widths as full rows.
			for(int i=1;i<=MAX_ROW;i++){
				Button btn = new Button(this);
				LinearLayout.LayoutParams btn_ly_p = new LinearLayout.LayoutParams(
						0,
						dip2px(this,30),1);
				btn.setLayoutParams(btn_ly_p);
				
				LinearLayout.LayoutParams ly_btn = (LinearLayout.LayoutParams) btn.getLayoutParams();
				ly_btn.setMargins(2, 0, 2, 0);
				btn.setLayoutParams(ly_btn);
				
				btn.setTextSize(16);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setBackgroundColor(getResources().getColor(R.color.new_blue));
				btn.setVisibility(View.VISIBLE);
				// Maps the cell to a list position, e.g. r=2, i=1 gives (1)*3+1-1 = 3, the fourth
				// selected item; the cell is filled only while index is below the list size.
				int index = (r-1)*MAX_ROW+i-1;
				if(index+1<=selectedList.size()){
					btn.setText(selectedList.get(index).getName());
					// The tag carries the list position for the delete listener; it stays valid
					// because the grid is rebuilt after every change.
					btn.setTag(index);
					btn.setOnClickListener(new OnDeleteClickListener());
				} else{
					// Unused cells get empty text, a white background and no listener, so they
					// fill space but do nothing when tapped.
					btn.setText("");
					btn.setBackgroundColor(getResources().getColor(R.color.white));
					btn.setVisibility(View.VISIBLE);
				}
				ly_row.addView(btn);
			}
		}
    }

    public class OnDeleteClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// remove(int) deletes by position and shifts later items down; the redraw that follows
			// gives the remaining buttons new tags that match.
			int index = Integer.parseInt(v.getTag().toString());
			selectedList.remove(index);
        	updateUI();
		}
	};
    
	@Override
	protected void onResume() {
		super.onResume();
		if(listAdapter!=null){
			listAdapter.notifyDataSetChanged();
		}
	}
    
	/** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Divides by the display density and adds 0.5 so the cast rounds to nearest, e.g. 61 px at
        // density 2.0 gives 30.5 + 0.5 = 31.
        return (int) (pxValue / scale + 0.5f);  
    }  
 
    /** 
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Multiplies by the display density and adds 0.5 before truncating, e.g. 30 dp at density
        // 1.5 gives 45.5, which becomes 45.
        return (int) (dpValue * scale + 0.5f);  
    } 
}
