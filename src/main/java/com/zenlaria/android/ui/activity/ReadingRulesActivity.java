/*
 * Lists five rule entries. A click on any of them opens ShowTextContentActivity in online mode,
 * with a title and page URL chosen by the clicked view's id. clickItem builds the Bundle, and the
 * two switch helpers map the same five ids to a URL from AppApi and to a string resource.
 */
package com.zenlaria.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;

public class ReadingRulesActivity extends FrameBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_treading_rules;
    }

    @Override
    protected void initViews() {
        new TitleBar.Builder(this).setTitleText(getResources().getString(R.string.text_reading_rules_title))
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

    @OnClick({R.id.rl_treading_rules_item1, R.id.rl_treading_rules_item2,
            R.id.rl_treading_rules_item3, R.id.rl_treading_rules_item4,
            R.id.rl_treading_rules_item5})
    public void clickItem(View view) {
        int viewId = view.getId();
        // The keys 'title', 'type' and 'pageUrl' are the ones ShowTextContentActivity reads in
        // onExtrasReceived, so they must stay in step with it.
        Bundle bundle = new Bundle();
        bundle.putString("title", getTitleForItem(viewId));
        bundle.putInt("type", ShowTextContentActivity.TYPE_ONLINE_TXT);
        bundle.putString("pageUrl", getPageUrlForItem(viewId));
        navigateTo(ShowTextContentActivity.class, bundle);
    }

    private String getPageUrlForItem(int viewId) {
        // An id outside the five cases leaves the empty string. ShowTextContentActivity then loads
        // nothing, because it loads only non-empty network URLs.
        String pageUrl = "";
        switch (viewId) {
            case R.id.rl_treading_rules_item1:
                pageUrl = AppApi.bzjSmUrl;
                break;
            case R.id.rl_treading_rules_item2:
                pageUrl = AppApi.bzjBzUrl;
                break;
            case R.id.rl_treading_rules_item3:
                pageUrl = AppApi.bzjDjdUrl;
                break;
            case R.id.rl_treading_rules_item4:
                pageUrl = AppApi.otherUrl;
                break;
            case R.id.rl_treading_rules_item5:
                pageUrl = AppApi.disclaimerUrl;
                break;
        }
        return pageUrl;
    }

    private String getTitleForItem(int viewId) {
        // 0 marks no match, since valid Android resource ids are non-zero; an unknown id yields an
        // empty title instead of a resource lookup.
        int titleRes = 0;
        switch (viewId) {
            case R.id.rl_treading_rules_item1:
                titleRes = R.string.text_reading_rules_item1;
                break;
            case R.id.rl_treading_rules_item2:
                titleRes = R.string.text_reading_rules_item2;
                break;
            case R.id.rl_treading_rules_item3:
                titleRes = R.string.text_reading_rules_item3;
                break;
            case R.id.rl_treading_rules_item4:
                titleRes = R.string.text_reading_rules_item4;
                break;
            case R.id.rl_treading_rules_item5:
                titleRes = R.string.text_reading_rules_item5;
                break;
        }
        return titleRes != 0 ? getResources().getString(titleRes) : "";
    }
}
