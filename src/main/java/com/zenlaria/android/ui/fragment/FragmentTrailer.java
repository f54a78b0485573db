/*
 * Hosts two auction lists in one child container and swaps between them from a two-button title
 * bar. currentTab holds 0 while FragmentTrailerTab is showing and 1 while FragmentTrailerCSA is
 * showing. Every switch updates it, and refreshData and checkRadio read it. The title bar must
 * exist before checkRadio runs, because checkRadio reads the bar's radio group.
 */
package com.zenlaria.android.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlaria.R;
import com.zenlaria.android.baselibrary.utils.FragmentSwitcher;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.framelibrary.base.FrameBaseFragment;
import com.zenlaria.android.framelibrary.view.navigationbar.TitleBar;

/**
 * 拍卖
 */
public class FragmentTrailer extends FrameBaseFragment {
    private final static String TAG = FragmentTrailer.class.getSimpleName();

    @InjectView(R.id.layout_fragment_parent)
    private LinearLayout parentLayout;
    private TitleBar navigationBar;
    private FragmentSwitcher tabSwitcher;
    private FragmentTrailerTab tabFragment;
    private FragmentTrailerCSA csaFragment;
    /**
     * Only 0 and 1 are used, and checkRadio also uses it as a radio button index, so it must match
     * the order of the two title-bar buttons.
     */
    private int currentTab = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trailer;
    }

    @Override
    protected void initData() {

    }

    /**
     * Reloads whichever child is showing; a child that was never created is skipped.
     */
    public void refreshData() {
        if (currentTab == 1) {
            if (csaFragment != null) {
                csaFragment.loadData();//刷新
            }
        } else if (currentTab == 0) {
            if (tabFragment != null) {
                tabFragment.loadData();//刷新
            }
        }
    }

    @Override
    protected void initViews(View view) {
        initNavigationBar();  //初始化顶部标签
        initTabs();   //初始化碎片
    }

    private void initNavigationBar() {
        navigationBar = new TitleBar.Builder(activity, parentLayout)
                .setMiddleVisibility(View.VISIBLE)
                .setRb1Text(R.string.text_tab_trailer_title_tab)
                .setRb2Text(R.string.text_tab_trailer_title_csa)
                .setRb1Listener(new TabClickListener(0))
                .setRb2Listener(new TabClickListener(1))
                .hideBackButton()
                .build();
    }

    private void initTabs() {
        // The children go through the child fragment manager, so they belong to this fragment and
        // are placed in fl_tab_trailer.
        tabSwitcher = new FragmentSwitcher(getChildFragmentManager(), R.id.fl_tab_trailer);
        tabFragment = new FragmentTrailerTab();
        // The first tab is built eagerly here; the second is built only on its first tap, in
        // showCsaTab.
        tabSwitcher.show(tabFragment);
        currentTab = 0;
    }


    private class TabClickListener implements View.OnClickListener {

        private int position;

        /**
         * position is 0 for the first radio button and 1 for the second; onClick ignores any other
         * value.
         */
        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            LogUtils.logError(TAG, "点击第" + position + "个");
            if (position == 0) {
                showTrailerTab();
            } else if (position == 1) {
                showCsaTab();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time this fragment becomes visible again it returns to the first tab and reloads
        // it. refreshData runs after showTrailerTab has set currentTab to 0, so tabFragment is the
        // one reloaded.
        if (!hidden) {
            checkRadio(0);
            showTrailerTab();
            refreshData();
        }
    }

    private void showCsaTab() {
        // Created once and then reused, so its state survives switching away and back.
        if (csaFragment == null) {
            csaFragment = new FragmentTrailerCSA();
        }
        tabSwitcher.switchTo(csaFragment);
        currentTab = 1;
    }

    private void showTrailerTab() {
        if (tabFragment == null) {
            tabFragment = new FragmentTrailerTab();
        }
        tabSwitcher.switchTo(tabFragment);
        currentTab = 0;
    }

    /**
     * Compares against currentTab before it changes, so this must run before showTrailerTab or
     * showCsaTab updates it; equal positions leave the buttons untouched.
     */
    private void checkRadio(int position) {
        if (position != currentTab) {
            RadioGroup radioGroup = navigationBar.getMiddleRadioGroup();
            RadioButton unCheck = (RadioButton) radioGroup.getChildAt(currentTab);
            unCheck.setChecked(false);
            RadioButton check = (RadioButton) radioGroup.getChildAt(position);
            check.setChecked(true);
        }
    }
}
