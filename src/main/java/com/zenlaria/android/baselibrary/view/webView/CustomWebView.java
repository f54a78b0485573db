package com.zenlaria.android.baselibrary.view.webView;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlaria.android.baselibrary.utils.LogUtils;

import java.util.Locale;

/**
 * 网页控件：页面内的链接都在本控件中打开，支持 JavaScript。
 * 不再使用时调用 {@link #release()}，之后不能再加载页面。
 */
public class CustomWebView extends WebView {
    private static final String TAG = CustomWebView.class.getSimpleName();

    // 已经 release，不能再使用
    private boolean released;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面按屏幕宽度显示
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        setWebViewClient(new InnerWebViewClient());
    }

    /**
     * 在控件中加载网页；url 为空或已经 release 时忽略
     */
    public void loadPage(String url) {
        if (released) {
            LogUtils.logError(TAG, "WebView已经释放，不能加载：" + url);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        loadUrl(url);
    }

    /**
     * 停止加载，从父布局移除并销毁；重复调用无影响
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        stopLoading();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        clearHistory();
        removeAllViews();
        destroy();
    }

    /**
     * http/https 链接留在本控件中打开；其他协议（tel:、mailto:、weixin: 等）交给系统处理
     */
    private static class InnerWebViewClient extends WebViewClient {
        private static final String[] IN_VIEW_SCHEMES =
                {"http:", "https:", "about:", "data:", "file:", "javascript:"};

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            String lowerUrl = url.toLowerCase(Locale.US);
            for (String scheme : IN_VIEW_SCHEMES) {
                if (lowerUrl.startsWith(scheme)) {
                    return false;
                }
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                LogUtils.logError(TAG, "无法打开链接：" + url);
            }
            return true;
        }
    }
}
