/*
 * Posts a getVersion request and parses the JSON reply into VersionInfo, then compares its
 * versionCode with the installed code. A newer code leads to showNoticeDialog, whose confirm
 * button hands the server's URL to DownloadUtil. checkUpdate returns at once and every decision is
 * made in the response callbacks. The context passed in must therefore still be able to show
 * dialogs and toasts when the reply arrives.
 */
package com.orange.scc.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.MainTabActivity;

/**
 * 版本更新：向服务器取最新版本，比安装的版本新时提示下载。
 * 结果记在 key_version_new（"1" 有更新，"0" 没有）和 MainTabActivity.isNeedUpdateVersion 中。
 */
public class UpdateManager {

	/**
	 * Used for preferences, the package manager, toasts and the AlertDialog. Showing the dialog
	 * needs an Activity context.
	 */
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * @param isAuto true 为启动时的自动检查；false 为用户自己点的检查，没有新版本时也提示
	 */
	public void checkUpdate(final boolean isAuto) {
		RequestParams params = new RequestParams();
		params.put("method", "getVersion");
		HttpUtil.post("http://www.server.example/orange/config/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// An empty reply is ignored entirely: neither the stored flag nor the static field
				// changes, and no toast appears, even for a manual check.
				if (StringUtil.isNotEmptyString(content)) {
					// Gson fills fields by name, so the reply needs versionCode, versionName and
					// url keys. A malformed reply throws JsonSyntaxException inside this callback.
					VersionInfo version = new Gson().fromJson(content, VersionInfo.class);
					// The comparison is strictly greater, so equal codes count as up to date. If
					// the installed code cannot be read it is 0, so any positive server code
					// counts as new (for example 3 > 0).
					if (version != null && version.versionCode > getVersionCode()) {
						SPUtils.setInfoSP(mContext, "key_version_new", "1");
						MainTabActivity.isNeedUpdateVersion = true;
						showNoticeDialog(version);
					} else {
						SPUtils.setInfoSP(mContext, "key_version_new", "0");
						MainTabActivity.isNeedUpdateVersion = false;
						// Only a manual check reports that no update exists; the automatic check
						// stays silent.
						if (!isAuto) {
							Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// A failed request changes neither the stored flag nor the static field, so
				// earlier results stay in effect.
				if (!isAuto) {
					Toast.makeText(mContext, R.string.tip_error_server, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 安装的版本号
	 */
	private int getVersionCode() {
		try {
			// Flag 0 requests no extra package details; only versionCode is read.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 提示有新版本，确定后下载
	 */
	private void showNoticeDialog(final VersionInfo version) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(mContext.getString(R.string.soft_update_info, version.versionName))
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before the download starts. A new DownloadUtil is
						// created on each click with the URL from the server.
						dialog.dismiss();
						Toast.makeText(mContext, R.string.soft_updating, Toast.LENGTH_SHORT).show();
						new DownloadUtil(mContext, version.url).download();
					}
				})
				.setNegativeButton(R.string.soft_update_later, null)
				.show();
	}

	/**
	 * 服务器返回的版本信息
	 */
	private static class VersionInfo {
		/**
		 * Fields stay at defaults until Gson fills them. A missing versionCode reads as 0 and so
		 * never counts as newer.
		 */
		int versionCode;
		String versionName;
		String url;
	}
}
