/*
 * Displays a titled text page, either from an asset file or from a network URL in a web view.
 * onExtrasReceived copies the title, type, file name and URL from the launching Bundle.
 * getLayoutId then picks one of two layouts by type, and initPresenter fills the matching view.
 * The web view is released when the window detaches.
 */
package com.zenlaria.android.ui.activity;

import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.baselibrary.utils.AssetUtils;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.StringUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.view.webView.CustomWebView;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;

/**
 * 展示text的内容
 */
public class ShowTextContentActivity extends FrameBaseActivity {

    private static final String TAG = ShowTextContentActivity.class.getSimpleName();

    /**
     * Values for the 'type' extra; 0 also matches what Bundle.getInt returns when no type is
     * passed.
     */
    public static final int TYPE_LOCAL_TXT = 0;                         // 本地资产目录下的文本
    public static final int TYPE_ONLINE_TXT = 1;                        // 在线文本

    @InjectView(R.id.tv_show_text_content)
    private TextView textContentView;       // 本地文本内容

    @InjectView(R.id.wv_show_text_content)
    private CustomWebView webView;          // 在线文本内容

    /**
     * Stays local text if no extras are delivered.
     */
    private int type = TYPE_LOCAL_TXT;                      // 类别
    private String fileName;                // 文件名称
    private String pageUrl;                 // 文件地址
    private String title;                   // 题目

    @Override
    protected void onExtrasReceived(Bundle extras) {
        fileName = extras.getString("fileName");
        pageUrl = extras.getString("pageUrl");
        title = extras.getString("title");
        // Bundle.getInt returns 0 for a missing key, so a launcher that omits 'type' gets the
        // local layout.
        type = extras.getInt("type");
    }

    @Override
    protected int getLayoutId() {
        // The layout depends on type, so onExtrasReceived must have run before this is called.
        return type == TYPE_ONLINE_TXT ?
                R.layout.activity_show_online_text_content :
                R.layout.activity_show_local_text_content;
    }

    @Override
    protected void initViews() {
        applyStatusBar();
        new TitleBar.Builder(this).setTitleText(title).build();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initPresenter() {
        if (type == TYPE_LOCAL_TXT) {
            // A null or empty file name leaves the text view untouched. The length of the text
            // read is logged, counting null as 0.
            if (!StringUtils.isEmptyOrNull(fileName)) {
                String content = AssetUtils.readAssetFile(activity, fileName);
                LogUtils.logError(TAG, "读取到的文本长度是" + (StringUtils.isEmptyOrNull(content) ? 0 : content.length()));
                textContentView.setText(content);
            }
        } else {
            // Only a non-empty http or https URL is loaded; e.g. the empty URL from an unmatched
            // rules item loads nothing.
            if (!StringUtils.isEmptyOrNull(pageUrl) && URLUtil.isNetworkUrl(pageUrl)) {
                webView.loadPage(pageUrl);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Releases the web view only if one was injected, and does so before the base handling
        // runs.
        if (webView != null) {
            webView.release();
        }
        super.onDetachedFromWindow();
    }

    private void applyStatusBar() {
    }

}
