/*
 * Shows the credit rules screen with the credit count passed by the launching intent under the
 * "credit" extra, and a header whose back button closes it. onCreate sets the layout, then finds
 * the views, then wires the button, then fills the count, so the text view exists before init
 * writes to it.
 */
package com.orange.scc.activity.main.person.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;

/**
 * 积分规则、积分查看 
 * 
 */
@SuppressLint("HandlerLeak")
public class CreditViewActivity extends BaseActivity{
	private HeaderNewLayout mHeaderLayout;
	private TextView credit_num_tv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_credit_rule);
		// Must run before init, which uses credit_num_tv found here.
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.person_credit_rule_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		mHeaderLayout.setDefaultTitle("积分规则");
		mHeaderLayout.setLeftBtnText("返回");
		
		credit_num_tv = (TextView) findViewById(R.id.person_credit_rule_num_tv);
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			
			@Override
			public void onClick() {
				CreditViewActivity.this.finish();
			}
		});
		
	}
	
	/** 页面初始化 */
	private void init(){
		// Needs the launching intent to carry an extras bundle; a missing "credit" key gives null.
		String credit=getIntent().getExtras().getString("credit");
		// Both null and empty values show "0" instead of a blank count.
		if(StringUtil.isEmpty(credit)){
			credit="0";
		}
		credit_num_tv.setText(credit);
	}
	
}
