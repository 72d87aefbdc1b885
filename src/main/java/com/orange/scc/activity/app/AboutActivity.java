/*
 * Settings screen showing the app version, update status, a push toggle and the size of the cache
 * folder, with actions to check for updates, clear the cache, send feedback and open an about
 * page. onCreate calls initViews, initEvents and init in that order, so the views are found before
 * listeners attach and listeners exist before init sets the toggle. The toggle stores "1" or "0"
 * under key_push_toggle. init turns that stored value into the push service's no-disturb window,
 * so a change takes effect on the push service the next time this screen is created.
 */
package com.orange.scc.activity.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.FileUtils;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.DetailWebViewActivity;
import com.orange.scc.utils.UpdateManager;

import java.io.File;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private HeaderNewLayout mHeaderLayout;

	private LinearLayout ll_update, ll_push, ll_cache, ll_feedback, ll_product;
	private TextView tv_update, tv_version, tv_cache;
	private ToggleButton tgb_push;
    /**
     * Shared image loader whose disk and memory caches cacheManager clears.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.app_about_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
		mHeaderLayout.setDefaultTitle("设置");
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		ll_update = (LinearLayout) findViewById(R.id.app_about_update_ll);
		ll_push = (LinearLayout) findViewById(R.id.app_about_push_ll);
		ll_cache = (LinearLayout) findViewById(R.id.app_about_cache_ll);
		ll_feedback = (LinearLayout) findViewById(R.id.app_about_feedback_ll);
		ll_product = (LinearLayout) findViewById(R.id.app_about_product_ll);

		tv_update = (TextView) findViewById(R.id.app_about_update_tv);
		tv_version = (TextView) findViewById(R.id.app_about_version_tv);
		tv_cache = (TextView) findViewById(R.id.app_about_cache_size_tv);

		tgb_push = (ToggleButton) findViewById(R.id.app_about_push_tgb);

	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});

		ll_update.setOnClickListener(this);
		ll_push.setOnClickListener(this);
		ll_cache.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_product.setOnClickListener(this);

		// Because this listener is attached before init runs, the setChecked call in init also
		// fires it and writes the same value back to preferences.
		tgb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					LogUtil.info("checked");
					SPUtils.setInfoSP(getApplicationContext(), "key_push_toggle", "1");
				} else {
					LogUtil.info("unchecked");
					SPUtils.setInfoSP(getApplicationContext(), "key_push_toggle", "0");
				}
			}
		});

	}

	private void init() {
		// The toggle is on only when the stored value is exactly "1"; a missing value or any other
		// value means off.
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_push_toggle"))
				&& SPUtils.getInfoSP(getApplicationContext(), "key_push_toggle").equals("1")) {
			tgb_push.setChecked(true);
			pushManager(true);
		} else {
			tgb_push.setChecked(false);
			pushManager(false);
		}
		try {
			// The version is shown with a "V" prefix; if the package lookup fails, the label keeps
			// its layout text.
			tv_version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The update row is clickable, and labelled as having an update, only when key_version_new
		// is "1".
		if (StringUtil.isNotEmptyString(SPUtils.getInfoSP(getApplicationContext(), "key_version_new"))
				&& SPUtils.getInfoSP(getApplicationContext(), "key_version_new").equals("1")) {
			tv_update.setText("当前版本有更新");
			ll_update.setClickable(true);
		} else {
			tv_update.setText("当前版本");
			ll_update.setClickable(false);
		}
		
		// 获取当前缓存大小
		if (FileUtils.isSdcardExist()) { // 如果有SD卡时
			String sdcard = Environment.getExternalStorageDirectory().toString();

			String rootPath;
			rootPath = sdcard + File.separator + getPackageName() + File.separator;

			String cacheSize = FileUtils.formatFileSize(FileUtils.getFolderSize(new File(rootPath)));
			
			tv_cache.setText(cacheSize);
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The push row has no case of its own and falls to default, because the toggle handles its
		// own changes.
		switch (v.getId()) {
		case R.id.app_about_update_ll:
			// 检查并更新
			versionManager();
			break;
		case R.id.app_about_cache_ll:
			cacheManager();
			break;
		case R.id.app_about_feedback_ll:
			startActivity(FeedBackActivity.class);
			break;
		case R.id.app_about_product_ll:
			Bundle bundle = new Bundle();
			bundle.putString("title", "关于");
			bundle.putString("link","http://www.aquafarm.example/orange//html/about.html");
			startActivity(DetailWebViewActivity.class, bundle);
			break;
		default:
			break;

		}
	}

	private void versionManager() {
		new UpdateManager(this).checkUpdate(false);
	}

	private void pushManager(Boolean isEnable) {
		if (isEnable) {
			// Enabled turns no-disturb off (0:00 for both); disabled makes the whole day, 0:00 to
			// 23:59, a no-disturb window.
			PushManager.setNoDisturbMode(getApplicationContext(), 0, 0, 0, 0);
		} else {
			PushManager.setNoDisturbMode(getApplicationContext(), 0, 0, 23, 59);
		}
	}

	/**
	 * The size is measured before the files are deleted, so the toast reports how much was freed.
	 * Without an SD card only the image loader caches are cleared. In both branches the label is
	 * reset to "0KB".
	 */
	private void cacheManager() {
		if (FileUtils.isSdcardExist()) { // 如果有SD卡时
			String sdcard = Environment.getExternalStorageDirectory().toString();
			String rootPath = sdcard + File.separator + getPackageName() + File.separator;
			String size =FileUtils.formatFileSize(FileUtils.getFolderSize(new File(rootPath)));
			FileUtils.delAllFile(rootPath);
            imageLoader.clearDiskCache();// 清空磁盘缓存
            imageLoader.clearMemoryCache();// 清空图片内存缓存
            showCustomToast("成功清理"+ size+"缓存！");
    		tv_cache.setText("0KB");
		} else {
            imageLoader.clearDiskCache();// 清空磁盘缓存
            imageLoader.clearMemoryCache();// 清空图片内存缓存
            showCustomToast("清理缓存成功！");
			tv_cache.setText("0KB");
		}
	}

}
