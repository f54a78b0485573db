/*
 * Drives the auction tab of MainActivity under Robolectric against the test server started by
 * AppTestSupport, checking what the "all" list shows as it loads, pages, refreshes, filters and
 * empties. It also checks the "concern" sub-tab, which needs a logged-in user who follows
 * auctions. openAuctionTab starts the server, builds the activity and stores it in the field main,
 * which the filter helpers then read, so every test must call it first. The rows helper flattens
 * each auction row to "name|end date" for assertions. The call and newUserFollowing helpers post
 * form data straight to the server, and the tests use them to set up or change follow state
 * outside the UI.
 */
package com.zenlaria.android;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlaria.R;
import com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh.PullToRefreshRecyclerView;
import com.zenlaria.android.framelibrary.entity.User;
import com.zenlaria.android.ui.activity.LoginActivity;
import com.zenlaria.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-5: the auction tab's "all" list, its filters and the "concern" sub-tab. A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h6000dp")
public class AuctionTabTest {

    /**
     * Set by openAuctionTab; openFilter and the tests look up views through it, so it is only
     * valid after that call.
     */
    private MainActivity main;

    /**
     * Resets the uid stored for User to 0, so a uid set by the concern test does not carry into a
     * later test.
     */
    @After
    public void forgetUser() {
        User.getInstance().setUid(RuntimeEnvironment.getApplication(), 0);
    }

    @Test
    public void allListPagesToTheEndAndRefreshes() throws Exception {
        PullToRefreshRecyclerView list = openAuctionTab();
        // The first page holds 10 rows, so waiting for exactly 10 means page 1 has been bound.
        AppTestSupport.idleUntil(() -> rows(list).size() == 10);
        assertTrue(((RadioButton) main.findViewById(R.id.rb1)).isChecked());
        // The back button stays hidden on the auction tab.
        assertFalse(main.findViewById(R.id.tv_back).isShown());
        assertTrue(rows(list).get(0).startsWith("[北京市]2012款 大众朗逸 水淹全损车|结束时间："));
        pageToTheEnd(list);
        assertEquals("已经到底了", footerText(list));

        // A positive pull distance drags from the top, which refreshes. The list drops pages 2 and
        // 3 and goes back to 10 rows with the load-more footer text.
        AppTestSupport.pull(list, 1000);
        AppTestSupport.idleUntil(() -> rows(list).size() == 10);
        assertEquals("上拉加载更多", footerText(list));

        // The server now holds no auctions: a refresh replaces the rows with the empty state.
        AppTestSupport.withEmptySeed("auctions", () -> {
            AppTestSupport.pull(list, 1000);
            // Child 0 is not the empty view. The empty-state view appears as child 1, so more than
            // one child together with no rows means it has been laid out.
            AppTestSupport.idleUntil(() -> rows(list).isEmpty() && list.getChildCount() > 1);
            assertEquals("暂无数据", text(list.getChildAt(1), R.id.tv_no_data_desc));
        });
    }

    @Test
    public void filterTabsListTheServersEntriesAndFilterTheList() throws Exception {
        PullToRefreshRecyclerView list = openAuctionTab();
        AppTestSupport.idleUntil(() -> rows(list).size() == 10);
        int[] tabs = {R.id.tv_item1, R.id.tv_item2, R.id.tv_item3, R.id.tv_item4};
        // Each tab's first entry is its "all" choice, carrying the total count of 26 auctions.
        String[] alls = {"全部类型（26）", "全部（26）", "全国（26）", "全部（26）"};
        int[] entries = new int[4];
        for (int t = 0; t < 4; t++) {
            TextView tab = (TextView) main.findViewById(tabs[t]);
            String title = tab.getText().toString();
            // On first open the popup has 0 entries until the server answers. The count found here
            // is reused as the expected count when the popup is reopened.
            RecyclerView items = openFilter(tabs[t], 0);
            entries[t] = items.getChildCount();
            assertEquals(alls[t], entry(items, 0));
            assertTrue(checked(items, 0));
            assertFalse(checked(items, 1));
            String pick = entry(items, 1);
            // Strips a trailing count in full-width parentheses, e.g. "重庆市（3）" becomes "重庆市",
            // which is the text the tab and every filtered row must contain.
            String label = pick.replaceFirst("（\\d+）$", "");
            items.getChildAt(1).performClick();
            AppTestSupport.idleUntil(() -> !rows(list).isEmpty()
                    && rows(list).stream().allMatch(row -> row.contains(label)));
            assertEquals(label, tab.getText().toString());
            assertTrue(tab.isSelected());
            // Entries either carry no count or a count equal to the number of rows now listed. The
            // tall screen keeps every row on screen, so the count can be compared directly.
            assertTrue(pick.equals(label) || pick.equals(label + "（" + rows(list).size() + "）"));

            // Reopened, the tab shows its own entries at once, with the pick checked; "all" undoes it.
            items = openFilter(tabs[t], entries[t]);
            assertFalse(checked(items, 0));
            assertTrue(checked(items, 1));
            items.getChildAt(0).performClick();
            // Picking "all" again brings back the unfiltered first page of 10.
            AppTestSupport.idleUntil(() -> rows(list).size() == 10);
            assertEquals(title, tab.getText().toString());
            assertFalse(tab.isSelected());
        }

        // Filters combine: no "全损车" is sold in 重庆市, so the list shows its empty state.
        openFilter(tabs[0], entries[0]).getChildAt(1).performClick();
        // The type tab's second entry narrows the list to 6 rows. The city filter below is then
        // applied on top of it.
        AppTestSupport.idleUntil(() -> rows(list).size() == 6);
        RecyclerView cities = openFilter(tabs[2], entries[2]);
        // The city is found by text rather than position, because its place in the list is not
        // fixed by the test.
        for (int i = 0; i < cities.getChildCount(); i++) {
            if (entry(cities, i).startsWith("重庆市")) {
                cities.getChildAt(i).performClick();
            }
        }
        AppTestSupport.idleUntil(() -> rows(list).isEmpty() && list.getChildCount() > 1);
        assertEquals("暂无数据", text(list.getChildAt(1), R.id.tv_no_data_desc));
        // The city tab takes the picked name even though the combined filter matches nothing.
        assertEquals("重庆市", ((TextView) main.findViewById(R.id.tv_item3)).getText().toString());
    }

