/*
 * Hosts four tab fragments under a RadioGroup and switches among them with FragmentSwitcher,
 * creating each fragment on first use. currentTabIndex records the shown tab, 0 to 3 in the
 * RadioGroup's child order, and both tab switching and the EventBus handlers depend on it. A
 * MainPageEvent from another screen chooses a tab, and a LoginStatusEvent refreshes the shown tab.
 * A ConcernStatusEvent pushes follow changes into the main or auction fragment. Back presses need
 * a second tap within two seconds to exit the app.
 */
package com.zenlaria.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlaria.R;
import com.zenlaria.android.baselibrary.utils.AppManager;
import com.zenlaria.android.baselibrary.utils.FragmentSwitcher;
import com.zenlaria.android.baselibrary.utils.LogUtils;
import com.zenlaria.android.baselibrary.utils.ToastUtils;
import com.zenlaria.android.baselibrary.ioc.InjectView;
import com.zenlaria.android.baselibrary.ioc.OnClick;
import com.zenlaria.android.baselibrary.permission.PermissionHelper;
import com.zenlaria.android.entity.event.ConcernStatusEvent;
import com.zenlaria.android.entity.event.LoginStatusEvent;
import com.zenlaria.android.entity.event.MainPageEvent;
import com.zenlaria.android.framelibrary.base.FrameBaseActivity;
import com.zenlaria.android.ui.fragment.FragmentAuction;
import com.zenlaria.android.ui.fragment.FragmentMain;
import com.zenlaria.android.ui.fragment.FragmentMine;
import com.zenlaria.android.ui.fragment.FragmentTrailer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * @name 首页
 */
public class MainActivity extends FrameBaseActivity {
    private static final String logTag = MainActivity.class.getSimpleName();
    @InjectView(R.id.radio_group_main)
    private RadioGroup tabGroup;
    @InjectView(R.id.rb_main)
    private RadioButton mainTab;
    private FragmentSwitcher fragmentSwitcher;
    private FragmentMain mainFragment;
    private FragmentAuction auctionFragment;
    private FragmentTrailer trailerFragment;
    private FragmentMine mineFragment;

    /**
     * Index of the shown tab; it matches both the show*Tab methods and the RadioGroup child
     * positions.
     */
    private int currentTabIndex;

    /**
     * Pushes an auction sub-tab choice into the auction fragment, plus a search by the event's
     * goods type when filterData is set. It does nothing if that fragment was never created.
     */
    private void applyPageEvent(MainPageEvent mainPageEvent) {
        int showPageItemIndex = mainPageEvent.getShowPageItemIndex();
        String goodsType = mainPageEvent.getGoodsType();
        boolean filterData = mainPageEvent.isFilterData();
        if (auctionFragment != null) {
            auctionFragment.selectTab(showPageItemIndex);
            if (filterData) {
                auctionFragment.searchAll(goodsType);
            }
        }
    }

    /**
     * A page change made in code updates the radio buttons first, then shows the fragment for
     * indices 0 to 3.
     */
    private void showTabPage(int clickPageIndex) {
        updateTabChecked(clickPageIndex);
        switch (clickPageIndex) {
            case 0:
                showMainTab();
                break;
            case 1:
                showAuctionTab();
                break;
            case 2:
                showTrailerTab();
                break;
            case 3:
                showMineTab();
                break;
            default:
                break;
        }
    }

    private void updateTabChecked(int clickPageIndex) {
        LogUtils.logError(logTag, "mCurrentCheckedPageIndex="
                + currentTabIndex + "\n"
                + "checkedIndex:" + clickPageIndex);
        // Relies on the tab index equalling the button's child position in tabGroup; an unchanged
        // index leaves the buttons alone.
        if (currentTabIndex != clickPageIndex) {
            //选中checkedIndex,不选中mCurrentCheckedPageIndex
            RadioButton oldButton = (RadioButton) tabGroup.getChildAt(currentTabIndex);
            oldButton.setChecked(false);
            RadioButton newButton = (RadioButton) tabGroup.getChildAt(clickPageIndex);
            newButton.setChecked(true);
        }
    }

    /**
     * @name 首页tab
     */
    private void showMainTab() {
        // Each show method creates its fragment on first use and records its index only after the
        // switch.
        if (mainFragment == null) {
            mainFragment = new FragmentMain();
        }
        fragmentSwitcher.switchTo(mainFragment);
        currentTabIndex = 0;
    }

