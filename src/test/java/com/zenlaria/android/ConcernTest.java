/*
 * Robolectric tests for following and unfollowing auctions from the home list, the details screen
 * and the concern list, run against a local HTTP server that is started before each test. The post
 * helper talks to that server directly, bypassing the app. It registers and logs in users, and it
 * reads back which pids the server holds as followed, so each on-screen label can be checked
 * against the server's state. loginFreshUser must run before followed(), because it sets the uid
 * field that followed() sends. The shared User instance is put back to logged out after every
 * test.
 */
package com.zenlaria.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlaria.R;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.ui.activity.ConcernListActivity;
import com.zenlaria.android.ui.activity.DetailsActivity;
import com.zenlaria.android.ui.activity.LoginActivity;
import com.zenlaria.android.ui.activity.MainActivity;
import com.zenlaria.android.ui.fragment.FragmentAuction;
import com.zenlaria.android.view.ConcernView;
import com.zenlaria.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static com.zenlaria.android.AppTestSupport.pull;
import static com.zenlaria.android.AppTestSupport.row;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following and unfollowing auctions, and the concern list. */
@RunWith(RobolectricTestRunner.class)
public class ConcernTest {

    /**
     * Set only by loginFreshUser. followed() sends it to the server, and the concern-list test
     * sends it when it posts follows directly.
     */
    private int uid;

