/*
 * Tests the mine tab as the main screen hosts it, with requests answered by the test server, and
 * the masking of the stored account. Each test starts from an empty User singleton, cleared by
 * reflection before and after, so login flag, uid and phone never carry over between tests.
 * openMineTab builds the main screen, taps the tab and idles until the service number shows, which
 * marks the tab's data as loaded. The tests then read texts and visibilities from the fragment's
 * view and tap entries, checking each started intent through assertOpens, while permission and
 * dialog flows go through Robolectric's shadows.
 */
package com.zenlaria.android;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.ui.activity.CommonProblemActivity;
import com.zenlaria.android.ui.activity.ConcernListActivity;
import com.zenlaria.android.ui.activity.LoginActivity;
import com.zenlaria.android.ui.activity.MainActivity;
import com.zenlaria.android.ui.activity.ReadingRulesActivity;
import com.zenlaria.android.ui.activity.SettingsActivity;
import com.zenlaria.android.ui.fragment.FragmentMine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the mine tab (FragmentMine) as MainActivity joins it, and the masking of the user id. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy; it stays null in the
     * masking test, which opens no screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
        resetUser();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        resetUser();
    }

    /** Drops the User singleton, which caches uid, account, nickname and phone across tests. */
    static void resetUser() throws Exception {
        // Nulling the private static field makes the next getInstance call build a fresh object;
        // this depends on the field keeping the name instance.
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Marks uid 100001 as logged in; tests that need a logged-out tab just skip this, since setUp
     * left the singleton empty.
     */
    static void logInDemoUser(Context context) {
        User.getInstance().setUid(context, 100001);
        User.getInstance().setLogin(context, true);
    }

    /** Opens MainActivity, taps the mine tab and waits for the user center's answer. */
    private View openMineTab() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.rb_mine).performClick();
        // idleUntil keeps running the looper until the fragment has a view and the service number
        // text has arrived; checking for the view first avoids reading one that is not created
        // yet.
        AppTestSupport.idleUntil(() -> mineView() != null
                && "400-800-6688".equals(text(mineView(), R.id.tv_show_service_num)));
        return mineView();
    }

    private View mineView() {
        // Returns the first FragmentMine's view, or null while no such fragment is attached or its
        // view is not built.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMine) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertOpens(View root, int id, Class<?> expected) {
        root.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call checks one click. If
        // the click started nothing, the null intent fails the test with an exception.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInMineTabShowsTheUserCenterAndOpensItsPages() throws Exception {
        logInDemoUser(app);
        View mine = openMineTab();

        // With uid 100001 logged in, the tab must show the amounts and masked account from the
        // user center's answer and hide the login entry.
        assertEquals("8000", text(mine, R.id.tv_total_amount));
        assertEquals("5000", text(mine, R.id.tv_available_amount));
        assertEquals("2000", text(mine, R.id.tv_freezing_amount));
        assertEquals("1000", text(mine, R.id.tv_transfer_bond));
        assertEquals("138****8000", text(mine, R.id.tv_user_id));
        assertEquals("竞拍号：ZL100001", text(mine, R.id.tv_user_auction_num));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_show_user_info).getVisibility());

        assertOpens(mine, R.id.tv_my_concern, ConcernListActivity.class);
        assertOpens(mine, R.id.tv_trading_rules, ReadingRulesActivity.class);
        assertOpens(mine, R.id.tv_common_problem, CommonProblemActivity.class);
        assertOpens(mine, R.id.tv_settings, SettingsActivity.class);
    }

    @Test
    public void loggedOutMineTabOffersLoginAndSendsMyConcernToLogin() throws Exception {
        // Nobody is logged in here, so the tab shows the login entry and zero totals, and the
        // concern list entry leads to the login page instead.
        View mine = openMineTab();

        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_show_user_info).getVisibility());
        assertEquals("0", text(mine, R.id.tv_total_amount));
        assertOpens(mine, R.id.tv_login, LoginActivity.class);
        assertOpens(mine, R.id.tv_my_concern, LoginActivity.class);
    }

    @Test
    public void publicSignalCopiesTheCodeAndOpensWeChatOnlyWhenInstalled() throws Exception {
        View mine = openMineTab();
        // The package manager shadow lets the test add and remove the target package between taps.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());

        // The tap copies the account code to the clipboard and shows a dialog naming it. The
        // dialog's button closes it and, while the package is absent, shows a toast and starts
        // nothing.
        mine.findViewById(R.id.tv_public_signal).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("zenlaria_auction", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("公众号“zenlaria_auction”已复制，打开微信搜索并关注即可",
                text(dialog.getWindow().getDecorView(), R.id.tv_public_signal_dialog_content));
        dialog.findViewById(R.id.tv_dialog_we_chat).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the package is installed, the same button starts an intent aimed at that package.
        PackageInfo weChatInfo = new PackageInfo();
        weChatInfo.packageName = "com.tencent.mm";
        packages.installPackage(weChatInfo);
        mine.findViewById(R.id.tv_public_signal).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_we_chat).performClick();
        Intent weChat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());

        packages.deletePackage("com.tencent.mm");
        // Resetting toasts first ensures the toast checked below comes from this tap and not from
        // the first one.
        ShadowToast.reset();
        mine.findViewById(R.id.tv_public_signal).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_we_chat).performClick();
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void contactUsDialsOnlyWhenCallPermissionIsGranted() throws Exception {
        View mine = openMineTab();

        mine.findViewById(R.id.tv_contect_us).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("400-800-6688", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_content));
        dialog.findViewById(R.id.tv_dialog_right_btn).performClick();
        assertFalse(dialog.isShowing());
        // Without the permission, confirming asks for CALL_PHONE instead of dialling. The system
        // permission screen then sits in the started queue, so it is drained to keep the later
        // null check limited to calls.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        shadowOf(main).getNextStartedActivity(); // the system's permission screen

        // refused: a toast, no call
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝打电话", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // granted: the call is placed
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-6688", call.getDataString());
    }

    @Test
    public void userIdIsMaskedToThreeLeadingAndFourTrailingCharacters() {
        // Worked cases: 13912345678 keeps 139 and 5678 around four stars. A four-character account
        // keeps 123 and all of 1234, so the two parts overlap. Three characters or fewer, here 123
        // and the empty string, give an empty result.
        User user = User.getInstance();
        user.setAccount(app, "13912345678");
        assertEquals("139****5678", user.getReplaceUserId(app));
        user.setAccount(app, "1234");
        assertEquals("123****1234", user.getReplaceUserId(app));
        user.setAccount(app, "123");
        assertEquals("", user.getReplaceUserId(app));
        user.setAccount(app, "");
        assertEquals("", user.getReplaceUserId(app));
    }
}
