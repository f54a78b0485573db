/*
 * Tests the login, registration, password-reset and password-change screens against the test
 * server AppTestSupport starts before each test. Each test fills in fields with type, clicks, and
 * waits with AppTestSupport.idleUntil for toasts, finishing activities or UI changes. It then
 * checks what PrefsHelper and User stored for the session. Screens are chained by building the
 * next activity from the Intent the previous one started. Some tests register users straight at
 * the server through registerUser and call, bypassing the UI. Two tests record outgoing requests
 * to show that input checks refuse bad input before anything but the picture code is sent. The
 * static helpers at the end are shared with ServiceAndErrorsTest.
 */
package com.zenlaria.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.entity.event.LoginStatusEvent;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.framelibrary.util.PrefsHelper;
import com.zenlaria.android.framelibrary.utils.PasswordUtils;
import com.zenlaria.android.ui.activity.BackPasswordActivity;
import com.zenlaria.android.ui.activity.LoginActivity;
import com.zenlaria.android.ui.activity.ModifyPswActivity;
import com.zenlaria.android.ui.activity.RegisterActivity;
import com.zenlaria.android.ui.activity.SettingsActivity;
import com.zenlaria.android.ui.activity.ShowTextContentActivity;
import com.zenlaria.android.view.DefaultVerifyCode;
import com.zenlaria.stubs.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-13: login, register, find password, change password; and their input rules. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    private StubServer server;
    /**
     * Read once per test instance. Robolectric gives each test a fresh application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before each test and kept so tests can read the SMS code the server issued for a
        // mobile.
        server = AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
    }

    @After
    public void resetUser() {
        User.getInstance().setUid(app, 0);
        User.getInstance().setLogin(app, false);
    }

    @Test
    public void loginNeedsBothFieldsShowsTheRefusalThenStoresTheUserAndCloses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.tv_login);
        // The login button enables only once both the username and password fields hold text.
        assertFalse(button.isEnabled());
        type(login, R.id.et_username, "13800138000");
        assertFalse(button.isEnabled());
        type(login, R.id.et_login_psw, "wrong999");
        assertTrue(button.isEnabled());
        button.performClick();
        AppTestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open and stores no login.
        assertFalse(login.isFinishing());
        assertFalse(PrefsHelper.isLoggedIn(login));

        // The delete icon clears the password field, which disables the button again.
        login.findViewById(R.id.icon_psw_delete).performClick();
        assertFalse(button.isEnabled());
        type(login, R.id.et_login_psw, "abc12345");
        // Counts LoginStatusEvent posts. It is unregistered in finally so a failed wait does not
        // leave it on the default EventBus.
        LoginProbe probe = new LoginProbe();
        EventBus.getDefault().register(probe);
        try {
            button.performClick();
            AppTestSupport.idleUntil(login::isFinishing);
        } finally {
            EventBus.getDefault().unregister(probe);
        }
        assertEquals(1, probe.events);
        // 100001 is the uid the server gives this mobile. Users registered during tests get larger
        // uids, as the register test checks.
        assertEquals(100001, PrefsHelper.getUid(login));
        assertTrue(PrefsHelper.isLoggedIn(login));
        assertEquals("13800138000", PrefsHelper.getMobile(login));
        // only a salted hash of the password is kept on the device
        assertFalse(PrefsHelper.getPsw(login).contains("abc12345"));
        // The stored value still matches the password given here.
        assertTrue(PrefsHelper.isSavedPsw(login, "abc12345"));
    }

    @Test
    public void registerWithPictureAndSmsCodesThenLogsInByItself() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.tv_register_agreement).performClick();
        Intent agreement = shadowOf(reg).getNextStartedActivity();
        assertEquals(ShowTextContentActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(AppApi.agreementUrl, agreement.getStringExtra("pageUrl"));
        assertEquals("车拍用户注册协议", agreement.getStringExtra("title"));

        DefaultVerifyCode picture = (DefaultVerifyCode) reg.findViewById(R.id.view_register_num_verify_code);
        // The picture code must have loaded first, so a change after the click can be told from
        // the initial load.
        String first = shownCode(picture);
        picture.performClick();
        AppTestSupport.idleUntil(() -> !first.equals(picture.getVerifyCode()));

        String mobile = freshMobile();
        type(reg, R.id.et_register_phone_num, mobile);
        type(reg, R.id.et_register_verify_num_code, picture.getVerifyCode());
        TextView getSms = (TextView) reg.findViewById(R.id.tv_register_get_verify);
        assertTrue(getSms.isEnabled());
        getSms.performClick();
        // After a sent SMS the button shows a 60-second countdown and stays disabled until it
        // ends.
        AppTestSupport.idleUntil(() -> "60秒".contentEquals(getSms.getText()));
        assertFalse(getSms.isEnabled());
        shadowOf(reg.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getSms.isEnabled());
        assertEquals("重新获取验证码", getSms.getText().toString());

        type(reg, R.id.et_register_verify_code, server.smsCode(mobile));
        type(reg, R.id.et_register_psw, "car2024ok");
        View registerNow = reg.findViewById(R.id.tv_register_now);
        assertTrue(registerNow.isEnabled());
        registerNow.performClick();
        // A successful registration logs the new user in and closes the screen without a separate
        // login.
        AppTestSupport.idleUntil(reg::isFinishing);
        assertTrue(PrefsHelper.isLoggedIn(reg));
        assertTrue(PrefsHelper.getUid(reg) > 100001);
        assertEquals(mobile, PrefsHelper.getMobile(reg));
    }

    @Test
    public void findPasswordChecksTheSmsThenSetsTheNewPasswordAndReturnsToLogin() throws Exception {
        String mobile = freshMobile();
        registerUser(mobile, "first1234");
        // The saved mobile is pre-filled on the login screen and carried into the reset screen, as
        // checked below.
        PrefsHelper.saveMobile(app, mobile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_login_psw).performClick();
        // Building the activity from the Intent that login started keeps the extras it passed.
        BackPasswordActivity back = Robolectric.buildActivity(BackPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(mobile, text(back, R.id.et_back_psw_phone_num));

        TextView send = (TextView) back.findViewById(R.id.tv_back_psw_verify);
        type(back, R.id.et_back_psw_verify_num_code,
                shownCode(back.findViewById(R.id.view_back_psw_num_verify_code)));
        send.performClick();
        AppTestSupport.idleUntil(() -> "60秒".contentEquals(send.getText()));
        type(back, R.id.et_back_psw_verify_code, server.smsCode(mobile));
        // Step 1 verifies the phone; step 2, shown only after the server accepts the SMS code,
        // sets the new password.
        View step1 = back.findViewById(R.id.ll_step1), step2 = back.findViewById(R.id.ll_step2);
        View next = back.findViewById(R.id.tv_back_psw_next);
        assertTrue(next.isEnabled());
        next.performClick();
        AppTestSupport.idleUntil(() -> step2.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, step1.getVisibility());
        assertEquals("设置新密码", text(back, R.id.tv_back_psw_step_title));

        // On step 2 the back button returns to step 1 instead of closing the screen.
        back.findViewById(R.id.tv_back).performClick();
        assertFalse(back.isFinishing());
        assertEquals(View.VISIBLE, step1.getVisibility());
        assertEquals(View.GONE, step2.getVisibility());
        assertEquals("验证手机号", text(back, R.id.tv_back_psw_step_title));
        next.performClick(); // the SMS code was used up: the server's message
        AppTestSupport.idleUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, step1.getVisibility());

        // The countdown must run out before a new SMS can be requested.
        shadowOf(back.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        send.performClick();
        AppTestSupport.idleUntil(() -> "60秒".contentEquals(send.getText()));
        type(back, R.id.et_back_psw_verify_code, "");
        type(back, R.id.et_back_psw_verify_code, server.smsCode(mobile));
        next.performClick();
        AppTestSupport.idleUntil(() -> step2.getVisibility() == View.VISIBLE);

        type(back, R.id.et_back_psw_psw1, "reset1234");
        type(back, R.id.et_back_psw_psw2, "reset4321");
        View done = back.findViewById(R.id.tv_back_psw_done);
        assertTrue(done.isEnabled());
        // The two new passwords differ, so the button stays enabled and the screen refuses with a
        // toast.
        assertEquals("两次输入的密码不一致", toastOfClick(done));
        back.findViewById(R.id.icon_back_psw_psw2_del).performClick();
        type(back, R.id.et_back_psw_psw2, "reset1234");
        done.performClick();
        AppTestSupport.idleUntil(back::isFinishing);
        assertEquals("密码重置成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());

        // On success the screen opens the login screen, which the next lines build to prove the
        // new password works.
        Intent toLogin = shadowOf(back).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(mobile, text(again, R.id.et_username));
        type(again, R.id.et_login_psw, "reset1234");
        again.findViewById(R.id.tv_login).performClick();
        AppTestSupport.idleUntil(again::isFinishing);
        assertTrue(PrefsHelper.isLoggedIn(again));
    }

    @Test
    public void changePasswordChecksTheOldOneThenLogsOutClosesSettingsAndOpensLogin() throws Exception {
        String mobile = freshMobile();
        int uid = registerUser(mobile, "old12345");
        User.getInstance().setUid(app, uid);
        User.getInstance().setLogin(app, true);
        // Saves the old password on the device, as a login would.
        PrefsHelper.savePsw(app, "old12345");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_settings_modify_psw).performClick();
        ModifyPswActivity modify = Robolectric.buildActivity(ModifyPswActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        type(modify, R.id.et_modify_old_psw, "old99999");
        type(modify, R.id.et_modify_new_psw1, "new12345");
        type(modify, R.id.et_modify_new_psw2, "new12345");
        View confirm = modify.findViewById(R.id.tv_modify_confirm);
        assertTrue(confirm.isEnabled());
        // A wrong old password is refused with a toast and the screen stays open.
        assertEquals("原密码错误", toastOfClick(confirm));
        modify.findViewById(R.id.icon_modify_old_psw_delete).performClick();
        type(modify, R.id.et_modify_old_psw, "old12345");
        confirm.performClick();
        AppTestSupport.idleUntil(modify::isFinishing);

        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // Success logs the user out: settings closes, the uid goes to 0, and the login screen
        // opens.
        assertTrue(settings.isFinishing());
        assertFalse(PrefsHelper.isLoggedIn(app));
        assertEquals(0, PrefsHelper.getUid(app));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        // The server now accepts the new password and returns the same uid.
        assertEquals(uid, loginUid(mobile, "new12345"));
    }

    @Test
    public void passwordRule() {
        // Both length and content are checked: 7 characters fail, letters only fail, digits only
        // fail, and 8 mixed letters and digits pass.
        assertFalse(PasswordUtils.isValidFormat("ab12cd3"));
        assertFalse(PasswordUtils.isValidFormat("abcdefgh"));
        assertFalse(PasswordUtils.isValidFormat("12345678"));
        assertTrue(PasswordUtils.isValidFormat("abcd1234"));
    }

    @Test
    public void registerInputChecksStopBeforeAnythingIsSent() throws Exception {
        // Passing null records every request path, not just those with a given parameter.
        List<String> sent = AppTestSupport.recordRequests(null);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = shownCode(reg.findViewById(R.id.view_register_num_verify_code));
        View getSms = reg.findViewById(R.id.tv_register_get_verify);
        View registerNow = reg.findViewById(R.id.tv_register_now);
        String mobile = freshMobile();

        // A number starting with 2 is refused by the mobile check.
        type(reg, R.id.et_register_phone_num, "2" + mobile.substring(1));
        type(reg, R.id.et_register_verify_num_code, code);
        assertEquals("请输入正确的手机号", toastOfClick(getSms));
        type(reg, R.id.et_register_phone_num, mobile);
        // Three characters are refused by the length check before the code is compared.
        type(reg, R.id.et_register_verify_num_code, code.substring(0, 3));
        assertEquals("请输入4位图形验证码", toastOfClick(getSms));
        type(reg, R.id.et_register_verify_num_code, "0000"); // never issued: no 0 in the codes
        assertEquals("图形验证码错误", toastOfClick(getSms));

        type(reg, R.id.et_register_verify_code, "123456");
        type(reg, R.id.et_register_psw, "abc1234");
        assertEquals("密码长度不能少于8位", toastOfClick(registerNow));
        type(reg, R.id.et_register_psw, "abcdefgh");
        assertEquals("密码只能由字母和数字组成，且须同时包含字母和数字", toastOfClick(registerNow));
        // Only the picture code fetch made on opening the screen reached the server.
        assertEquals(Collections.singletonList("appMember/getValidateCode"), sent);
        // No SMS code was issued for this mobile, so no SMS was sent.
        assertNull(server.smsCode(mobile));
    }

    @Test
    public void findPasswordInputChecksStopBeforeAnythingIsSent() throws Exception {
        List<String> sent = AppTestSupport.recordRequests(null);
        BackPasswordActivity back = Robolectric.buildActivity(BackPasswordActivity.class).setup().get();
        String code = shownCode(back.findViewById(R.id.view_back_psw_num_verify_code));
        View send = back.findViewById(R.id.tv_back_psw_verify);
        View next = back.findViewById(R.id.tv_back_psw_next);

        // Ten digits are refused as a mobile number.
        type(back, R.id.et_back_psw_phone_num, "1380013800");
        type(back, R.id.et_back_psw_verify_num_code, code);
        assertEquals("请输入正确的手机号", toastOfClick(send));
        type(back, R.id.et_back_psw_phone_num, "13800138000");
        type(back, R.id.et_back_psw_verify_num_code, "ab");
        assertEquals("请输入4位图形验证码", toastOfClick(send));
        type(back, R.id.et_back_psw_verify_num_code, "0000");
        assertEquals("图形验证码错误", toastOfClick(send));

        // An empty SMS code gets its own message; a five-digit code gets the length message.
        assertEquals("请输入短信验证码", toastOfClick(next));
        type(back, R.id.et_back_psw_verify_code, "12345");
        assertEquals("请输入6位短信验证码", toastOfClick(next));
        assertEquals(Collections.singletonList("appMember/getValidateCode"), sent);
    }

    // ------------------------------------------------------------------ helpers (also used by ServiceAndErrorsTest)

    public static class LoginProbe {
        int events;

        @Subscribe
        public void on(LoginStatusEvent event) {
            events++;
        }
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks and returns the toast the click showed (null if none). */
    static String toastOfClick(View view) {
        // Resets first so a toast left from an earlier step is not returned; null then means the
        // click showed none.
        ShadowToast.reset();
        view.performClick();
        // Runs the main looper so the click's posted work and its toast complete before reading.
        shadowOf(view.getContext().getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The picture code as the view shows it, once it has come from the server. */
    static String shownCode(View codeView) throws InterruptedException {
        DefaultVerifyCode view = (DefaultVerifyCode) codeView;
        // Until the server answers, the view shows this re-get prompt in place of a code.
        String prompt = view.getResources().getString(R.string.base_text_verify_code_re_get);
        AppTestSupport.idleUntil(() -> !prompt.equals(view.getVerifyCode()));
        return view.getVerifyCode();
    }

    static String freshMobile() {
        // Builds "166" plus 8 digits taken from the current time in microseconds modulo 10^8, so
        // numbers vary from call to call within a run.
        return String.format("166%08d", System.nanoTime() / 1000 % 100_000_000L);
    }

    /** Registers a user straight at the stand-in (setup for the screens that need one); returns its uid. */
    static int registerUser(String mobile, String password) throws Exception {
        // call returns the whole answer here, so the picture code and uuid are read from its
        // "data" object.
        JsonObject code = call("appMember/getValidateCode", "").getAsJsonObject("data");
        call("appMember/sendMobileSMS", "mobile=" + mobile + "&validateCode="
                + code.get("validateCode").getAsString() + "&uuid=" + code.get("uuid").getAsString());
        call("appMember/regist", "mobile=" + mobile + "&pwd=" + password + "&mobilecode="
                + AppTestSupport.server().smsCode(mobile));
        return loginUid(mobile, password);
    }

    static int loginUid(String mobile, String password) throws Exception {
        JsonObject answer = call("appMember/login", "uname=" + mobile + "&pwd=" + password);
        // Fails with the whole answer in the message when the server refuses the login.
        assertNotEquals("login failed: " + answer, "FAIL", answer.get("status").getAsString());
        return answer.getAsJsonObject("data").get("uid").getAsInt();
    }

    private static JsonObject call(String path, String form) throws Exception {
        // Posts the form as application/x-www-form-urlencoded to path + ".jhtml". It returns the
        // whole JSON answer, status included, unlike the call in AuctionTabTest.
        Request request = new Request.Builder().url(AppTestSupport.server().baseUrl() + path + ".jhtml")
                .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form)).build();
        // try-with-resources closes the response, and its body, once the answer is parsed.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
