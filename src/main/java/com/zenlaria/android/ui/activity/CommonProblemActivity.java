/*
 * Lists four common-question items; tapping one opens ShowTextContentActivity as online text. Two
 * lookups map the tapped view id to a title string and to a page URL stored in AppApi, and both go
 * into the bundle that is passed to the next screen. The title bar keeps its default back action.
 */
package com.zenlaria.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;

/**
 * 常见问题
 */
public class CommonProblemActivity extends FrameBaseActivity {

    @OnClick({R.id.rl_common_problem_item1, R.id.rl_common_problem_item2, R.id.rl_common_problem_item3,
            R.id.rl_common_problem_item4})
    public void clickItem(View view) {

        Bundle bundle = new Bundle();
        bundle.putString("title", getItemTitle(view.getId()));
        // TYPE_ONLINE_TXT tells ShowTextContentActivity that the content comes from pageUrl rather
        // than a local text.
        bundle.putInt("type", ShowTextContentActivity.TYPE_ONLINE_TXT);
        bundle.putString("pageUrl", getPageUrl(view.getId()));
        navigateTo(ShowTextContentActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_problem;
    }

    @Override
    protected void initViews() {
        // Only the title is set, so the default back action, which finishes this activity, stays
        // in place.
        new TitleBar.Builder(this)
                .setTitleText(getResources().getString(R.string.text_common_problem_title))
                .build();

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initPresenter() {
    }

    private String getItemTitle(int viewId) {

        // resId stays 0 for any id outside the four items, and the method then returns an empty
        // string instead of looking up a resource.
        int resId = 0;
        switch (viewId) {
            case R.id.rl_common_problem_item1:
                resId = R.string.text_common_problem_item1;
                break;
            case R.id.rl_common_problem_item2:
                resId = R.string.text_common_problem_item2;
                break;
            case R.id.rl_common_problem_item3:
                resId = R.string.text_common_problem_item3;
                break;
            case R.id.rl_common_problem_item4:
                resId = R.string.text_common_problem_item4;
                break;
        }

        return resId == 0 ? "" : getResources().getString(resId);
    }

    private String getPageUrl(int viewId) {

        // Each item maps to a fixed URL field of AppApi; an unknown id yields an empty string.
        String url;
        switch (viewId) {
            case R.id.rl_common_problem_item1:
                url = AppApi.processUrl;
                break;
            case R.id.rl_common_problem_item2:
                url = AppApi.assetsUrl;
                break;
            case R.id.rl_common_problem_item3:
                url = AppApi.rechargeUrl;
                break;
            case R.id.rl_common_problem_item4:
                url = AppApi.refundUrl;
                break;
            default:
                url = "";
                break;
        }
        return url;
    }
}
