/*
 * Tests four things: the service-number line and call dialog on the login, register and
 * password-recovery screens; behaviour when offline or when no server answers; how ResultCallback
 * maps raw answers to toasts and callback methods; and that a dialog button listener survives
 * garbage collection. setUp starts the test server and stores the service number as the User
 * singleton's phone, which each screen shows, and the After method clears it. confirmCall opens
 * and confirms the call dialog. Probe records which ResultCallback method ran as a short string.
 */
package com.zenlaria.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.baselibrary.dialog.BaseDialog;
import com.zenlaria.android.baselibrary.http.HttpCallback;
import com.zenlaria.android.baselibrary.http.HttpRequest;
import com.zenlaria.android.baselibrary.http.OkHttpEngine;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.framelibrary.util.PrefsHelper;
import com.zenlaria.android.ui.activity.BackPasswordActivity;
import com.zenlaria.android.ui.activity.LoginActivity;
import com.zenlaria.android.ui.activity.RegisterActivity;
import com.zenlaria.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.zenlaria.android.AuthFlowTest.freshMobile;
import static com.zenlaria.android.AuthFlowTest.shownCode;
import static com.zenlaria.android.AuthFlowTest.toastOfClick;
import static com.zenlaria.android.AuthFlowTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19 (service number), job 21 (offline and errors); ResultCallback and PermissionHelper. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndErrorsTest {

    /**
     * Stored as the user's phone in setUp and expected both in each screen's label and in the tel:
     * URI.
     */
    private static final String NUMBER = "400-820-1234";
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
        User.getInstance().setPhone(app, NUMBER);
    }

    @After
    public void resetUser() {
        User.getInstance().setPhone(app, null);
    }

    @Test
    public void serviceNumberShowsOnLoginRegisterAndFindPasswordAndDialsOnConfirm() {
        for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, RegisterActivity.class,
                BackPasswordActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals("客服电话：" + NUMBER, AuthFlowTest.text(activity, R.id.tv_service_number));
        }
        // Granting CALL_PHONE beforehand means confirming dials at once instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = confirmCall(login);
        assertFalse(dialog.isShowing());
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NUMBER, call.getDataString());
    }

    @Test
    public void callPermissionAnswersReachTheRefusedAndGrantedMethods() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        confirmCall(reg);
        ShadowActivity.PermissionsRequest asked = shadowOf(reg).getLastRequestedPermission();
        // Clearing the queue drops the permission screen intent, so the later null check sees only
        // a call.
        shadowOf(reg).clearNextStartedActivities(); // the system's permission screen
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        reg.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝打电话", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());

        // The second confirmation asks again. The answer reuses the first request's code, so this
        // passes only if both requests carry the same code.
        confirmCall(reg);
        shadowOf(reg).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        reg.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:" + NUMBER, shadowOf(reg).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineClickSendsNothingAndATransportFailureShowsTheNetworkError() throws Exception {
        // recordRequests collects the paths of requests sent from here on. After the offline click
        // it must hold exactly the one path checked below, and the server must hold no SMS code
        // for the new mobile.
        List<String> sent = AppTestSupport.recordRequests(null);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String mobile = freshMobile();
        type(reg, R.id.et_register_phone_num, mobile);
        type(reg, R.id.et_register_verify_num_code,
                shownCode(reg.findViewById(R.id.view_register_num_verify_code)));
        // The network is off only for this click and is back on before the assertions, so the
        // later login step still goes out.
        AppTestSupport.setNetworkConnected(false);
        assertEquals("网络未连接，请检查网络设置", toastOfClick(reg.findViewById(R.id.tv_register_get_verify)));
        AppTestSupport.setNetworkConnected(true);
        assertEquals(Collections.singletonList("appMember/getValidateCode"), sent);
        assertNull(server.smsCode(mobile));

        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket at once leaves a port that
        // refuses connections. This gives a transport failure rather than an HTTP error status.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String nowhere = "http://localhost:" + closedPort + "/app/";
        HttpRequest.setEngine(new OkHttpEngine() {
            @Override
            public void post(Context context, String url, Map<String, Object> params, HttpCallback callback) {
                super.post(context, url.replaceFirst("^http://[^/]+/app/", nowhere), params, callback);
            }
        });
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, "13800138000");
        type(login, R.id.et_login_psw, "abc12345");
        login.findViewById(R.id.tv_login).performClick();
        // The failure must show the network toast, keep the login screen open and record no login.
        AppTestSupport.idleUntil(() -> "网络异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(PrefsHelper.isLoggedIn(login));
    }

    @Test
    public void resultCallbackShowsTheRightTextAndCallsTheRightMethod() throws Exception {
        // Each row feeds a raw body to onSuccess. A FAIL with a message toasts that message and
        // calls onFail. Code 01 with an empty message and code 77 with none toast two different
        // fallback texts. A body without status toasts and calls nothing. An empty body toasts the
        // generic text and calls onError with -1. SUCCESS calls onDataLoaded without a toast.
        assertAnswer("{\"status\":\"FAIL\",\"message\":\"已拍出\",\"code\":\"409\"}", "已拍出", "fail 409 已拍出");
        assertAnswer("{\"status\":\"FAIL\",\"message\":\"\",\"code\":\"01\"}", "请求参数有误", "fail 01 ");
        assertAnswer("{\"status\":\"FAIL\",\"code\":\"77\"}", "请求失败，请稍后重试", "fail 77 ");
        assertAnswer("{\"message\":\"no status\",\"data\":\"x\"}", null, null);
        assertAnswer("", "请求失败，请稍后重试", "error -1");
        assertAnswer("{\"status\":\"SUCCESS\",\"data\":\"ok\"}", null, "data ok");

        // A path the server lacks goes through the real HTTP stack and must end in onError with -1
        // and the generic toast.
        Probe missing = new Probe(); // an HTTP error status from the server
        HttpRequest.create(app).setUrl(server.baseUrl() + "no/such.jhtml").execute(missing);
        AppTestSupport.idleUntil(() -> missing.got != null);
        assertEquals("error -1", missing.got);
        assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the service number and confirms its dialog; returns the dialog. */
    private static Dialog confirmCall(Activity activity) {
        activity.findViewById(R.id.tv_service_number).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(NUMBER, ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // On this dialog the right button confirms the call.
        dialog.findViewById(R.id.tv_dialog_right_btn).performClick();
        return dialog;
    }

    /**
     * Calls onSuccess directly, then idles the main looper so any toast it posted is shown. The
     * body serves as the assertion message, naming the failing row.
     */
    private void assertAnswer(String body, String toast, String callback) {
        ShadowToast.reset();
        Probe probe = new Probe();
        probe.onSuccess(app, body);
        shadowOf(app.getMainLooper()).idle();
        assertEquals(body, toast, ShadowToast.getTextOfLatestToast());
        assertEquals(body, callback, probe.got);
    }

    /**
     * got is volatile because idleUntil reads it while an HTTP answer may be delivered on another
     * thread. onError keeps only the code, so the expected strings carry no message.
     */
    private static class Probe extends ResultCallback<String> {
        volatile String got;

        @Override
        public void onDataLoaded(String data) {
            got = "data " + data;
        }

        @Override
        public void onFail(String code, String message) {
            got = "fail " + code + " " + message;
        }

        @Override
        public void onError(String code, String message) {
            got = "error " + code;
        }
    }

    @Test
    public void aDialogButtonKeepsAListenerThatNothingElseHolds() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        boolean[] clicked = {false};
        BaseDialog.Builder builder = new BaseDialog.Builder(activity).setLayoutRes(R.layout.view_mian_dialog)
                .setOnClickListener(R.id.tv_dialog_right_btn, v -> clicked[0] = true);
        // The collection runs while the lambda is referenced only by the builder, so the click
        // passes only if the builder and the dialog it creates keep the listener reachable.
        System.gc();
        builder.create().findViewById(R.id.tv_dialog_right_btn).performClick();
        assertTrue(clicked[0]);
    }
}
