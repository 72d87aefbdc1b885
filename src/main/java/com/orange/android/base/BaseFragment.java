/*
 * Gives fragments a fixed setup order. onCreateView reads the screen width, calls initViews,
 * initEvents and init in turn, then returns whatever view the subclass stored in mView. The toast,
 * loading-dialog and screen-starting helpers forward to the hosting activity, which must be a
 * BaseActivity for the casts to hold.
 */
package com.orange.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. A subclass inflates its layout into mView and returns
 * super.onCreateView(..), which runs initViews(), initEvents() and init() in that order.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The subclass must set this before super.onCreateView returns it; findViewById searches it
     * and throws NullPointerException while it is null.
     */
    protected View mView;
    protected int mScreenWidth;

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public BaseFragment() {
    }

    /**
     * The screens pass their application, activity and context; the fragment reaches them through
     * getActivity() once attached.
     */
    public BaseFragment(BaseApplication application, Activity activity, Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getResources needs the fragment to be attached, which is the case during onCreateView.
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
     * 显示自定义Toast, the screen's.
     */
    protected void showCustomToast(String text) {
        ((BaseActivity) getActivity()).showCustomToast(text);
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
        ((BaseActivity) getActivity()).startActivity(cls, bundle);
    }

}