    /**
     * @name 拍卖tab
     */
    private void showAuctionTab() {
        if (auctionFragment == null) {
            auctionFragment = new FragmentAuction();
        }
        fragmentSwitcher.switchTo(auctionFragment);
        currentTabIndex = 1;
    }

    private void showTrailerTab() {
        if (trailerFragment == null) {
            trailerFragment = new FragmentTrailer();
        }
        fragmentSwitcher.switchTo(trailerFragment);
        currentTabIndex = 2;
    }

    /**
     * @name 我的tab
     */
    private void showMineTab() {
        if (mineFragment == null) {
            mineFragment = new FragmentMine();
        }
        fragmentSwitcher.switchTo(mineFragment);
        currentTabIndex = 3;
    }

    @OnClick(R.id.rb_auction)
    public void clickAuctionIcon(View view) {
        showAuctionTab();
    }

    @OnClick(R.id.rb_main)
    public void clickMainIcon(View view) {
        LogUtils.logError(logTag, "=======点击我的======>");
        showMainTab();
    }

    @OnClick(R.id.rb_mine)
    public void clickMineIcon(View view) {
        showMineTab();
    }

    @OnClick(R.id.rb_trailer)
    public void clickTrailerIcon(View view) {
        showTrailerTab();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        mainTab.setChecked(true);
        fragmentSwitcher = new FragmentSwitcher(getSupportFragmentManager(), R.id.container_main_page);
        // The main fragment is created here, so later calls to showMainTab reuse it.
        mainFragment = new FragmentMain();
        fragmentSwitcher.show(mainFragment);
        currentTabIndex = 0;
    }

    @Override
    protected void initListeners() {
        // Registered here and unregistered in onDestroy, so events arrive only while the activity
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * @name 关注状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConcernStatusEvent concernEvent) {
        LogUtils.logError(logTag, "============onConcernStatusChanged============>");
        // Only the shown tab's fragment is updated; a follow change made while another tab is
        // shown is not passed to these fragments.
        if (mainFragment != null && currentTabIndex == 0) {
            int updatePid = concernEvent.getPid();
            boolean isConcerned = concernEvent.getStatus();
            mainFragment.updateFocus(updatePid, isConcerned);
        }
        if (auctionFragment != null && currentTabIndex == 1) {
            int updatePid = concernEvent.getPid();
            boolean isConcerned = concernEvent.getStatus();
            auctionFragment.updateFocus(updatePid, isConcerned);
        }

    }

    /**
     * @name 用户登录或退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginStatusEvent loginStatusEvent) {
        // Login or logout refreshes only the fragment of the current tab.
        if (currentTabIndex == 0) {
            if (mainFragment != null) {
                mainFragment.refreshData();
            }
        } else if (currentTabIndex == 1) {
            if (auctionFragment != null) {
                auctionFragment.refreshData();
            }
        } else if (currentTabIndex == 2) {
            if (trailerFragment != null) {
                trailerFragment.refreshData();
            }
        } else if (currentTabIndex == 3) {
            if (mineFragment != null) {
                mineFragment.refreshData();
            }
        }

    }

    /**
     * @name 改变页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MainPageEvent event) {
        if (event != null) {
            int type = event.getShowPageIndex();
            // The tab switch happens at once. The sub-tab and filter for page 1 are applied 50 ms
            // later on the main thread through a new Handler. For example, ConcernListActivity's
            // event for page 1, item 0 shows the auction tab, then selects its first sub-tab.
            showTabPage(type);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int type = event.getShowPageIndex();
                    switch (type) {
                        case 1:
                            applyPageEvent(event);
                            break;
                        default:
                            break;
                    }
                }
            }, 50);
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
     * always shows it.
     */
    private long lastBackPressTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Presses at t and t+1500 ms exit the app. A second press at t+2500 ms only shows the
            // hint again and restarts the window. Returning true stops the default back action
            // from running.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showShortText(this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AppManager.getInstance().exitApp(this);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go only to the mine fragment through PermissionHelper, without calling super.
        PermissionHelper.requestPermissionsResult(mineFragment, requestCode,
                permissions);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // After recreation each tab's fragment is looked up by its button's tag and hidden unless
        // that button is checked, leaving only the checked tab's fragment unhidden. One
        // transaction is committed per button.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            RadioButton tabButton = (RadioButton) tabGroup.getChildAt(i);
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag((String) tabButton.getTag());
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (fragment != null && tabButton.isChecked() == false) {
                ft.hide(fragment);
            }
            ft.commit();
        }
    }
}
