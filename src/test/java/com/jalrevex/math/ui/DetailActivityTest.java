/*
 * Checks the answer detail screen against the test server, which each test starts itself since the
 * class has no setup method. It covers opening the detail from a link on a result page and loading
 * the question page into the detail's web view with the source address as base. It also covers
 * favouriting and unfavouriting, listing favourites by subject, normalising the source address and
 * recovering from failed loads. fetch reads a served page directly so the test can pick the link a
 * user would tap. errorView finds the container's error text by matching its string.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.jalrevex.math.content.FavoriteManager;
import com.jalrevex.math.module.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * An answer's detail, opened from the answer list, and favouriting it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Opens the address and reads the whole stream as one UTF-8 token, since the \A delimiter
     * matches only at the start of input; an empty body makes next() throw.
     */
    static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return page;
    }

    /** The error message that the content container shows. */
    static View errorView(Activity activity) {
        // Walks the container's direct children and returns the first TextView whose text equals
        // the error string, or null if there is none; it does not check whether that view is
        // visible.
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.content_container);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString()
                    .equals(activity.getString(R.string.content_error))) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void tappedAnswerOpensItsDetailWhichIsFavourited() throws Exception {
        TestSupport.startServer();
        // The search intent carries the keyword and subject 0, and the result screen loads a list
        // page that the test then reads.
        Intent search = new Intent(JalrevexApplication.getInstance(), ResultActivity.class)
                .setAction(Intent.ACTION_SEND).putExtra("search_key", "长方形面积").putExtra("subjectID", 0);
        ResultActivity result = TestSupport.launch(search);
        WebView resultWeb = (WebView) result.findViewById(R.id.web);
        // the user taps the first answer of the list page the app loaded
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\"").matcher(fetch(shadowOf(resultWeb).getLastLoadedUrl()));
        assertTrue(link.find());
        // A hit-test result of anchor type makes the call look like a tapped link, and the raw
        // HTML's &amp; entities are turned back into & before the address is passed in.
        shadowOf(resultWeb).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        // True means the app took the link itself and started an activity, rather than letting the
        // web view load it.
        assertTrue(shadowOf(resultWeb).getWebViewClient().shouldOverrideUrlLoading(resultWeb,
                link.group(1).replace("&amp;", "&")));
        Intent open = shadowOf(result).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // The opened detail gets subject 1, although the search was sent with 0.
        assertEquals(1, open.getIntExtra("subjectID", -1));

        DetailActivity detail = TestSupport.launch(open);
        // The detail's source address, which is also the key under which its favourite is stored.
        String url = "http://www.question-bank.example/detail?id=q2";
        final ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.web));
        // The detail loads its page as data with a base URL rather than by address, so the test
        // waits for that load.
        TestSupport.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals(url, web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("一个长方形长 8 厘米"));
        assertEquals("题目详情", ((TextView) detail.findViewById(R.id.header_text)).getText().toString());
        TextView favourite = (TextView) detail.findViewById(R.id.btn_favorite);
        assertEquals("收藏", favourite.getText().toString());

        // The first tap stores the favourite and flips the button label; the stored record carries
        // subject code math, id 1 and the question taken from the loaded page.
        favourite.performClick();
        assertEquals("取消收藏", favourite.getText().toString());
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        Favorite stored = FavoriteManager.getInstance().getFavorite(url);
        assertEquals("math", stored.subjectCode);
        assertEquals(1, stored.subjectId);
        // the page's question with its image, which the favourites list shows
        assertEquals("一个长方形长 8 厘米、宽 5 厘米，求它的面积。<br><img alt=\"示例站\" src=\"/redirect/quiz/sample.png\">",
                stored.question);

        // A second tap removes the favourite again, so a lookup by the address returns null.
        favourite.performClick();
        assertEquals("收藏", favourite.getText().toString());
        assertNull(FavoriteManager.getInstance().getFavorite(url));
    }

    @Test
    public void favouritesMadeOnDetailPagesListTheirQuestionsUnderTheirSubjects() throws Exception {
        TestSupport.startServer();
        // Two questions of different subjects are favourited from their own detail pages, and the
        // favourites screen then lists each subject on its own.
        favouriteOnItsPage("q5", 3);
        favouriteOnItsPage("q6", 7);
        FavoriteActivity list = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(JalrevexApplication.getInstance(), FavoriteActivity.class)).setup().get();
        String chemistry = listed(list, FavoriteFragment.SUBJECT_CHEM_INDEX, R.id.chem_webview);
        assertTrue(chemistry, chemistry.contains("水的化学式是什么？") && chemistry.contains("H2O2"));
        String english = listed(list, FavoriteFragment.SUBJECT_ENG_INDEX, R.id.eng_webview);
        assertTrue(english, english.contains("She ___ to school every day.") && english.contains(">goes<"));
        // The English list must hold nothing of the chemistry question, and must not show the
        // English entry's address as visible text, only its question.
        assertFalse(english, english.contains("水") || english.contains("http://www.question-bank.example/detail?id=q6<"));
    }

    /** Opens a question's detail as a result row does, waits for its page and favourites it. */
    private static void favouriteOnItsPage(String id, int subjectId) throws Exception {
        // Builds the intent a result row sends: subject, order, an empty search key and the source
        // address.
        DetailActivity detail = TestSupport.launch(new Intent(JalrevexApplication.getInstance(), DetailActivity.class)
                .putExtra("subjectID", subjectId).putExtra("order", "1").putExtra("search_key", "")
                .putExtra("srcUrl", "http://www.question-bank.example/detail?id=" + id));
        final ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.web));
        // The button is pressed only after the page has loaded, because the stored question is
        // taken from that page.
        TestSupport.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        detail.findViewById(R.id.btn_favorite).performClick();
    }

    /** Picks the subject in the favourites' menu: the entries that its page gets. */
    private static String listed(FavoriteActivity activity, int subject, int webId) throws Exception {
        // Opening the subject container shows the fragment's popup menu, and the item at position
        // subject switches to that subject's web view.
        activity.findViewById(R.id.tv_subject_container).performClick();
        FavoriteFragment fragment = (FavoriteFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FavoriteFragment");
        ListView menu = (ListView) fragment.subjectPopup.getContentView().findViewById(R.id.lv_subject);
        menu.performItemClick(null, subject, subject);
        WebView web = (WebView) activity.findViewById(webId);
        final ShadowWebView shadow = shadowOf(web);
        // Robolectric runs no page script, so the page's finish is signalled by hand; the app
        // answers with a javascript:callback load, and getHtmlData returns the entries it handed
        // over.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        TestSupport.idleUntil(() -> shadow.getLastLoadedUrl().startsWith("javascript:callback("));
        return fragment.getHtmlData();
    }

    @Test
    public void sourceAddressAndFailedLoads() throws Exception {
        TestSupport.startServer();
        String question = "“春眠不觉晓”的下一句是什么？";
        // a link carrying the search keyword loses it, and an address without scheme gets http
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(JalrevexApplication.getInstance(), DetailActivity.class)
                        .putExtra("srcUrl", "www.question-bank.example/detail?id=gone&keyword=abc&x=1")
                        .putExtra("content", question)).setup().get();
        // From the given address the keyword and x parameters are gone, http is added in front and
        // n=1 ends the query.
        assertEquals("http://www.question-bank.example/detail?id=gone&n=1", detail.getSourceUrl());

        // a page that fails to load shows the favourite's stored question instead
        final ShadowWebView stored = shadowOf((WebView) detail.findViewById(R.id.web));
        TestSupport.idleUntil(() -> stored.getLastLoadDataWithBaseURL() != null);
        // The page at that address does not load, so the content extra is shown as the page data.
        assertEquals(question, stored.getLastLoadDataWithBaseURL().data);

        // with nothing stored the error shows, and tapping it loads the page again
        DetailActivity plain = Robolectric.buildActivity(DetailActivity.class,
                new Intent(JalrevexApplication.getInstance(), DetailActivity.class)
                        .putExtra("srcUrl", "http://www.question-bank.example/detail?id=gone")).setup().get();
        WebView web = (WebView) plain.findViewById(R.id.web);
        // Looked up by its text at once, then waited on until it is shown.
        final View error = errorView(plain);
        TestSupport.idleUntil(() -> error.isShown());
        assertFalse(web.isShown());
        // No data load has happened, so the web view holds no page.
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
        // Counts the requests for the address so far, so the retry is proven by exactly one more.
        final int asked = Collections.frequency(StandInServer.log(), "GET http://www.question-bank.example/detail?id=gone");
        error.performClick();
        // Tapping shows the web view again at once, before the new request arrives.
        assertTrue(web.isShown());
        TestSupport.idleUntil(() -> Collections.frequency(StandInServer.log(),
                "GET http://www.question-bank.example/detail?id=gone") == asked + 1);
    }
}
