/*
 * Shows one expert's profile, taken from the Serializable "detail" extra, and closes at once when
 * that extra is absent. initViews() binds the views and builds the avatar loading options, and
 * init() checks the expert before initInfo() fills the fields. Optional fields are handled in
 * three ways: some views are hidden, the contact and profile fields get a placeholder, and the
 * areas are split by comma into up to three labels. The ask button sends logged-in users to
 * AskNavActivity with the expert's id, and sends the others to LoginActivity.
 */
package com.orange.scc.activity.main.found;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.CircularImage;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.LoginActivity;
import com.orange.scc.activity.main.ask.AskNavActivity;
import com.orange.scc.entity.ExpertEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

public class ExpertDetailActivity extends BaseActivity {
	private HeaderNewLayout mHeaderLayout;
	public CircularImage cimg_avator;
	private TextView tv_name,tv_time,tv_category,tv_domains,tv_areas0,tv_areas1,tv_areas2,tv_other,tv_qq,tv_address,tv_cmpy,tv_profile,tv_descs;
	private View v_split;
	public LinearLayout ll_info_other,ll_domains,ll_areas;
	private Boolean isExpand = true;
	private ExpertEntity expert;
	private  DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LinearLayout ll_expert_ask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_detail);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// Stays null when there are no extras; init() then finishes the activity before any
			// field is read.
			expert = (ExpertEntity) bundle.getSerializable("detail");
		}
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.expert_detail_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("专家详细");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		
		cimg_avator = (CircularImage) findViewById(R.id.expert_info_avator_cimg);
		tv_name = (TextView) findViewById(R.id.expert_info_name_tv);
		v_split = (View) findViewById(R.id.expert_info_v_split);
		tv_category = (TextView) findViewById(R.id.expert_info_category_tv);
		tv_time = (TextView) findViewById(R.id.expert_info_time_tv);
		tv_domains = (TextView) findViewById(R.id.expert_info_domains_tv);
		ll_domains = (LinearLayout) findViewById(R.id.expert_info_domains_ll);
		ll_areas = (LinearLayout) findViewById(R.id.expert_info_areas_ll);
		tv_areas0 = (TextView) findViewById(R.id.expert_info_areas0_tv);
		tv_areas1 = (TextView) findViewById(R.id.expert_info_areas1_tv);
		tv_areas2 = (TextView) findViewById(R.id.expert_info_areas2_tv);
		ll_info_other = (LinearLayout) findViewById(R.id.expert_info_other_ll);
		tv_other = (TextView) findViewById(R.id.expert_info_other_tv);
		tv_qq = (TextView) findViewById(R.id.expert_info_qq_tv);
		tv_address = (TextView) findViewById(R.id.expert_info_address_tv);
		tv_cmpy = (TextView) findViewById(R.id.expert_info_cmpy_tv);
		tv_profile = (TextView) findViewById(R.id.expert_info_profile_tv);
		tv_descs = (TextView) findViewById(R.id.expert_info_desc_tv);
		final int radius = 0;
		ll_expert_ask = (LinearLayout) findViewById(R.id.expert_info_opt_ask_ll);
		// Avatars fall back to the logo for an empty URI or a failed load, and are cached in
		// memory and on disk. The radius of 0 gives square corners from the rounded displayer.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_logo).showImageOnFail(R.drawable.ic_logo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {  
			@Override  
			public void onClick() {
				finish();
			}  
		});
		ll_expert_ask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is read as a string flag, where "1" means logged in; any other value
				// routes to the login screen.
				if(SPUtils.getInfoSP(getApplicationContext(), "key_is_login").equals("1")){
					//咨询
					Bundle bundle = new Bundle();
					bundle.putString("expertId", expert.getId());
					startActivity(AskNavActivity.class,bundle);
				}else{
					startActivity(LoginActivity.class);
				}
			}
		});
	}

	protected void init() {
		if(expert!=null){
			initInfo();
		}else{
			finish();
		}
	}
	
	private void initInfo() {
		// The avatar is only requested when a URL is present. Otherwise the view keeps whatever
		// the layout gives it.
		if(StringUtil.isNotEmptyString(expert.getAvator()))imageLoader.displayImage(expert.getAvator(), cimg_avator,options, animateFirstListener); 
		tv_name.setText(expert.getAccount());
		if(StringUtil.isNotEmptyString(expert.getCategory())){
			tv_category.setText(expert.getCategory());
		}else{
			// INVISIBLE keeps the category's space and hides the separator with it. Missing dates
			// use GONE and collapse.
			tv_category.setVisibility(View.INVISIBLE);
			v_split.setVisibility(View.INVISIBLE);
		}
		if(StringUtil.isNotEmptyString(expert.getApplyDate())){
			tv_time.setText(expert.getApplyDate());
		}else{
			tv_time.setVisibility(View.GONE);
		}
		if(StringUtil.isNotEmptyString(expert.getAreas())){
			// Only 1, 2 or 3 comma-separated areas fill labels, e.g. "A,B" shows the first two.
			// Any other count leaves all three labels as the layout set them, while the container
			// stays visible.
			String[] areas = expert.getAreas().split(",");
			int count = areas.length;
			if(count==1){
				tv_areas0.setText(areas[0]);
				tv_areas0.setVisibility(View.VISIBLE);
			}
			if(count==2){
				tv_areas0.setText(areas[0]);
				tv_areas1.setText(areas[1]);
				tv_areas0.setVisibility(View.VISIBLE);
				tv_areas1.setVisibility(View.VISIBLE);
			}
			if(count==3){
				tv_areas0.setText(areas[0]);
				tv_areas1.setText(areas[1]);
				tv_areas2.setText(areas[2]);
				tv_areas0.setVisibility(View.VISIBLE);
				tv_areas1.setVisibility(View.VISIBLE);
				tv_areas2.setVisibility(View.VISIBLE);
			}
		}else{
			ll_areas.setVisibility(View.GONE);
		}
		if(StringUtil.isNotEmptyString(expert.getDomains())){
			tv_domains.setText(expert.getDomains());
		}else{
			ll_domains.setVisibility(View.GONE);
		}
		if(StringUtil.isNotEmptyString(expert.getQq())){
			tv_qq.setText(expert.getQq());
		}else{
			// Contact and profile fields show a placeholder text instead of being hidden, so their
			// rows always appear.
			tv_qq.setText("无");
		}
		if(StringUtil.isNotEmptyString(expert.getCompany())){
			tv_cmpy.setText(expert.getCompany());
		}else{
			tv_cmpy.setText("无");
		}
		if(StringUtil.isNotEmptyString(expert.getProfile())){
			tv_profile.setText(expert.getProfile());
		}else{
			tv_profile.setText("无");
		}
		if(StringUtil.isNotEmptyString(expert.getAddress())){
			tv_address.setText(expert.getAddress());
		}else{
			tv_address.setText("无");
		}
		if(StringUtil.isNotEmptyString(expert.getDescs())){
			tv_descs.setText(expert.getDescs());
		}else{
			tv_descs.setText("无");
		}
	}
}