    @Test
    public void concernTabListsTheUsersFollowsAndUnfollowingRemovesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        openAuctionTab();
        main.findViewById(R.id.rb2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshRecyclerView concern = (PullToRefreshRecyclerView) main.findViewById(R.id.rv_auction_all_concern);
        // Logged out, the concern list holds only its empty view at child 1, whose button leads to
        // LoginActivity.
        AppTestSupport.idleUntil(() -> concern.getChildCount() > 1);
        assertEquals("去看看", text(concern.getChildAt(1), R.id.tv_concern_car));
        concern.getChildAt(1).findViewById(R.id.tv_concern_car).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // The new user follows two auctions, 10005 and 10002, through the server. Those become the
        // two rows checked below.
        int uid = newUserFollowing(10005, 10002);
        User.getInstance().setUid(app, uid);
        User.getInstance().setLogin(app, true);
        // Switching to the "all" tab and back makes the concern tab load again as the now
        // logged-in user.
        main.findViewById(R.id.rb1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // From here the requests that carry a "type" parameter are recorded, so the load and
        // load-more requests can be compared.
        List<String> sent = AppTestSupport.recordRequests("type");
        main.findViewById(R.id.rb2).performClick();
        AppTestSupport.idleUntil(() -> rows(concern).size() == 2);
        // load-more asks for page 2 of the same list, with page 1's flag
        AppTestSupport.pull(concern, -1000);
        AppTestSupport.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("appHome/auction?type=0", "appHome/auction?type=0"), sent);
        // Child 1 holds the list's title view, so the rows start at child 2.
        assertEquals("我关注的车辆", ((TextView) AppTestSupport.findView(concern.getChildAt(1), TextView.class)).getText());
        assertTrue(rows(concern).get(0).startsWith("[杭州市]2013款 别克君威 1.6L 自动挡|"));
        assertTrue(rows(concern).get(1).startsWith("[成都市]日产轩逸 事故车残值物资一批|"));

        // Each pass unfollows the top row (child 2) and confirms in the dialog, leaving 1 row and
        // then 0.
        for (int left = 1; left >= 0; left--) {
            View follow = concern.getChildAt(2).findViewById(R.id.btn_add_concern);
            assertEquals("已关注", AppTestSupport.findView(follow, TextView.class).getText().toString());
            follow.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right_btn).performClick();
            int rowsLeft = left;
            AppTestSupport.idleUntil(() -> rows(concern).size() == rowsLeft);
        }
        // With no follows left the empty view returns. Its button switches back to the "all" tab
        // after a short delay, which idleFor lets run.
        AppTestSupport.idleUntil(() -> concern.getChildAt(1).findViewById(R.id.tv_concern_car) != null);
        concern.getChildAt(1).findViewById(R.id.tv_concern_car).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((RadioButton) main.findViewById(R.id.rb1)).isChecked());
        assertTrue(main.findViewById(R.id.rv_auction_list).isShown());
        assertFalse(concern.isShown());

        // Shown again after the follows ended elsewhere, the tab drops its old rows.
        call("appHome/ajaxAuctionFocus", "uid=" + uid + "&pid=10005");
        main.findViewById(R.id.rb2).performClick();
        AppTestSupport.idleUntil(() -> rows(concern).size() == 1);
        main.findViewById(R.id.rb1).performClick();
        // The second call ends that follow while the "all" tab is shown. The concern tab must then
        // show its empty view with 0 rows, not the stale row.
        call("appHome/ajaxAuctionFocus", "uid=" + uid + "&pid=10005");
        main.findViewById(R.id.rb2).performClick();
        AppTestSupport.idleUntil(() -> concern.getChildAt(1).findViewById(R.id.tv_concern_car) != null);
        assertEquals(0, rows(concern).size());
    }

    /** Opens MainActivity's auction tab and returns its "all" list. */
    private PullToRefreshRecyclerView openAuctionTab() throws Exception {
        // The server and network flag must be ready before the activity is built, since the tab
        // loads on being shown.
        AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_auction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (PullToRefreshRecyclerView) main.findViewById(R.id.rv_auction_list);
    }

    /**
     * Taps a filter tab: checks how many entries its popup shows before the server answers, then
     * returns the popup's list once the answer is in.
     */
    private RecyclerView openFilter(int tabId, int shownBefore) throws InterruptedException {
        main.findViewById(tabId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView items = popup.getContentView().findViewById(R.id.rv_show_list);
        // Checks what the popup shows before any answer: 0 entries the first time, the earlier
        // count on reopen.
        assertEquals(shownBefore, items.getAdapter().getItemCount());
        boolean[] answered = {false};
        // Each answer from the server triggers onChanged on the adapter. The wait then also
        // requires every item to have a child view, so entry() and checked() can index children
        // directly.
        items.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        AppTestSupport.idleUntil(() -> answered[0] && items.getChildCount() == items.getAdapter().getItemCount());
        return items;
    }

    private static String entry(RecyclerView items, int position) {
        // Reads the entry's label, e.g. "全部（26）".
        return text(items.getChildAt(position), R.id.tv_filter_view_item);
    }

    private static boolean checked(RecyclerView items, int position) {
        // An entry counts as checked when its check icon is VISIBLE.
        return items.getChildAt(position).findViewById(R.id.tv_checked_icon).getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String footerText(ViewGroup list) {
        // The load-more footer is the list's last child.
        return text(list.getChildAt(list.getChildCount() - 1), R.id.tv_load_text);
    }

    /** Pulls at the bottom for pages 2 and 3 (26 rows in all), then once more for the end-of-list toast. */
    static void pageToTheEnd(PullToRefreshRecyclerView list) throws InterruptedException {
        // Pages of 10 bring the totals to 20 and then 26. The third pull finds no more data and
        // only shows a toast.
        for (int size : new int[] {20, 26}) {
            AppTestSupport.pull(list, -1000);
            AppTestSupport.idleUntil(() -> rows(list).size() == size);
        }
        AppTestSupport.pull(list, -1000);
        AppTestSupport.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(26, rows(list).size());
    }

    /** The auction rows on screen, each as "name|end date". */
    static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only children holding a goods name are rows, which skips headers, footers and the
            // empty view.
            if (row.findViewById(R.id.tv_goods_name) != null) {
                rows.add(text(row, R.id.tv_goods_name) + "|" + text(row, R.id.tv_actual_end_date));
            }
        }
        return rows;
    }

    /** Registers a fresh user on the stand-in, follows the auctions and returns the uid. */
    private static int newUserFollowing(int... pids) throws Exception {
        // Builds "137" plus 8 random zero-padded digits, so each run registers a new mobile.
        String mobile = String.format("137%08d", new Random().nextInt(100_000_000));
        // Registering takes three steps in order: fetch the picture code and its uuid, send the
        // SMS with both, then register with the SMS code the server recorded for this mobile.
        JsonObject code = call("appMember/getValidateCode", "");
        call("appMember/sendMobileSMS", "mobile=" + mobile + "&validateCode="
                + code.get("validateCode").getAsString() + "&uuid=" + code.get("uuid").getAsString());
        call("appMember/regist", "mobile=" + mobile + "&pwd=abc12345&mobilecode="
                + AppTestSupport.server().smsCode(mobile));
        int uid = call("appMember/login", "uname=" + mobile + "&pwd=abc12345").get("uid").getAsInt();
        for (int pid : pids) {
            call("appHome/ajaxAuctionFocus", "uid=" + uid + "&pid=" + pid);
        }
        return uid;
    }

    /**
     * Posts the form to path + ".jhtml" and fails the test, naming the path, unless status is
     * SUCCESS. It returns the data object, or null when data is not a JSON object.
     */
    private static JsonObject call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                AppTestSupport.server().baseUrl() + path + ".jhtml").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            JsonObject answer = JsonParser.parseString(
                    new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(path, "SUCCESS", answer.get("status").getAsString());
            return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : null;
        }
    }
}
