/*
 * Builds the discover menu: apply for or open expert Q&A, search experts, create or open a shop,
 * search shops, and the wiki. For a logged-in user, init calls getUserRoleCode. That call fetches
 * the member record, keeps its expert and shop in e and s, and stores their states and the expert
 * id through SPUtils. updateUI then reads the stored states back to set the menu labels and status
 * badges. Clicks are routed by view id together with the cached e and s. init runs on create and
 * again on every resume, so the states are fetched again whenever the screen returns.
 */
package com.orange.scc.activity.main.found;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.main.TabItemActivity;
import com.orange.scc.entity.ExpertEntity;
import com.orange.scc.entity.MemberItem;
import com.orange.scc.entity.ShoperEntity;

/**
 * 发现
 */
public class FoundNavActivity extends TabItemActivity {
	private HeaderNewLayout mHeaderLayout;
	private LinearLayout ll_add_expert,ll_search_expert,ll_add_shop,ll_search_shop,ll_wiki;
	private TextView tv_found_add_expert,tv_found_add_expert_state;
	private TextView tv_found_add_shop,tv_found_add_shop_state;
	/**
	 * Both stay null until a getRoleCode response includes them. The click handler then opens the
	 * add screens with no extras.
	 */
	private ExpertEntity e;
	private ShoperEntity s;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_found);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.tab_found_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_tab_found));
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		ll_add_expert = (LinearLayout) findViewById(R.id.found_add_experter_ll);
		ll_search_expert = (LinearLayout) findViewById(R.id.found_search_expert_ll);
		ll_add_shop = (LinearLayout) findViewById(R.id.found_add_shop_ll);
		ll_search_shop = (LinearLayout) findViewById(R.id.found_search_shop_ll);
		ll_wiki = (LinearLayout) findViewById(R.id.found_wiki_ll);
		tv_found_add_expert = (TextView) findViewById(R.id.found_add_expert_tv);
		tv_found_add_expert_state = (TextView) findViewById(R.id.found_add_expert_state_tv);
		tv_found_add_shop = (TextView) findViewById(R.id.found_add_shop_tv);
		tv_found_add_shop_state = (TextView) findViewById(R.id.found_add_shop_state_tv);
	}

	@Override
	protected void initEvents() {
		// One listener class handles every entry by switching on the clicked view's id.
		ll_add_expert.setOnClickListener(new FoundMenusItemOnClickListener());
		ll_search_expert.setOnClickListener(new FoundMenusItemOnClickListener());
		ll_add_shop.setOnClickListener(new FoundMenusItemOnClickListener());
		ll_search_shop.setOnClickListener(new FoundMenusItemOnClickListener());
		ll_wiki.setOnClickListener(new FoundMenusItemOnClickListener());
	}

	@Override
	protected void init() {
		// Both badges start hidden. updateUI shows them only for states "1" and "0".
		tv_found_add_expert_state.setVisibility(View.GONE);
		tv_found_add_shop_state.setVisibility(View.GONE);
		
		// A logged-out user triggers no request, so the labels stay as the layout defines them.
		if(SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
			getUserRoleCode();
		}
	}
	
	public class FoundMenusItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Every entry, including search and the wiki, sends a logged-out user to the login
			// screen.
			if(SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")) {
				int rid = view.getId();
				switch (rid) {
				case R.id.found_add_experter_ll:
					if(e != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("expert", e);
						// State "2" opens the expert's question list, which needs this "expert"
						// extra. Any other state opens the add form with the expert passed in.
						if(e.getState().equals("2")) {
							startActivity(ExpertQuestionActivity.class,bundle);
						} else {
							startActivity(AddExpertActivity.class, bundle);
						}
					} else {
						startActivity(AddExpertActivity.class);
					}
					break;
				case R.id.found_search_expert_ll:
					startActivity(ExpertListActivity.class);
					break;
				case R.id.found_search_shop_ll:
					startActivity(ShopListActivity.class);
					break;
				case R.id.found_add_shop_ll:
					if(s != null){
						Bundle bundle = new Bundle();
						bundle.putSerializable("shop", s);
						// Shops follow the same rule as experts: state "2" opens MyShopActivity,
						// and any other state opens the add form with the shop passed in.
						if(s.getState().equals("2")) {
							startActivity(MyShopActivity.class, bundle);
						} else {
							startActivity(AddShopActivity.class,bundle);
						}
					} else {
						startActivity(AddShopActivity.class);
					}
					break;
				case R.id.found_wiki_ll:
					startActivity(WikiListActivity.class);
					break;
				default:
					break;
				}
			} else {
				startActivity(LoginActivity.class);
			}
		}
	}
	
	private void updateUI() {
		// Expert states map as follows: "2" changes the label, "1" shows an orange badge and "0"
		// shows a red one. Other non-empty values change nothing, and an empty state sets the
		// apply label.
		String e_state = SPUtils.getInfoSP(getApplicationContext(), "key_user_expert_state");
		if(StringUtil.isNotEmptyString(e_state)) {
			if(e_state.equals("2")) {
				tv_found_add_expert.setText("我的专家问答");
			}
			if(e_state.equals("1")) {
				tv_found_add_expert_state.setVisibility(View.VISIBLE);
				tv_found_add_expert_state.setTextColor(getResources().getColor(R.color.orange));
				tv_found_add_expert_state.setText("审核中");
			}
			if(e_state.equals("0")) {
				tv_found_add_expert_state.setVisibility(View.VISIBLE);
				tv_found_add_expert_state.setTextColor(getResources().getColor(R.color.red));
				tv_found_add_expert_state.setText("审核拒绝");
			}
		} else {
			tv_found_add_expert.setText("申请专家");
		}
		
		// The shop state follows the same mapping, with its own label text.
		String s_state = SPUtils.getInfoSP(getApplicationContext(), "key_user_shop_state");
		if(StringUtil.isNotEmptyString(s_state)) {
			if(s_state.equals("2")) {
				tv_found_add_shop.setText("我的渔需店");
			}
			if(s_state.equals("1")) {
				tv_found_add_shop_state.setVisibility(View.VISIBLE);
				tv_found_add_shop_state.setTextColor(getResources().getColor(R.color.orange));
				tv_found_add_shop_state.setText("审核中");
			}
			if(s_state.equals("0")) {
				tv_found_add_shop_state.setVisibility(View.VISIBLE);
				tv_found_add_shop_state.setTextColor(getResources().getColor(R.color.red));
				tv_found_add_shop_state.setText("审核拒绝");
			}
		} else {
			tv_found_add_shop.setText("创建渔需店");
		}
		
	}
	
	private void getUserRoleCode() {
		RequestParams params = new RequestParams();
		params.put("method", "getRoleCode");
		params.put("userId",  SPUtils.getInfoSP(getApplicationContext(),"key_user_id"));

		// No loading dialog is shown, so the menu is usable while the roles load.
		HttpUtil.post("http://www.fishery-app.example/orange/cas/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.info("getRoleCode content:"+content);
				if (StringUtil.isNotEmptyString(content)) {
					MemberItem m = new Gson().fromJson(content, MemberItem.class);
					if(m != null) {
						// Overwrites the cached expert on every response, setting it to null when
						// the record has none.
						e = m.getExpert();
						if(e != null) {
							SPUtils.setInfoSP(getApplicationContext(),"key_user_expert_state",e.getState());
							// This id is read back by ExpertQuestionActivity as its expertId
							// parameter. With no expert it is left unchanged, and only the state
							// is cleared.
							SPUtils.setInfoSP(getApplicationContext(), "key_user_expert_ids", e.getId());
						} else {
							SPUtils.setInfoSP(getApplicationContext(),"key_user_expert_state","");
						}
						
						s = m.getShoper();
						if(s != null) {
							SPUtils.setInfoSP(getApplicationContext(), "key_user_shop_state", s.getState());
						} else {
							SPUtils.setInfoSP(getApplicationContext(), "key_user_shop_state", "");
						}
						// Runs only after both states are stored, because updateUI reads them from
						// SPUtils rather than from e and s.
						updateUI();
					}
				}
			}
			@Override
			public void onFailure(Throwable throwable) {
				// On failure the labels are rebuilt from whatever states were stored earlier.
				updateUI();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already called init, so a first launch sends getRoleCode twice.
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
