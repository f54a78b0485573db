/*
 * Drives the two help-list screens under Robolectric. Each tapped row must start
 * ShowTextContentActivity with the expected "title" and "pageUrl" extras, and the page built from
 * the last of those intents must show the title and load the URL in its WebView. Both list tests
 * share assertItemsOpenTheirPages, which takes the started intents one click at a time, in order.
 * The other cases build ShowTextContentActivity from hand-made intents: one with an upper-case
 * HTTPS scheme and one of the local-text type.
 */
package com.zenlaria.android;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlaria.R;
import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.ui.activity.CommonProblemActivity;
import com.zenlaria.android.ui.activity.ReadingRulesActivity;
import com.zenlaria.android.ui.activity.ShowTextContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the common-problem and trading-rule lists open their titled pages in ShowTextContentActivity. */
@RunWith(RobolectricTestRunner.class)
public class TextPagesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer(); // before AppApi is first loaded, which fixes its base URL
    }

    private static String text(Activity activity, int id) {
        // Casts to TextView, so an id with no view fails with a NullPointerException on getText,
        // and an id of another view type fails with a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps every item, checks the page it asks for, and opens the last one as the user would. */
    private static void assertItemsOpenTheirPages(Activity list, int[] items, int[] titles, String[] urls) {
        // items, titles and urls are parallel arrays read at the same index, so they must be the
        // same length. The page checks below also need at least one item, because they read the
        // last title and URL.
        Intent page = null;
        for (int i = 0; i < items.length; i++) {
            list.findViewById(items[i]).performClick();
            // getNextStartedActivity removes the intent from the shadow's queue, so each click is
            // checked against its own intent. A click that starts nothing gives null, and the next
            // line then fails.
            page = shadowOf(list).getNextStartedActivity();
            assertEquals(ShowTextContentActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(list.getString(titles[i]), page.getStringExtra("title"));
            assertEquals(urls[i], page.getStringExtra("pageUrl"));
        }
        // Only the last intent is rendered: item4 with refundUrl for the common-problem list, and
        // item5 with disclaimerUrl for the trading rules.
        ShowTextContentActivity shown = Robolectric.buildActivity(ShowTextContentActivity.class, page).setup().get();
        assertEquals(list.getString(titles[titles.length - 1]), text(shown, R.id.tv_title));
        WebView web = (WebView) shown.findViewById(R.id.wv_show_text_content);
        // The shadow WebView records the URL of its most recent load, so this proves the page
        // handed pageUrl to the WebView unchanged.
        assertEquals(urls[urls.length - 1], shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void commonProblemItemsOpenTheirPagesOnline() {
        CommonProblemActivity list = Robolectric.buildActivity(CommonProblemActivity.class).setup().get();
        // The list's own title is checked against a literal rather than a string resource.
        assertEquals("常见问题", text(list, R.id.tv_title));
        assertItemsOpenTheirPages(list,
                new int[]{R.id.rl_common_problem_item1, R.id.rl_common_problem_item2,
                        R.id.rl_common_problem_item3, R.id.rl_common_problem_item4},
                new int[]{R.string.text_common_problem_item1, R.string.text_common_problem_item2,
                        R.string.text_common_problem_item3, R.string.text_common_problem_item4},
                new String[]{AppApi.processUrl, AppApi.assetsUrl, AppApi.rechargeUrl, AppApi.refundUrl});

        // a secure address, or a scheme in capitals, loads as well
        String secure = AppApi.processUrl.replaceFirst("^http:", "HTTPS:");
        Intent page = new Intent().putExtra("type", ShowTextContentActivity.TYPE_ONLINE_TXT)
                .putExtra("title", "流程").putExtra("pageUrl", secure);
        ShowTextContentActivity shown = Robolectric.buildActivity(ShowTextContentActivity.class, page).setup().get();
        // The expected value is the rewritten string itself, so the page must load the URL without
        // lower-casing the scheme or turning it back into http.
        assertEquals(secure, shadowOf((WebView) shown.findViewById(R.id.wv_show_text_content)).getLastLoadedUrl());
    }

    @Test
    public void tradingRuleItemsOpenTheirPagesOnline() {
        ReadingRulesActivity list = Robolectric.buildActivity(ReadingRulesActivity.class).setup().get();
        assertEquals("交易规则", text(list, R.id.tv_title));
        // Five rows are paired by index with five AppApi URL constants; the helper checks all five
        // intents but renders only the last.
        assertItemsOpenTheirPages(list,
                new int[]{R.id.rl_treading_rules_item1, R.id.rl_treading_rules_item2, R.id.rl_treading_rules_item3,
                        R.id.rl_treading_rules_item4, R.id.rl_treading_rules_item5},
                new int[]{R.string.text_reading_rules_item1, R.string.text_reading_rules_item2,
                        R.string.text_reading_rules_item3, R.string.text_reading_rules_item4,
                        R.string.text_reading_rules_item5},
                new String[]{AppApi.bzjSmUrl, AppApi.bzjBzUrl, AppApi.bzjDjdUrl, AppApi.otherUrl,
                        AppApi.disclaimerUrl});
    }

    @Test
    public void localTextPageShowsTheAssetTextWithoutAWebView() {
        // The local type takes fileName instead of pageUrl, and "missing.txt" names no packaged
        // asset.
        Intent local = new Intent().putExtra("type", ShowTextContentActivity.TYPE_LOCAL_TXT)
                .putExtra("title", "说明").putExtra("fileName", "missing.txt");
        ShowTextContentActivity shown = Robolectric.buildActivity(ShowTextContentActivity.class, local).setup().get();
        assertEquals("说明", text(shown, R.id.tv_title));
        // the build packages no assets, so the reader's own fallback text is what shows
        assertEquals("读取错误，请检查文件名", text(shown, R.id.tv_show_text_content));
        // Null means the local-text layout holds no view with the WebView's id at all;
        // findViewById would still find a view that is merely hidden.
        assertNull(shown.findViewById(R.id.wv_show_text_content));
    }
}
