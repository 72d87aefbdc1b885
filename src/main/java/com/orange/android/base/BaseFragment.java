package com.orange.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.orange.android.view.HandyTextView;
import com.orange.libaray.R;

/**
 * Base of the app's fragments. A subclass inflates its layout into mView and returns
 * super.onCreateView(..), which runs initViews(), initEvents() and init() in that order.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseApplication mApplication;
    protected Activity mActivity;
    protected Context mContext;
    protected View mView;
    protected int mScreenWidth;

    public BaseFragment() {
    }

    public BaseFragment(BaseApplication application, Activity activity, Context context) {
        mApplication = application;
        mActivity = activity;
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        initViews();
        initEvents();
        init();
        return mView;
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void init();

    protected View findViewById(int id) {
        return mView.findViewById(id);
    }

    /**
     * 显示自定义Toast
     */
    protected void showCustomToast(String text) {
        View toastRoot = LayoutInflater.from(getActivity()).inflate(R.layout.common_toast, null);
        ((HandyTextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * Closes the screen's loading dialog.
     */
    protected void dismissLoadingDialog() {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * The bundle's entries become the intent's extras.
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

}
