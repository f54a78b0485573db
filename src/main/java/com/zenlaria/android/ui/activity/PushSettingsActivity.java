/*
 * Shows the push settings screen: a title bar and a single switch button whose selected state
 * flips on each click.
 */
package com.zenlaria.android.ui.activity;

import android.view.View;
import android.widget.Button;

import com.zenlaria.R;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;

public class PushSettingsActivity extends FrameBaseActivity {

    @InjectView(R.id.btn_push_settings_switch)
    private Button pushSwitchButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_settings;
    }

    @Override
    protected void initViews() {
        new TitleBar.Builder(this).setTitleText(getResources().getString(R.string.text_push_settings_title))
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

    @OnClick(R.id.btn_push_settings_switch)
    public void clickPushSwitch(View view) {
        // The toggle exists only as the button's selected state; this class does not save it, so
        // it starts from the layout's default each time.
        pushSwitchButton.setSelected(!pushSwitchButton.isSelected());
    }

}
