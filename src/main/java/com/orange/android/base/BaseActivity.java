/*
 * Holds what every screen shares. On create it keeps the application and the screen width, on
 * resume it records itself in the application as the current screen, and on destroy it cancels
 * every task started through putAsyncTask that has not finished. Toasts, the loading dialog,
 * starting other screens and stored settings are helpers that subclasses call. The loading dialog
 * is built once per screen and then reused.
 */
package com.orange.android.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.orange.android.view.HandyTextView;
import com.orange.common.tools.SPUtils;
import com.orange.libaray.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. Subclasses set their content and call initViews() and initEvents()
 * themselves in onCreate.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set in onCreate by casting getApplication(), so the running application must be a
     * BaseApplication or the cast throws.
     */
    protected BaseApplication mApplication;
    /**
     * Width in pixels, read once in onCreate.
     */
    protected int mScreenWidth;

    private Dialog mLoadingDialog;
    /**
     * Every task passed to putAsyncTask is kept here until onDestroy so that unfinished ones can
     * be cancelled; finished tasks stay in the list as well.
     */
    private List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BaseApplication) getApplication();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 当前界面, used by the push messages as the dialog's and the next screen's context
        BaseApplication.getInstance().mActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Tasks still running are cancelled with the screen.
        for (AsyncTask<Void, Void, Boolean> task : mAsyncTasks) {
            // Cancelling a finished task would do nothing, so only pending or running tasks are
            // cancelled; true lets a running doInBackground be interrupted.
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        mAsyncTasks.clear();
        super.onDestroy();
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    /**
     * 执行异步任务
     */
    protected void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
        // execute() starts the task and returns that same task, which is what gets stored; an
        // AsyncTask runs only once, so passing one already started throws.
        mAsyncTasks.add(asyncTask.execute());
    }

    /**
     * 显示自定义Toast
     */
    protected void showCustomToast(String text) {
        // Inflated with no parent, so the layout root's own layout attributes are not applied; the
        // text view inside must be a HandyTextView or the cast fails.
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
        ((HandyTextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * 显示加载对话框; a second call while it shows only changes the text.
     */
    protected void showLoadingDialog(String text) {
        // Created on first use and kept for the screen's life; it can't be cancelled, so the back
        // key leaves it open and the caller must end it with dismissLoadingDialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.LoadingDialog);
            mLoadingDialog.setContentView(R.layout.common_flipping_loading_diloag);
            mLoadingDialog.setCancelable(false);
        }
        ((HandyTextView) mLoadingDialog.findViewById(R.id.loadingdialog_htv_text)).setText(text);
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Does nothing if the dialog was never created or is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 关闭当前界面
     */
    protected void defaultFinish() {
        // Calls the framework's finish directly, so any finish override in a subclass is skipped.
        super.finish();
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * The bundle's entries become the intent's extras.
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        // The intent is built from this screen, so the new screen opens in the same task.
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void setInfoSP(String key, String value) {
        // Forwards to SPUtils with this screen as the context; getInfoSP reads the same key back
        // through it.
        SPUtils.setInfoSP(this, key, value);
    }

    public String getInfoSP(String key) {
        return SPUtils.getInfoSP(this, key);
    }

}
