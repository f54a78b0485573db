/*
 * Hosts two child auction lists, all and followed, in one container, switching between them with a
 * FragmentSwitcher driven by a two-button title bar. currentTab, 0 or 1, records which child is
 * showing and routes focus updates, reloads and radio-button changes to it. Children are created
 * lazily: initFragments builds only the one for initialTab, and the other is built the first time
 * its tab is shown. initialTab is read only during initViews, so it must be set before the views
 * are built. Becoming visible again always returns to the all tab and reloads it.
 */
package com.zenlaria.android.ui.fragment;

import android.os.Handler;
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

public class FragmentAuction extends FrameBaseFragment {

    private final static String TAG = FragmentAuction.class.getSimpleName();

    private TitleBar navigationBar;

    @InjectView(R.id.layout_fragment_parent)
    private LinearLayout fragmentContainer;

    /**
     * 0 starts on the all tab and 1 starts on the followed tab.
     */
    public int initialTab = 0;

    private int currentTab = 0;
    private FragmentSwitcher fragmentSwitcher;

    private FragmentAuctionAll allFragment;
    private FragmentAuctionConcern concernFragment;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auction;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(View containerView) {
        initNavigationBar();
        initFragments();
    }

    /**
     * Only the tab now showing is updated. The all tab changes the row's focus, while the followed
     * tab removes the row by pid whatever focused is.
     */
    public void updateFocus(int pid,boolean focused){
        if (allFragment != null && currentTab==0) {
            allFragment.updateFocus(pid,focused);
        }
        if(concernFragment!=null && currentTab == 1){
            concernFragment.removeByPid(pid);
        }

    }

    public void searchAll(final String goodsType){
        // The 50 ms delay lets a tab switch that just happened finish first. If allFragment is
        // still null after that, the goods type is dropped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(allFragment!=null){
                    allFragment.setDefaultCondition(goodsType);
                }
            }
        },50);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // checkTab must run before showAllTab, since it unchecks the button at the old
            // currentTab.
            checkTab(0);
            showAllTab();
            refreshData();
        }
    }

    /**
     * Does nothing when index is already current; otherwise it moves the radio check and then
     * switches the child.
     */
    public void selectTab(int index){
        if(currentTab!=index){
            checkTab(index);
            switch (index) {
                case 0:
                    showAllTab();
                    break;
                case 1:
                    showConcernTab();
                    break;
            }
        }
    }

    /**
     * Reloads the showing child from page 1 through loadData, which also clears its filter picks.
     */
    public void refreshData(){
        if(currentTab == 0){
            if (allFragment != null) {
                allFragment.loadData();
            }
        }else if(currentTab == 1){
            if(concernFragment!=null){
                concernFragment.loadData();
            }
        }
    }

    private void initNavigationBar() {
        navigationBar = new TitleBar.Builder(activity, fragmentContainer)
                .setRb1Text(R.string.text_tab_auction_title_all)
                .setRb2Text(R.string.text_tab_auction_title_concern)
                .setRb1Listener(new TabClickListener(0))
                .setRb2Listener(new TabClickListener(1))
                .setMiddleVisibility(View.VISIBLE)
                .hideBackButton()
                .build();
        // currentTab is still 0 here because initFragments runs afterwards, so checkTab(1)
        // unchecks button 0 and checks button 1.
        if (this.initialTab == 1) {
            checkTab(this.initialTab);
        }
    }

    /**
     * Moves the radio check from the currentTab button to the target but leaves currentTab
     * unchanged; showAllTab or showConcernTab sets it.
     */
    private void checkTab(int index) {
        if (index != this.currentTab) {
            RadioGroup radioGroup = navigationBar.getMiddleRadioGroup();
            RadioButton currentButton = (RadioButton) radioGroup.getChildAt(this.currentTab);
            currentButton.setChecked(false);
            RadioButton targetButton = (RadioButton) radioGroup.getChildAt(index);
            targetButton.setChecked(true);
        }
    }

    /**
     * Switches the child only and does not call checkTab.
     */
    private class TabClickListener implements View.OnClickListener {
        private int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            LogUtils.logError(TAG, "点击第" + position + "个");
            if (position == 0) {
                showAllTab();
            } else if (position == 1) {
                showConcernTab();
            }
        }
    }

    private void initFragments() {
        fragmentSwitcher = new FragmentSwitcher(getChildFragmentManager(), R.id.fl_tab_auction);
        if (this.initialTab == 0) {
            allFragment = new FragmentAuctionAll();
            fragmentSwitcher.show(allFragment);
            currentTab = 0;
        } else {
            concernFragment = new FragmentAuctionConcern();
            fragmentSwitcher.show(concernFragment);
            currentTab = 1;
        }
    }

    /**
     * Reuses the existing child so its rows, page and filters survive tab switches.
     */
    private void showAllTab() {
        if (allFragment == null) {
            allFragment = new FragmentAuctionAll();
        }
        fragmentSwitcher.switchTo(allFragment);
        currentTab = 0;
    }

    private void showConcernTab() {
        if (concernFragment == null) {
            concernFragment = new FragmentAuctionConcern();
        }
        fragmentSwitcher.switchTo(concernFragment);
        currentTab = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
