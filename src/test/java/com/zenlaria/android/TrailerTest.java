/*
 * Opens the trailer tab of MainActivity against the test server and checks both of its lists
 * through the real UI. The @Before step clicks the tab, runs the pending main-looper work and
 * keeps the FragmentTrailer root view in trailerTab, which each test searches for its lists, radio
 * buttons and rows. The first test pages the trailer goods with pull gestures, opens a row in
 * DetailsActivity and reloads against an empty seed. The second checks the CSA auction rows and
 * one details page, then confirms that leaving and returning to the tab brings back its first
 * sub-tab.
 */
package com.zenlaria.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.ui.activity.DetailsActivity;
import com.zenlaria.android.ui.activity.MainActivity;
import com.zenlaria.android.ui.fragment.FragmentTrailer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.zenlaria.android.AppTestSupport.pull;
import static com.zenlaria.android.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trailer tab: trailer goods with paging, and the CSA auctions. */
@RunWith(RobolectricTestRunner.class)
public class TrailerTest {

    /**
     * Kept so the tests can read, from its shadow, the intents MainActivity starts.
     */
    private MainActivity main;
    /**
     * Stays null if no FragmentTrailer is attached after setup, and every test then fails on its
     * first findViewById.
     */
    private View trailerTab;

    @Before
    public void openTrailerTab() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_trailer).performClick();
        // Runs the pending main-looper tasks before the fragment list is read below.
        shadowOf(Looper.getMainLooper()).idle();
        // If several FragmentTrailer instances were listed, the last one wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentTrailer) {
                trailerTab = fragment.getView();
            }
        }
    }

    /** The goods name shown at a list position, null on other rows. */
    private static String name(RecyclerView list, int position) {
        TextView name = (TextView) row(list, position).findViewById(R.id.tv_goods_name);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void trailerListPagesAndARowOpensItsPicturesInDetails() throws Exception {
        RecyclerView list = (RecyclerView) trailerTab.findViewById(R.id.rv_trailer_tab);
        AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(list) == 10);
        assertEquals("[北京市]2013款 大众朗逸 预展车辆", name(list, 1));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_add_concern).getVisibility());
        // A negative pull loads the next page. The stub serves trailers ten at a time, so page two
        // adds three rows for 13 in all. Page three starts at index 20, which is clamped to 13, so
        // the stub returns an empty goodsList; the list then keeps its 13 rows and shows the
        // no-more-data toast.
        pull(list, -600);
        AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(list) == 13);
        assertEquals("[成都市]2018款 日产轩逸 预展车辆", name(list, 13));
        pull(list, -600);
        AppTestSupport.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, AppTestSupport.itemRows(list));
        // A positive pull reloads from page one, so the count drops back to ten instead of staying
        // at 13.
        pull(list, 600);
        AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(list) == 10);

        assertEquals("[武汉市]2015款 本田雅阁 预展车辆", name(list, 3));
        // Its intent carries the fixed detailsType 85 and the nine picture URLs the stub built
        // from this goods' picture names.
        row(list, 3).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(85, next.getIntExtra("detailsType", 0));
        List<String> pictures = next.getStringArrayListExtra("detailsImageList");
        assertEquals(9, pictures.size());
        // The stub's img turns a seed name into baseUrl + "img/" + name + ".png", so this suffix
        // ties the ninth URL to the seed picture t3-9.
        assertTrue(pictures.get(8).endsWith("/img/t3-9.png"));

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, next).setup().get();
        RecyclerView rows = DetailsTest.list(details);
        // The details description is the list name without its bracketed city prefix.
        assertEquals("2015款 本田雅阁 预展车辆", DetailsTest.text(row(rows, 0), R.id.tv_details_desc));
        assertEquals("iiii+", DetailsTest.rows(rows));
        // Clicking the last row must change the row signature that DetailsTest.rows reports, as
        // the two expected strings show.
        DetailsTest.clickLastRow(rows);
        assertEquals("iiiiiiii+", DetailsTest.rows(rows));

        // The server now holds no trailers: a refresh replaces the old rows with the no-data row.
        AppTestSupport.withEmptySeed("trailers", () -> {
            // With no trailers seeded, the refresh must drop the ten old rows instead of keeping
            // them. The no-data row sits at position 1 and does not count as an item row.
            pull(list, 600);
            AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(list) == 0);
            assertEquals("暂无数据", DetailsTest.text(row(list, 1), R.id.tv_no_data_desc));
        });
    }

    @Test
    public void csaListShowsKindOneAuctionsStartingSoonWithoutFollowButtons() throws Exception {
        // rb2 switches the tab to the CSA list; idling lets that switch run before the list is
        // read.
        trailerTab.findViewById(R.id.rb2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) trailerTab.findViewById(R.id.rv_auction_list);
        AppTestSupport.idleUntil(() -> AppTestSupport.itemRows(list) == 10);
        // Rows are chosen by view type, not position, so rows of any other type are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == R.layout.view_item_main_list) {
                View row = row(list, i);
                // The name doubles as the failure message, and it must be a bracketed prefix
                // followed by "CSA ".
                assertTrue(name(list, i), name(list, i).matches("\\[.*\\]CSA .*"));
                assertEquals("即将开始", ((TextView) row.findViewById(R.id.tv_bid_status)).getText().toString());
                assertEquals(View.GONE, row.findViewById(R.id.btn_add_concern).getVisibility());
            }
        }
        row(list, 1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, next).setup().get();
        // The first details row is read only once the adapter holds more than two items; its
        // follow control must then be hidden.
        AppTestSupport.idleUntil(() -> DetailsTest.list(details).getAdapter().getItemCount() > 2);
        assertEquals(View.GONE, row(DetailsTest.list(details), 0).findViewById(R.id.tv_follow).getVisibility());

        // Switching to the main tab and back must restore rb1 and show the trailer list, even
        // though rb2 was chosen above.
        main.findViewById(R.id.rb_main).performClick();
        main.findViewById(R.id.rb_trailer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) trailerTab.findViewById(R.id.rb1)).isChecked());
        assertTrue(trailerTab.findViewById(R.id.rv_trailer_tab).isShown());
    }
}