    /**
     * Runs before each test so every screen built in a test loads its data over a connected
     * network from the started server.
     */
    @Before
    public void online() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
    }

    /**
     * User is a shared instance, so without this reset a later test could start logged in with
     * this test's uid.
     */
    @After
    public void logout() {
        User.getInstance().setUid(RuntimeEnvironment.getApplication(), 0);
        User.getInstance().setLogin(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Posts a URL-encoded form to the server path with the ".jhtml" suffix added and parses the
     * body as one JSON object. setDoOutput(true) together with getOutputStream makes
     * HttpURLConnection send a POST. An empty form still sends a request with no body.
     * getInputStream throws an IOException on an error status, which fails the calling test.
     */
    private static JsonObject post(String path, String form) throws Exception {
        URL url = new URL(AppTestSupport.server().baseUrl() + path + ".jhtml");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Registers a fresh user on the stand-in and logs the app in as that user. */
    private void loginFreshUser() throws Exception {
        // The returned server handle is needed for smsCode, which reads the SMS code the server
        // issued for a number.
        StubServer server = AppTestSupport.startServer();
        Random random = new Random();
        JsonObject registered;
        String mobile;
        // Each pass tries a random number: "137" plus eight zero-padded digits, so nextInt giving
        // 4521 yields "13700004521". It fetches a validate code and uuid, requests an SMS with
        // them, and registers using the SMS code read from the server. Any status other than
        // "SUCCESS" starts a new pass with a new number.
        do {
            mobile = "137" + String.format("%08d", random.nextInt(100_000_000));
            JsonObject code = post("appMember/getValidateCode", "").getAsJsonObject("data");
            post("appMember/sendMobileSMS", "mobile=" + mobile + "&validateCode="
                    + code.get("validateCode").getAsString() + "&uuid=" + code.get("uuid").getAsString());
            registered = post("appMember/regist", "mobile=" + mobile + "&pwd=abc12345&mobilecode=" + server.smsCode(mobile));
        } while (!"SUCCESS".equals(registered.get("status").getAsString()));
        // Logs in with the same number and password and keeps the uid from the response's data
        // object.
        uid = post("appMember/login", "uname=" + mobile + "&pwd=abc12345").getAsJsonObject("data").get("uid").getAsInt();
        // Marking the app's User logged in with this uid makes the app's own follow requests act
        // for the new user.
        User.getInstance().setUid(RuntimeEnvironment.getApplication(), uid);
        User.getInstance().setLogin(RuntimeEnvironment.getApplication(), true);
    }

    /** The pids the server holds as followed by the user. */
    private List<Integer> followed() throws Exception {
        // Reads only page 1 of the followed auctions (focusType=1) for the current uid, so pids on
        // later pages are not returned.
        List<Integer> pids = new ArrayList<>();
        for (JsonElement bean : post("appHome/auction", "kind=0&focusType=1&pageIndex=1&uid=" + uid)
                .getAsJsonObject("data").getAsJsonArray("auctionList")) {
            pids.add(bean.getAsJsonObject().get("pid").getAsInt());
        }
        return pids;
    }

    /**
     * Runs the tasks already queued on the paused main looper, such as posted UI updates, without
     * advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list position of the row showing that auction name. */
    private static int rowOf(RecyclerView list, String name) {
        // Header and footer rows have no goods-name view, so a null text is skipped. Rows show the
        // name after a bracketed prefix such as "[city]name", hence the endsWith match. Returns -1
        // when no row matches, which tests use to assert a row was removed.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) row(list, i).findViewById(R.id.tv_goods_name);
            if (text != null && text.getText().toString().endsWith("]" + name)) {
                return i;
            }
        }
        return -1;
    }

    /** The follow button's label in that row. */
    private static String followLabel(RecyclerView list, int position) {
        // The follow button is a container, so its label is read from a TextView inside it.
        View button = row(list, position).findViewById(R.id.btn_add_concern);
        return AppTestSupport.findView(button, TextView.class).getText().toString();
    }

    /**
     * Waits for more than five adapter items so the first page of auction rows is bound, not just
     * the header items.
     */
    private static RecyclerView homeList(MainActivity main) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_main);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5);
        return list;
    }

    /**
     * Checks that the latest dialog is the unfollow confirmation, then taps the right button to
     * confirm or the left one to cancel. The dialog must close either way.
     */
    private static void confirm(boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定不再关注该车辆吗？", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(yes ? R.id.tv_dialog_right_btn : R.id.tv_dialog_left_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listFollowNeedsLoginIsImmediateAndUnfollowAsksFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = homeList(main);
        // Both later taps use this position, so the home list must not reload between them.
        int position = rowOf(home, "2012款 大众朗逸 水淹全损车");
        // Logged out: the tap starts LoginActivity instead of following.
        row(home, position).findViewById(R.id.btn_add_concern).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With only the login flag set and no uid from a real login, the tap produces the "请先登录"
        // toast and the label stays "关注".
        User.getInstance().setLogin(RuntimeEnvironment.getApplication(), true);
        row(home, position).findViewById(R.id.btn_add_concern).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("关注", followLabel(home, position));

        loginFreshUser();
        // Two quick taps on one button must send a single follow: no dialog appears, and the
        // server ends up holding exactly pid 10001.
        View button = row(home, position).findViewById(R.id.btn_add_concern);
        button.performClick();
        button.performClick();
        AppTestSupport.idleUntil(() -> "已关注".equals(followLabel(home, position)));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(asList(10001), followed());

        // On a followed row, a tap asks before unfollowing. Cancel keeps the follow, back keeps it
        // too, and only confirm clears the label and the server's list.
        row(home, position).findViewById(R.id.btn_add_concern).performClick();
        confirm(false);
        assertEquals("已关注", followLabel(home, position));
        row(home, position).findViewById(R.id.btn_add_concern).performClick();
        backOutOfTheDialog();
        row(home, position).findViewById(R.id.btn_add_concern).performClick();
        confirm(true);
        AppTestSupport.idleUntil(() -> "关注".equals(followLabel(home, position)));
        assertEquals(emptyList(), followed());

        // A button without a pid changes only on screen, and answers the next tap at once.
        ConcernView local = new ConcernView(main);
        local.performClick();
        assertEquals("已关注", AppTestSupport.findView(local, TextView.class).getText().toString());
        local.performClick();
        // The view is now followed, so this tap opens the unfollow confirmation instead of
        // changing the label.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Closes the unfollow dialog with back, which keeps the follow. */
    private static void backOutOfTheDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling after the back press lets any queued dismissal run before the dialog's state is
        // checked.
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailsFollowTogglesOnTheServerAndOpenListsFollow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("detailsType", 102).putExtra("detailsPID", 10001).putExtra("goodsTypeKey", "1");
        DetailsActivity loggedOut = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> DetailsTest.list(loggedOut).getAdapter().getItemCount() > 2);
        // Row 0 is the details header, which holds the follow view. Logged out, a tap there starts
        // LoginActivity.
        row(DetailsTest.list(loggedOut), 0).findViewById(R.id.tv_follow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        loginFreshUser();
        // The home list is built before following, so the check at the end of this block shows the
        // home row updating without being recreated.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = homeList(main);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> DetailsTest.list(details).getAdapter().getItemCount() > 2);
        TextView follow = (TextView) row(DetailsTest.list(details), 0).findViewById(R.id.tv_follow);
        assertFalse(follow.isSelected());
        // Two quick taps must end in one follow: the view ends selected and the server holds
        // exactly pid 10001.
        follow.performClick();
        follow.performClick();
        AppTestSupport.idleUntil(follow::isSelected);
        assertEquals("已关注", follow.getText().toString());
        assertEquals(asList(10001), followed());
        // A newly built details screen for the same pid reads the followed state back from the
        // server.
        DetailsActivity again = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> DetailsTest.list(again).getAdapter().getItemCount() > 2);
        assertEquals("已关注", ((TextView) row(DetailsTest.list(again), 0).findViewById(R.id.tv_follow)).getText().toString());
        assertEquals("已关注", followLabel(home, rowOf(home, "2012款 大众朗逸 水淹全损车")));

        // Switching to the auction tab and opening the concern list now gives two more screens
        // that must reflect the unfollow below.
        main.findViewById(R.id.rb_auction).performClick();
        idle();
        RecyclerView auctions = (RecyclerView) main.findViewById(R.id.rv_auction_list);
        AppTestSupport.idleUntil(() -> rowOf(auctions, "2012款 大众朗逸 水淹全损车") > 0);
        ConcernListActivity concerns = Robolectric.buildActivity(ConcernListActivity.class).setup().get();
        RecyclerView concernList = (RecyclerView) concerns.findViewById(R.id.rv_concern_list);
        AppTestSupport.idleUntil(() -> rowOf(concernList, "2012款 大众朗逸 水淹全损车") > 0);

        // Back on the dialog keeps the follow; only confirm unfollows. After confirming, the
        // auction tab row returns to "关注", the concern list drops the row, and the list's
        // empty-state view shows.
        follow.performClick();
        backOutOfTheDialog();
        assertTrue(follow.isSelected());
        follow.performClick();
        confirm(true);
        AppTestSupport.idleUntil(() -> !follow.isSelected());
        assertEquals("关注", follow.getText().toString());
        assertEquals(emptyList(), followed());
        assertEquals("关注", followLabel(auctions, rowOf(auctions, "2012款 大众朗逸 水淹全损车")));
        assertEquals(-1, rowOf(concernList, "2012款 大众朗逸 水淹全损车"));
        assertTrue(concerns.findViewById(R.id.tv_concern_car).isShown());
    }

    @Test
    public void concernListPagesRefreshesAndDropsAnUnfollowedRow() throws Exception {
        loginFreshUser();
        // Follows eleven pids, 10001 through 10011, straight through the server, one more than the
        // ten rows shown on the first page.
        for (int pid = 10001; pid <= 10011; pid++) {
            post("appHome/ajaxAuctionFocus", "pid=" + pid + "&uid=" + uid);
        }
        ConcernListActivity concerns = Robolectric.buildActivity(ConcernListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) concerns.findViewById(R.id.rv_concern_list);
        // Ten rows load first. Position 1 is the list's title layout, so position 2 is the first
        // followed auction, and it shows the followed label.
        AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(list) == 10);
        assertEquals(R.layout.layout_concern_list_title, list.getAdapter().getItemViewType(1));
        assertEquals("已关注", followLabel(list, 2));
        // A negative pull loads the next page, bringing the count to 11. A second pull finds
        // nothing more and shows the "没有更多数据了" toast.
        pull(list, -600);
        AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(list) == 11);
        pull(list, -600);
        AppTestSupport.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        // The chosen row's name belongs to pid 10002, as the server check after the unfollow
        // confirms.
        int position = rowOf(list, "2013款 别克君威 1.6L 自动挡");
        row(list, position).findViewById(R.id.btn_add_concern).performClick();
        confirm(true);
        AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(list) == 10);
        assertEquals(-1, rowOf(list, "2013款 别克君威 1.6L 自动挡"));
        assertFalse(followed().contains(10002));

        // Posting the focus request again for a pid that is already followed unfollows it on the
        // server. The screen does not change until a positive pull refreshes the list, which then
        // drops that row and leaves nine.
        post("appHome/ajaxAuctionFocus", "pid=10001&uid=" + uid);
        pull(list, 600);
        AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(list) == 9);
        assertEquals(-1, rowOf(list, "2012款 大众朗逸 水淹全损车"));

        // A newly opened concern list loads the same nine follows from the server.
        RecyclerView reopened = (RecyclerView) Robolectric.buildActivity(ConcernListActivity.class).setup().get()
                .findViewById(R.id.rv_concern_list);
        AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(reopened) == 9);
    }

    @Test
    public void emptyConcernListButtonOpensLoginOrTheAuctionTab() throws Exception {
        // Logged out, the empty list's button starts LoginActivity and finishes the list.
        ConcernListActivity loggedOut = Robolectric.buildActivity(ConcernListActivity.class).setup().get();
        idle();
        loggedOut.findViewById(R.id.tv_concern_car).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());

        loginFreshUser();
        // MainActivity is built first so the button has a main screen to switch to the auction
        // tab. The 100 ms advance lets delayed main-thread work run before the tab and fragment
        // are checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConcernListActivity concerns = Robolectric.buildActivity(ConcernListActivity.class).setup().get();
        idle();
        concerns.findViewById(R.id.tv_concern_car).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(concerns.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_auction)).isChecked());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(
                f -> f instanceof FragmentAuction && f.isVisible()));
    }
}
