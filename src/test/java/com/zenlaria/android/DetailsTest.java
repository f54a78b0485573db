/*
 * Robolectric tests for the auction details screen, opened with detailsType 102 plus a pid and a
 * goods-type extra. They cover the header, its live countdown, images loaded in batches, the
 * parameter, notes and procedure dialogs, and the image browser those dialogs open. The
 * package-level helpers open and list are reused by ConcernTest. rows turns the list below the
 * header into a short string so that a single assertion checks the order of row types.
 */
package com.zenlaria.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.ui.activity.BrowseImageActivity;
import com.zenlaria.android.ui.activity.DetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zenlaria.android.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auction details (type 102), its dialogs, and the image browser they open. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void online() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.setNetworkConnected(true);
    }

    /**
     * Builds the screen with the three extras and waits for more than two adapter items, so the
     * header and some rows are bound before the test reads them.
     */
    static DetailsActivity open(int pid, String goodsType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("detailsType", 102).putExtra("detailsPID", pid).putExtra("goodsTypeKey", goodsType);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> list(details).getAdapter().getItemCount() > 2);
        return details;
    }

    static RecyclerView list(DetailsActivity details) {
        return (RecyclerView) details.findViewById(R.id.rv_details);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows under the header: i = image, + = load more, . = bottom row. */
    static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            int layout = list.getAdapter().getItemViewType(i);
            out.append(layout == R.layout.view_details_item ? "i" : layout == R.layout.layout_details_load_more ? "+"
                    : layout == R.layout.layout_details_recommend_bottom ? "." : "?");
        }
        return out.toString();
    }

    /**
     * The last row is the load-more row while more images remain. Idling after the tap lets the
     * appended rows bind before they are counted.
     */
    static void clickLastRow(RecyclerView list) {
        row(list, list.getAdapter().getItemCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds the three countdown fields as whole seconds: for example "53", "59" and "58" give
     * 53*3600 + 59*60 + 58 = 194398.
     */
    static int secondsLeft(View header) {
        return Integer.parseInt(text(header, R.id.tv_end_time_hour)) * 3600
                + Integer.parseInt(text(header, R.id.tv_end_time_minute)) * 60
                + Integer.parseInt(text(header, R.id.tv_end_time_second));
    }

    @Test
    public void showsTheAuctionWithLiveCountdownAndImagesFourAtATime() throws Exception {
        DetailsActivity details = open(10012, "2");
        View header = row(list(details), 0);
        assertEquals("2015款 丰田凯美瑞 1.6L 自动挡", text(header, R.id.tv_right) + text(header, R.id.tv_bottom));
        assertEquals("拍品编号：1", text(header, R.id.tv_auction_num));
        assertEquals("￥2600", text(header, R.id.tv_start_price));
        assertEquals("5000", text(header, R.id.tv_bzj));
        assertEquals("竞价中", text(header, R.id.tv_left_icon));
        assertEquals("距结束", text(header, R.id.tv_auction_time_desc));
        int before = secondsLeft(header);
        // The auction ends between 53 and 54 hours from now. One simulated second must lower the
        // countdown by exactly one.
        assertTrue(before > 53 * 3600 && before <= 54 * 3600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before - 1, secondsLeft(header));

        RecyclerView list = list(details);
        // Images arrive four per batch: four, then eight, and then the ninth and last image, after
        // which the load-more row is replaced by the bottom row.
        assertEquals("iiii+", rows(list));
        clickLastRow(list);
        assertEquals("iiiiiiii+", rows(list));
        clickLastRow(list);
        assertEquals("iiiiiiiii.", rows(list));
    }

    @Test
    public void statusCountdownAndRowsFollowTheAuctionStateAndGoodsType() throws Exception {
        // A not-yet-started auction counts down to its start, with "02" in the hours field. Goods
        // type 3 hides the procedures entry, while type 1 shows it.
        View header = row(list(open(10003, "3")), 0);
        assertEquals("即将开始", text(header, R.id.tv_left_icon));
        assertEquals("距开始", text(header, R.id.tv_auction_time_desc));
        assertEquals("02", text(header, R.id.tv_end_time_hour));
        assertEquals(View.GONE, header.findViewById(R.id.rl_procedures).getVisibility());

        DetailsActivity withProcedures = open(10001, "1");
        assertEquals(View.VISIBLE, row(list(withProcedures), 0).findViewById(R.id.rl_procedures).getVisibility());
        // Three images fit in the first batch, so the bottom row follows them directly with no
        // load-more row.
        assertEquals("iii.", rows(list(withProcedures)));

        header = row(list(open(10004, "4")), 0);
        // After two simulated seconds the ended auction's countdown holds at zero rather than
        // going negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已结束", text(header, R.id.tv_left_icon));
        assertEquals("已结束", text(header, R.id.tv_auction_time_desc));
        assertEquals(0, secondsLeft(header));
    }

    @Test
    public void dialogsShowParameterWordsOrImagesTheNotesPageAndProcedures() throws Exception {
        View header = row(list(open(10001, "1")), 0);
        header.findViewById(R.id.rl_params).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView params = (RecyclerView) dialog.findViewById(R.id.rv_dialog_params);
        // The parameters dialog lists six text rows. The title colours are ARGB values: grey
        // 0xFF999999 on the first row and red 0xFFFF0000 on the sixth.
        AppTestSupport.idleUntil(() -> params.getAdapter() != null && params.getAdapter().getItemCount() == 6);
        View first = row(params, 0);
        assertEquals("车辆品牌大众", text(first, R.id.tv_params_title) + text(first, R.id.tv_params_content));
        assertEquals(0xFF999999, ((TextView) first.findViewById(R.id.tv_params_title)).getCurrentTextColor());
        assertEquals(0xFFFF0000, ((TextView) row(params, 5).findViewById(R.id.tv_params_title)).getCurrentTextColor());
        dialog.findViewById(R.id.tv_btn_complete).performClick();
        assertFalse(dialog.isShowing());

        header.findViewById(R.id.rl_notes).performClick();
        WebView notes = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_notes);
        // The notes dialog loads a page from the server's html path in its WebView.
        assertEquals(AppTestSupport.server().baseUrl() + "html/auction.html", shadowOf(notes).getLastLoadedUrl());

        // For pid 10006 the parameters dialog lists three images instead of text, and the
        // procedures dialog lists four. Tapping one opens the browser at that index with the whole
        // set.
        DetailsActivity details = open(10006, "1");
        header = row(list(details), 0);
        header.findViewById(R.id.rl_params).performClick();
        RecyclerView images = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_params);
        AppTestSupport.idleUntil(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 3);
        row(images, 1).performClick();
        assertBrowses(details, 1, "p10006-param1", "p10006-param2", "p10006-param3");

        header.findViewById(R.id.rl_procedures).performClick();
        RecyclerView procedures = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_show_image);
        AppTestSupport.idleUntil(() -> procedures.getAdapter().getItemCount() == 4);
        row(procedures, 2).performClick();
        assertBrowses(details, 2, "p10006-s1", "p10006-s2", "p10006-s3", "p10006-s4");
    }

    private static void assertBrowses(DetailsActivity details, int position, String... names) {
        // Reads the activity started by the last tap. It checks the tapped index and the image
        // names, with each URL reduced to its bare name.
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(position, next.getIntExtra("clickedPosition", -1));
        List<String> shown = new ArrayList<>();
        for (String url : next.getStringArrayListExtra("imageList")) {
            // The alternation removes everything through "/img/" and a trailing ".png", so
            // ".../img/p10006-s2.png" becomes "p10006-s2".
            shown.add(url.replaceAll(".*/img/|\\.png$", ""));
        }
        assertEquals(Arrays.asList(names), shown);
    }

    @Test
    public void browserPagesWithAnIndicatorAndATapClosesIt() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            images.add(AppTestSupport.server().baseUrl() + "img/b" + i + ".png");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseImageActivity.class)
                .putStringArrayListExtra("imageList", images).putExtra("clickedPosition", 1);
        BrowseImageActivity browser = Robolectric.buildActivity(BrowseImageActivity.class, intent).setup().get();
        TextView indicator = (TextView) browser.findViewById(R.id.tv_bottom_indicator);
        ViewPager pager = (ViewPager) browser.findViewById(R.id.bv_browse_image);
        // The indicator is 1-based, so clickedPosition 1 of 3 shows "2/3". Paging past the last
        // image wraps the indicator to "1/3".
        assertEquals("2/3", indicator.getText().toString());
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("3/3", indicator.getText().toString());
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("1/3", indicator.getText().toString());

        // Pending main-thread work runs before the tap, and a tap on a page then finishes the
        // browser.
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(0).performClick();
        assertTrue(browser.isFinishing());
    }
}
