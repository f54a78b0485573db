/*
 * Robolectric tests for the home screen of MainActivity and for leaving the app with back. Before
 * each test the server is started, the activity is built, and the test waits for ten auction rows.
 * The tall-screen qualifier lays every row out as a child view, so tests can reach rows by child
 * index. The main and list fields hold that setup for the tests and the two helpers, and rows and
 * pageToTheEnd come from AuctionTabTest.
 */
package com.zenlaria.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.baselibrary.view.recyclerview.pulltorefresh.PullToRefreshRecyclerView;
import com.zenlaria.android.ui.activity.ConcernListActivity;
import com.zenlaria.android.ui.activity.DetailsActivity;
import com.zenlaria.android.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.zenlaria.android.AuctionTabTest.pageToTheEnd;
import static com.zenlaria.android.AuctionTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 (home, FragmentMain) and job 20 (leaving). A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h6000dp")
public class HomeTest {

    private MainActivity main;
    private PullToRefreshRecyclerView list;

    @Before
    public void openHome() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (PullToRefreshRecyclerView) main.findViewById(R.id.recycler_view_main);
        AppTestSupport.idleUntil(() -> rows(list).size() == 10);
    }

    /**
     * Native graphics gives real text layout, so the line count of the upcoming-auction text is
     * measured at a 360dp width.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h6000dp")
    public void homeShowsBannerAndHeaderThenPagesToTheEndAndRefreshes() throws Exception {
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.dot_container)).getChildCount());
        assertTrue(text(R.id.tv_auction_time).matches("\\d+辆车即将开拍"));
        assertEquals(1, ((TextView) main.findViewById(R.id.tv_auction_time)).getLayout().getLineCount());
        ViewPager banner = (ViewPager) main.findViewById(R.id.banner_vp);
        // Advancing 3.6 simulated seconds moves the banner one page on, and the same check after
        // the refresh shows the auto-advance still runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(1, banner.getCurrentItem());
        assertTrue(text(R.id.tv_auction_count_down).matches("\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
        assertTrue(rows(list).get(0).startsWith("[北京市]2012款 大众朗逸 水淹全损车|"));

        pageToTheEnd(list);
        // The refresh header, banner and menu stay first and the footer last as pages are added.
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_refresh_text) != null);
        assertTrue(list.getChildAt(1).findViewById(R.id.banner_main) != null);
        assertTrue(list.getChildAt(2).findViewById(R.id.tv_main_item1) != null);
        TextView footer = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_load_text);
        assertEquals("已经到底了", footer.getText().toString());

        // A downward pull of 1000 refreshes back to the first page of ten rows and leaves the
        // header text reading "刷新完成".
        AppTestSupport.pull(list, 1000);
        AppTestSupport.idleUntil(() -> rows(list).size() == 10);
        assertEquals("刷新完成", text(R.id.tv_refresh_text));
        int page = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(page + 1, banner.getCurrentItem());
    }

    @Test
    public void homeEntriesOpenDetailsTheConcernListAndTheAuctionTab() throws Exception {
        // Children 0 to 2 are the refresh header, the banner and the menu, so child 3 is the first
        // auction row, pid 10001.
        list.getChildAt(3).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(102, details.getIntExtra("detailsType", 0));
        assertEquals(10001, details.getIntExtra("detailsPID", 0));
        main.findViewById(R.id.layout_main_follow).performClick();
        assertEquals(ConcernListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Each car-type shortcut opens the auction tab; it loads, then reloads filtered by that type.
        int[] shortcuts = {R.id.tv_main_item1, R.id.tv_main_item2, R.id.tv_main_item3, R.id.tv_main_item4,
                R.id.tv_main_item5};
        // The auction tab first shows ten unfiltered rows. After a short delay it reloads filtered
        // by the tapped type: six rows for the first shortcut and five for each of the others. Its
        // filter header then shows the shortcut's text.
        for (int shortcut : shortcuts) {
            String type = openAuctionTabFrom(shortcut);
            PullToRefreshRecyclerView auctions = (PullToRefreshRecyclerView) main.findViewById(R.id.rv_auction_list);
            AppTestSupport.idleUntil(() -> rows(auctions).size() == 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
            int typeRows = shortcut == R.id.tv_main_item1 ? 6 : 5;
            AppTestSupport.idleUntil(() -> rows(auctions).size() == typeRows);
            assertEquals(type, text(R.id.tv_item1));
            if (shortcut == R.id.tv_main_item1) {
                assertTrue(rows(auctions).stream().allMatch(row -> row.contains("水淹全损车|")));
            }
        }
        // These two entries open the auction tab unfiltered, so the filter header keeps its
        // default "类型".
        for (int entry : new int[] {R.id.ll_auction_time, R.id.layout_main_choice}) {
            openAuctionTabFrom(entry);
            PullToRefreshRecyclerView auctions = (PullToRefreshRecyclerView) main.findViewById(R.id.rv_auction_list);
            AppTestSupport.idleUntil(() -> rows(auctions).size() == 10);
            assertEquals("类型", text(R.id.tv_item1));
        }
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsCloses() {
        // The first back press only shows a toast. The second, sent without advancing the clock,
        // finishes the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Goes back to the home tab, taps the entry and returns its text once the auction tab shows. */
    private String openAuctionTabFrom(int entry) {
        main.findViewById(R.id.rb_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_auction)).isChecked());
        assertTrue(main.findViewById(R.id.rv_auction_list).isShown());
        assertFalse(list.isShown());
        return main.findViewById(entry) instanceof TextView ? text(entry) : null;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
