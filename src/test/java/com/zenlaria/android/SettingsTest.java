/*
 * Tests the settings screen and the push settings screen against the test server. setUp and
 * tearDown clear the User singleton through MineTabTest, and tearDown destroys any settings or
 * main screen a test opened, settings first. The logout test keeps a settings screen and a main
 * screen alive together. It checks that confirming logout in settings shows the login entry again
 * in the main screen's mine tab.
 */
package com.zenlaria.android;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.ui.activity.MainActivity;
import com.zenlaria.android.ui.activity.ModifyPswActivity;
import com.zenlaria.android.ui.activity.PushSettingsActivity;
import com.zenlaria.android.ui.activity.SettingsActivity;
import com.zenlaria.android.ui.activity.ShowTextContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: SettingsActivity and PushSettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both controllers are kept so tearDown can destroy whichever screens a test opened.
     * openSettings overwrites settingsController, so the tests destroy the old screen themselves
     * before reopening.
     */
    private ActivityController<MainActivity> mainController;
    private ActivityController<SettingsActivity> settingsController;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
        MineTabTest.resetUser();
    }

    @After
    public void tearDown() throws Exception {
        if (settingsController != null) {
            settingsController.pause().stop().destroy();
        }
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        MineTabTest.resetUser();
    }

    private SettingsActivity openSettings() {
        settingsController = Robolectric.buildActivity(SettingsActivity.class).setup();
        return settingsController.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsClearsTheCacheAndLogoutAsksThenTellsTheMineTab() throws Exception {
        MineTabTest.logInDemoUser(app);
        // The expected 1.50KB is 1536 / 1024 shown with two decimals.
        File cached = new File(app.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        SettingsActivity settings = openSettings();
        View root = settings.getWindow().getDecorView();
        assertEquals("1.50KB", text(root, R.id.tv_settings_show_cache));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_settings_modify_psw).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_settings_exit).getVisibility());

        settings.findViewById(R.id.rl_settings_clear).performClick();
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        // Right after clearing, the label reads 0KB, while a freshly opened settings screen shows
        // the empty cache as 0.0Byte; the test expects both texts.
        assertEquals("0KB", text(root, R.id.tv_settings_show_cache));
        assertFalse(cached.exists());
        settingsController.pause().stop().destroy();
        settings = openSettings(); // the next visit measures the emptied cache
        assertEquals("0.0Byte", text(settings.getWindow().getDecorView(), R.id.tv_settings_show_cache));

        // The main screen opens while settings stays alive. Waiting for the masked account proves
        // the mine tab loaded logged-in data before logout.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.rb_mine).performClick();
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.tv_user_id) != null
                && "138****8000".equals(text(main.getWindow().getDecorView(), R.id.tv_user_id)));
        // The login view is captured now and watched after logout, so the tab must update this
        // same view in place.
        View login = main.findViewById(R.id.tv_login);
        assertEquals(View.GONE, login.getVisibility());

        // the dialog's right button cancels
        settings.findViewById(R.id.tv_settings_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出当前账号吗？", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_content));
        // Here the right button cancels: the dialog closes, the user stays logged in and settings
        // stays open.
        dialog.findViewById(R.id.tv_dialog_right_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(User.getInstance().isLogin(app));
        assertFalse(settings.isFinishing());

        // the left one confirms: logged out, settings closes, the mine tab offers login again
        settings.findViewById(R.id.tv_settings_exit).performClick();
        // The left button confirms, clearing the login flag and the uid and finishing settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_left_btn).performClick();
        assertFalse(User.getInstance().isLogin(app));
        assertEquals(0, User.getInstance().getUid(app));
        assertTrue(settings.isFinishing());
        // The mine tab changes after the click rather than during it, so the test idles until the
        // captured login entry turns visible.
        AppTestSupport.idleUntil(() -> login.getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsHideAccountEntriesWhenLoggedOutAndOpenTheirPages() throws Exception {
        // Logged out, the password and exit entries are hidden, while the push and about entries
        // still open their pages.
        SettingsActivity settings = openSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.rl_settings_modify_psw).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_settings_exit).getVisibility());

        settings.findViewById(R.id.rl_settings_push).performClick();
        assertEquals(PushSettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rl_settings_about_us).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShowTextContentActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("title"));
        // The about page is the generic text screen, given a title and the about URL through
        // extras.
        assertEquals(AppApi.aboutUrl, about.getStringExtra("pageUrl"));

        // Settings is reopened after logging in so the new screen is built with the logged-in
        // state that shows the password entry.
        settingsController.pause().stop().destroy();
        MineTabTest.logInDemoUser(app);
        settings = openSettings();
        settings.findViewById(R.id.rl_settings_modify_psw).performClick();
        assertEquals(ModifyPswActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushSwitchToggles() {
        PushSettingsActivity push = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
        View pushSwitch = push.findViewById(R.id.btn_push_settings_switch);
        assertEquals("推送设置", text(push.getWindow().getDecorView(), R.id.tv_title));
        // The switch starts unselected, and each click flips its selected state.
        assertFalse(pushSwitch.isSelected());
        pushSwitch.performClick();
        assertTrue(pushSwitch.isSelected());
        pushSwitch.performClick();
        assertFalse(pushSwitch.isSelected());
    }
}
