/*
 * Lets the user pick up to three areas from the province table of a local database and returns
 * them to the caller as one string joined by semicolons. init() seeds selectedStrs from the
 * incoming "request" extra, draws the chips, then loads the provinces into the list. The selection
 * list is the shared state: list taps append to it, chip taps remove from it, and every change
 * calls updateUI() to rebuild the chips. The confirm button serializes it back, so a request of
 * "A;B" left untouched returns "A;B".
 */
package com.orange.scc.activity.main.found;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.android.view.city.DBManager;
import com.orange.android.view.city.MyListItem;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.adapter.ExpertAreaListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExpertAreaActivity extends BaseActivity {
	private HeaderNewLayout mHeaderLayout;
	/**
	 * Selected area names in the order they were added; each chip's tag is its index here.
	 */
	private List<String> selectedStrs = new ArrayList<String>();
	private List<MyListItem> list = new ArrayList<MyListItem>();
	private ExpertAreaListAdapter listAdapter;
	private LinearLayout ly_area;
	private ListView listView;
	private SQLiteDatabase db;
	private DBManager dbm;
	/**
	 * Number of chip buttons laid out per row in updateUI().
	 */
	public static final int MAX_ROW = 3;
	/**
	 * Upper limit enforced when adding from the list; also the divisor used to count chip rows.
	 */
	public static final int MAX_SELECTED = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_area);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.expert_area_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setDefaultTitle("擅长地区");
		mHeaderLayout.setRightBtnText("确定");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		listView = (ListView) findViewById(R.id.expert_area_listView);
		ly_area = (LinearLayout) findViewById(R.id.expert_area_ll);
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
				// Joins the selection with ";" and drops the trailing separator, e.g. ["A","B"]
				// gives "A;B;" then "A;B". An empty selection returns "" under result code 300.
				Intent intent=new Intent();
				String result = "";
				if (selectedStrs.size() > 0) {
					for(String str : selectedStrs){
						 result += str + ";";
					}
					result = result.substring(0, result.length() - 1);
				}
				intent.putExtra("result",result);
				setResult(300, intent);
				finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListenerImpl());
	}

	protected void init() {
		// Expects the launching Intent to carry an extras bundle, because getExtras() is
		// dereferenced directly. A non-empty "request" is split on ";" to preselect entries. This
		// is not checked against MAX_SELECTED, so more than three can arrive this way.
		String request = getIntent().getExtras().getString("request");
		if(StringUtil.isNotEmptyString(request)){
			String[] requests = request.split(";");
			for(int i = 0;i<requests.length;i++){
				selectedStrs.add(requests[i]);
			}
		}
		// Chips are drawn before the list loads, so the preselection shows even if the list is
		// empty and the screen then closes.
		updateUI();
		getExpertArea();
	}
	
	/**
	 * Opens the database through DBManager, reads every row of the province table into MyListItem
	 * objects, then closes it. Any exception is swallowed, so the rows read so far are returned,
	 * possibly none.
	 */
	public List<MyListItem> newProvince() {
		dbm = new DBManager(getApplicationContext());
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> provinces = new ArrayList<MyListItem>();
		try {
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			// The loop stops on the last row without reading it, so the last row is read once more
			// after the loop. This way every row is added exactly once.
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String cityname = new String(name.getBytes(), "utf8");
				MyListItem myListItem = new MyListItem();
				myListItem.setName(cityname);
				myListItem.setPcode(code);
				provinces.add(myListItem);
				cursor.moveToNext();
			}
			String code = cursor.getString(cursor.getColumnIndex("code"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String cityname = new String(name.getBytes(), "utf8");
			MyListItem myListItem = new MyListItem();
			myListItem.setName(cityname);
			myListItem.setPcode(code);
			provinces.add(myListItem);
			cursor.close();

		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		return provinces;
	}

	private void getExpertArea() {
		list.clear();
		list = newProvince();
		initInfo();
	}

	/**
	 * An empty province list closes the screen instead of showing an empty list.
	 */
	private void initInfo() {
		if (list.size() > 0) {
			listAdapter=new ExpertAreaListAdapter(this);
			listAdapter.setList(list);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}else{
			finish();
		}
	}

	/**
	 * Exact, case-sensitive match by linear scan; used to refuse duplicate picks.
	 */
	private boolean check(String name){
		for(String str : selectedStrs){
			if(name.equals(str)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Rebuilds all chips from scratch: rows = ceil(size / MAX_SELECTED). For example, 4 selections
	 * give 4 % 3 = 1, so 2 rows. The second row holds index 3 and two blank white buttons. The
	 * blanks keep every button at an equal weighted width.
	 */
	private void updateUI() {
		ly_area.removeAllViewsInLayout();
		int row = 0 ;
		if (selectedStrs.size()%MAX_SELECTED==0) {
			row = selectedStrs.size()/MAX_SELECTED;
		}else{
			row = selectedStrs.size()/MAX_SELECTED+ 1;
		}
		if(row==0){
			ly_area.setVisibility(View.INVISIBLE);
		}else{
			ly_area.setVisibility(View.VISIBLE);
		}
		for (int r = 1; r <= row; r++) {
			LinearLayout ly_row = new LinearLayout(ExpertAreaActivity.this);
			LinearLayout.LayoutParams ly_p = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ly_row.setOrientation(LinearLayout.HORIZONTAL);
			ly_row.setLayoutParams(ly_p);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ly_row.getLayoutParams();
			layoutParams.setMargins(5, 5, 5, 5);
			ly_row.setLayoutParams(layoutParams);  
		    ly_area.addView(ly_row);
			for (int i = 1; i <= MAX_ROW; i++) {
				Button btn = new Button(ExpertAreaActivity.this);
				LinearLayout.LayoutParams btn_ly_p = new LinearLayout.LayoutParams(0, dip2px(ExpertAreaActivity.this, 30f),1);
				btn.setLayoutParams(btn_ly_p);
				LinearLayout.LayoutParams ly_btn = (LinearLayout.LayoutParams) btn.getLayoutParams();
				ly_btn.setMargins(2, 0, 2, 0);
				btn.setLayoutParams(ly_btn);
				btn.setTextSize(16);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setBackgroundColor(getResources().getColor(R.color.new_blue));
				btn.setVisibility(View.VISIBLE);
				// Row-major slot index: r = 2, i = 1 gives (2 - 1) * 3 + 1 - 1 = 3.
				int index = (r-1)*MAX_ROW+i-1;
				if((index+1)<=selectedStrs.size()){
					btn.setText(selectedStrs.get(index));
					btn.setTag(index);
					btn.setOnClickListener(new OnDeleteClickListener());
				}else{
					btn.setText("");
					btn.setBackgroundColor(getResources().getColor(R.color.white));
					btn.setVisibility(View.VISIBLE);
				}
				ly_row.addView(btn);
			}
		}
	}
	
	 /**
	  * The tag is unboxed to int, so remove(int) deletes by position rather than by value. The
	  * rebuild that follows reassigns tags, so the indices stay aligned.
	  */
	 public class OnDeleteClickListener implements View.OnClickListener {
			@Override
		    public void onClick(View v) {
		    	int tag = (Integer)v.getTag();
		    	selectedStrs.remove(tag);
		    	updateUI();
		    }
		}
	 
	@Override
	protected void onResume() {
		super.onResume();
		if (listAdapter!=null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    } 
	
	/**
	 * Rounds to the nearest pixel: 30dp at density 2.0 gives 60.5, truncated to 60.
	 */
	public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    } 
	
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 String name = list.get(position).getName();
			 // Already-chosen names only raise a toast. New names are appended only while fewer
			 // than MAX_SELECTED are held.
			 if(check(name)){
			 		showCustomToast("已选择");
			 }else{
				 if (selectedStrs.size()<MAX_SELECTED) {
				     selectedStrs.add(name);
				     updateUI();
				}else{
					showCustomToast("最多只能选择"+MAX_SELECTED+"个");
				}
			 }
		}
	}
}
