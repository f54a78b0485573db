/*
 * WebView with JavaScript on and a plain WebViewClient, which keeps link navigation inside this
 * view rather than handing URLs to another app.
 */
package com.zenlaria.android.baselibrary.view.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页控件：页面在本控件中打开，支持 JavaScript；不再使用时调用 release()
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    /**
     * 停止加载，从父布局移除并销毁
     */
    public void release() {
        stopLoading();
        // Detached from its parent before destroy, so the hierarchy no longer holds a destroyed
        // view.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
