/*
 * Sets the web layout in onCreate, then links the header's back button to finish(). A
 * WebViewClient shows the loading indicator from each page start until that page finishes.
 * JavaScript is turned on for every page, and mNetWorkUtils is created with this screen as its
 * context.
 */
package com.orange.android.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.NetWorkUtils;
import com.orange.libaray.R;

/**
 * Screen with a header and a web view (activity_baseweb). Subclasses load the page after
 * super.onCreate; the loading indicator shows while a page loads.
 */
public class BaseWebActivity extends BaseActivity {

    protected HeaderNewLayout mHeaderLayout;
    protected WebView mWebView;
    protected View mLoadingIndicator;
    protected NetWorkUtils mNetWorkUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews, whose findViewById calls need this layout.
        setContentView(R.layout.activity_baseweb);
        mNetWorkUtils = new NetWorkUtils(this);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.baseweb_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
        mHeaderLayout.setLeftBtnText("返回");
        mWebView = (WebView) findViewById(R.id.baseweb_webview);
        mLoadingIndicator = findViewById(R.id.baseweb_loading_indicator);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void initEvents() {
        mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
            @Override
            public void onClick() {
                // The back button closes the screen rather than going back in the web view's
                // history.
                finish();
            }
        });
        // Links open in this web view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadingIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that never finishes loading leaves the indicator visible.
                mLoadingIndicator.setVisibility(View.GONE);
            }
        });
    }

}
