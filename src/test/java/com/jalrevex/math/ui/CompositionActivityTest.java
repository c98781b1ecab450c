/*
 * Drives the composition search screens against the test server that setUp starts before each
 * test. The search helper goes from the home screen through the search screen's Enter key to the
 * result activity, and stores that activity and its list in fields that the other helpers read.
 * Paging and filtering are checked through the adapter's row count and the request lines the
 * server logged. Opening a result is checked through the started intent's extras. Two tests start
 * from the home screen directly: one through a hot topic and one through a failed topic page
 * fetch.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.TestSupport;
import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.module.Composition;
import com.jalrevex.math.widget.ContentView;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.IndicatorView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

/**
 * Composition search: from the composition home's search field a keyword search opens the result
 * list, which pages in on scroll, narrows with the grade, subject and word-count filters and opens
 * a result.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositionActivityTest {

    /**
     * Result screen and its list, set by search or by the hot topic test; waitForCount, pick and
     * loading read them, so one of those must run first.
     */
    private CompositionActivity results;
    private ListView list;

    @Before
    public void setUp() {
        // Starts the server before every test so each request the screens make is answered and
        // logged; logged and the last test read that log.
        TestSupport.startServer();
    }

    /** The keyboard searches that the daily report counted. */
    private static int keyboardSearches() throws Exception {
        // Writes the daily report's storage record into a fresh object and reads its
        // keyboard_search counter, which is 0 when the key is absent; callers compare the value
        // before and after one key press.
        JSONObject report = new JSONObject();
        DailyReportManager.getInstance().getStorageRecord().writeTo(report);
        return report.getJSONObject("storage").optInt("keyboard_search");
    }

    /** Searches the keyword the way the user does: home's search field, then the search screen. */
    private void search(String keyword) throws Exception {
        // Launching the home activity, clicking its search view's inner search field and launching
        // the intent that starts gives the search screen the user would see.
        CompositionSearchActivity home = TestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), CompositionSearchActivity.class));
        home.findViewById(R.id.search_view).findViewById(R.id.search).performClick();
        SearchActivity search = TestSupport.launch(shadowOf(home).getNextStartedActivity());
        HeaderSearchView header = (HeaderSearchView) search.findViewById(R.id.header_search_view);
        ((EditText) header.findViewById(R.id.search)).setText(keyword);
        // the keyboard's Enter, pressed and released, searches once
        int before = keyboardSearches();
        View field = header.findViewById(R.id.search);
        // Both the down and the up event are sent, and the assertion below checks that the pair
        // adds exactly one to the counter, not two.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(before + 1, keyboardSearches());
        // The result screen is whatever the search screen started next; its list with id content
        // holds the merged pages of results.
        results = TestSupport.launch(TestSupport.nextStarted(search));
        list = (ListView) results.findViewById(R.id.content);
    }

    /**
     * True while the content container shows its loading state; a row count is only trusted once
     * this is false.
     */
    private boolean loading() {
        return ((ContentView) results.findViewById(R.id.content_container)).isLoading();
    }

    private void waitForCount(final int count) throws Exception {
        // Polls until the adapter exists, holds exactly count rows and no load is running, so a
        // check never sees a page half merged.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && !loading());
    }

    /** Opens the filter and picks its entry, then waits for the new first page. */
    private void pick(int filterId, int entry, int expected) throws Exception {
        // Clicking a filter indicator opens the shared filter_list, where entry is a position and
        // 0 is the no-limit entry; the item click starts a new first page, whose size must equal
        // expected.
        results.findViewById(filterId).performClick();
        ListView filters = (ListView) results.findViewById(R.id.filter_list);
        filters.performItemClick(null, entry, entry);
        waitForCount(expected);
    }

    /**
     * Scans every logged request for one that hit the filter API and contains part, so a test can
     * check which query parameters a search sent.
     */
    private static boolean logged(String part) {
        for (String line : StandInServer.log()) {
            if (line.contains("api/search/filter") && line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void keywordSearchPagesFiltersAndOpens() throws Exception {
        search("我");
        // A first page holds ten results.
        assertEquals(10, list.getAdapter().getCount());

        // Selecting the tenth row, the last one shown, makes the list ask for page 2; its two rows
        // bring the count to 12, and the request carries pi=2.
        list.setSelection(9);
        waitForCount(12);
        assertTrue(logged("pi=2"));

        pick(R.id.filter_words, 2, 3);   // 300-500字
        pick(R.id.filter_grade, 1, 2);   // 小学
        pick(R.id.filter_subject, 4, 1); // 话题作文
        // The last request carries all three choices at once, so a later pick keeps the earlier
        // filters rather than replacing them.
        assertTrue(logged("gr=4&gd=1&wcl=300&wch=500"));
        Composition only = (Composition) list.getAdapter().getItem(0);
        assertEquals("友谊的小船", only.title);

        // Tapping the one remaining row starts the detail screen with that row's title and a
        // source address ending in its article id.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("友谊的小船", detail.getStringExtra("title"));
        assertTrue(detail.getStringExtra("srcUrl").endsWith("article?id=c15"));
    }

    @Test
    public void hotTopicPresetsItsSubjectAndNoLimitDropsIt() throws Exception {
        CompositionSearchActivity home = TestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), CompositionSearchActivity.class));
        home.findViewById(R.id.hot3).performClick(); // 记叙文
        // The topic click starts the result screen directly, without going through the search
        // screen.
        results = TestSupport.launch(shadowOf(home).getNextStartedActivity());
        list = (ListView) results.findViewById(R.id.content);
        // Waits only for a non-empty list, since the count that the preset subject yields is not
        // fixed here.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // the random default keyword is searched but not shown
        assertEquals("", ((EditText) results.findViewById(R.id.search)).getText().toString());
        assertEquals("记叙文", ((IndicatorView) results.findViewById(R.id.filter_subject)).getText());
        // Each row's subject field must be 3, which shows the preset subject reached the query.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals("3", ((Composition) list.getAdapter().getItem(i)).subject);
        }
        // Kept to compare with the count once the subject filter is dropped.
        int withSubject = list.getAdapter().getCount();

        results.findViewById(R.id.filter_subject).performClick();
        ((ListView) results.findViewById(R.id.filter_list)).performItemClick(null, 0, 0); // 不限
        // Waits for the filter list to close and the reload to end, since there is no fixed count
        // to wait for.
        TestSupport.idleUntil(() -> !results.findViewById(R.id.filter_list).isShown() && !loading());
        assertEquals(results.getString(R.string.filter_subject),
                ((IndicatorView) results.findViewById(R.id.filter_subject)).getText());
        // With the subject dropped the result may only grow, so the count is at least the earlier
        // one.
        assertTrue(list.getAdapter().getCount() >= withSubject);
        List<String> log = StandInServer.log();
        String last = log.get(log.size() - 1);
        // The newest logged request must be a filter search with no gr parameter; the line itself
        // serves as the failure message.
        assertTrue(last, last.contains("api/search/filter") && !last.contains("&gr="));
    }

    @Test
    public void lastPageStopsPagingAndNoMatchShowsEmpty() throws Exception {
        search("我");
        list.setSelection(9);
        waitForCount(12);
        // Page 2 brought only two rows, so selecting row 11, the last of the 12, must not lead to
        // a request for page 3 of the keyword.
        list.setSelection(11);
        TestSupport.idleUntil(() -> list.getLastVisiblePosition() == 11);
        assertFalse(logged("q=%E6%88%91&pi=3"));

        pick(R.id.filter_grade, 3, 3);  // 高中: c10, c11, c14
        // Adding the under-300 word filter leaves none of those three results, so the test waits
        // for the request carrying both the grade and the word limits instead of a count.
        results.findViewById(R.id.filter_words).performClick();
        ((ListView) results.findViewById(R.id.filter_list)).performItemClick(null, 1, 1); // 300字以下
        TestSupport.idleUntil(() -> logged("gd=3&wcl=0&wch=300") && !loading());
        // With no match the list is hidden and the container shows its empty text instead.
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(TestSupport.texts(results.findViewById(R.id.content_container))
                .contains(results.getString(R.string.content_empty)));
    }

    /** A topic page that fails to load offers a retry, which fetches and shows it. */
    @Test
    public void failedTopicPageOffersARetry() throws Exception {
        CompositionSearchActivity home = TestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), CompositionSearchActivity.class));
        final WebView page = (WebView) home.findViewById(R.id.webview);
        // The home screen loads its topic page into the web view on launch; that first load is
        // kept so the retry's load can be told apart by identity.
        TestSupport.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        final Object first = shadowOf(page).getLastLoadDataWithBaseURL();
        home.onErrorResponse(null); // as Volley reports a failed fetch
        ContentView content = (ContentView) home.findViewById(R.id.content_container);
        // The last visible child of the container is taken as the state view being shown, which
        // must be the error text.
        View error = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                error = content.getChildAt(i);
            }
        }
        assertEquals(home.getString(R.string.content_error), ((TextView) error).getText().toString());
        // While the error shows, the web view is hidden.
        assertEquals(View.GONE, page.getVisibility());

        // Tapping the error puts the container back into loading and fetches again; the new load
        // must be a different object from the first.
        error.performClick();
        assertTrue(content.isLoading());
        TestSupport.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != first);
        // The fetched page is loaded as data with the topic address as its base URL.
        assertEquals("https://www.zuoyetong.com.cn/client/topic", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        // fetched over TLS, as the page goes into a web view wired to the screen
        assertTrue(StandInServer.log().contains("GET https://www.zuoyetong.com.cn/client/topic"));
    }
}
