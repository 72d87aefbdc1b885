/*
 * Lets the user confirm or edit an address for a location and hands it back to the caller.
 * onCreate reads an optional serializable "location" extra, then builds the header and fields.
 * init then falls back to the application's current position when no extra came in, so location is
 * never null once the screen is showing. Confirm copies the coordinates, takes the trimmed address
 * text and returns it under "result" with result code 100.
 */
package com.orange.scc.activity.main.found;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.LocationEntity;

/**
 * 选择位置：默认为传入的位置（修改时），否则为当前定位；地址可修改，确定后返回
 */
public class MapPointActivity extends BaseActivity {
	private HeaderNewLayout mHeaderLayout;
	private EditText et_address;// 地址
	private TextView tv_tip;// 经纬度

	/**
	 * Either the "location" extra or the fallback built in init(); the confirm button reads its
	 * coordinates.
	 */
	private LocationEntity location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_point);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			location = (LocationEntity) b.getSerializable("location");
		}

		initViews();
		initEvents();

		// Must run after initViews because it writes into et_address and tv_tip.
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.map_view_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("选择位置");
		mHeaderLayout.setRightBtnText("确定");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		et_address = (EditText) findViewById(R.id.map_address_tv);
		tv_tip = (TextView) findViewById(R.id.map_tip);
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
				// A new entity is built, so the object read from the extra is not altered;
				// coordinates carry over unchanged and only the address comes from the edit box.
				LocationEntity result = new LocationEntity();
				result.setLatitude(location.getLatitude());
				result.setLongitude(location.getLongitude());
				result.setAddress(et_address.getText().toString().trim());
				result.setStatus("local");

				Intent intent = new Intent();
				intent.putExtra("result", result);
				// Callers must match result code 100 and read the "result" extra; the back button
				// finishes without setting any result.
				setResult(100, intent);
				finish();
			}
		});
	}

	private void init() {
		// 没有传入位置时，使用当前定位
		if (location == null) {
			location = new LocationEntity();
			location.setLatitude(mApplication.lat);
			location.setLongitude(mApplication.lng);
			location.setAddress(mApplication.addressStr);
		}

		if (StringUtil.isNotEmptyString(location.getAddress())) {
			et_address.setText(location.getAddress());
		}
		// Both coordinates must be non-empty; for example latitude "31.2" and longitude "121.5"
		// show the longitude first, then the latitude.
		if (StringUtil.isNotEmptyString(location.getLatitude())
				&& StringUtil.isNotEmptyString(location.getLongitude())) {
			tv_tip.setText("经度：" + location.getLongitude() + "  纬度：" + location.getLatitude());
		} else {
			tv_tip.setText("暂无定位信息");
		}
	}

}
