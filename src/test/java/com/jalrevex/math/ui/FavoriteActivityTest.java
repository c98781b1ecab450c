package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.jalrevex.math.content.FavoriteManager;
import com.jalrevex.math.module.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Favourites by subject: favourite.html is driven through the JYTouch bridge; the tests call the
 * bridge as the page's script does (Robolectric's WebView runs no script).
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * Each call stores one favourite whose entry id ends in "id=<id>", so nextEntries can read the
     * id back from the page. The time is taken now, so a later call counts as newer.
     */
    static void favourite(String id, String code, int subjectId) {
        Favorite f = new Favorite();
        f.entryId = "http://www.question-bank.example/detail?id=" + id;
        f.question = "question " + id;
        f.subjectCode = code;
        f.subjectId = subjectId;
        f.timeMillis = System.currentTimeMillis();
        FavoriteManager.getInstance().add(f);
    }

    /** The page finishes loading, the app hands it the next entries; their ids in order. */
    static String nextEntries(final WebView web, boolean pageFinished) throws Exception {
        final ShadowWebView shadow = shadowOf(web);
        final String before = shadow.getLastLoadedUrl();
        if (pageFinished) {
            // Only a fresh page load needs onPageFinished. Later pages come from loadNextFavorite
            // with no new load.
            shadow.getWebViewClient().onPageFinished(web, before);
        }
        // The != compares identity, so the wait ends only when a callback URL is loaded after the
        // one seen before the call.
        TestSupport.idleUntil(() -> shadow.getLastLoadedUrl().startsWith("javascript:callback(")
                && shadow.getLastLoadedUrl() != before);
        FavoriteFragment bridge = (FavoriteFragment) shadow.getJavascriptInterface("JYTouch");
        StringBuilder ids = new StringBuilder();
        // Takes the word characters after "id=" in each data-id: data-id="...detail?id=m11" gives
        // "m11".
        Matcher m = Pattern.compile("data-id=\"[^\"]*id=(\\w+)\"").matcher(bridge.getHtmlData());
        while (m.find()) {
            ids.append(m.group(1)).append(' ');
        }
        // Acknowledges the hand-off as the page's callback script would after showing the entries.
        bridge.jsCallback();
        return ids.toString().trim();
    }

    @Test
    public void favouritesBySubjectPageInAndOpen() throws Exception {
        for (int i = 1; i <= 11; i++) {
            favourite("m" + i, "math", 1);
        }
        favourite("p1", "phy", 2);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(JalrevexApplication.getInstance(), FavoriteActivity.class)).setup().get();
        WebView all = (WebView) activity.findViewById(R.id.favorite_webview);
        assertEquals("file:///android_asset/favorite.html", shadowOf(all).getLastLoadedUrl());
        // newest first, ten a page; scrolling to the end asks for the next page
        assertEquals("p1 m11 m10 m9 m8 m7 m6 m5 m4 m3", nextEntries(all, true));
        FavoriteFragment bridge = (FavoriteFragment) shadowOf(all).getJavascriptInterface("JYTouch");
        bridge.loadNextFavorite();
        assertEquals("m2 m1", nextEntries(all, false));
        assertTrue(all.isShown());

        // the subject menu shows one subject's favourites only
        activity.findViewById(R.id.tv_subject_container).performClick();
        FavoriteFragment fragment = (FavoriteFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FavoriteFragment");
        ListView menu = (ListView) fragment.subjectPopup.getContentView().findViewById(R.id.lv_subject);
        // Position 2 of the subject menu is expected to be the subject shown as 物理, the one with
        // subjectId 2.
        menu.performItemClick(null, 2, 2);
        assertFalse(fragment.subjectPopup.isShowing());
        assertEquals("物理", fragment.subjectText.getText().toString());
        WebView phy = (WebView) activity.findViewById(R.id.phy_webview);
        assertEquals("p1", nextEntries(phy, true));
        assertFalse(all.isShown());
        assertTrue(phy.isShown());

        // a favourite added on a detail page goes to the top of the list
        favourite("p2", "phy", 2);
        // A new favourite reaches the pages already loaded as an addFavor call, with no reload.
        // Both the all-subjects and the subject WebView get it.
        TestSupport.idleUntil(() -> shadowOf(all).getLastLoadedUrl().startsWith("javascript:addFavor(\"http://www.question-bank.example/detail?id=p2\""));
        assertTrue(shadowOf(phy).getLastLoadedUrl().startsWith("javascript:addFavor("));

        // tapping an entry opens its detail with the stored question
        bridge.showDetail(2, "http://www.question-bank.example/detail?id=p1");
        Intent detail = TestSupport.nextStarted(activity);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://www.question-bank.example/detail?id=p1", detail.getStringExtra("srcUrl"));
        assertEquals(2, detail.getIntExtra("subjectID", -1));
        assertEquals("question p1", detail.getStringExtra("content"));
    }

    /** The question's picture, png or jpg, is fetched from the question bank. */
    @Test
    public void questionPictureGetsTheBanksAddress() {
        Favorite f = new Favorite();
        f.question = "题<img src=\"/redirect/quiz/a.jpg\">";
        // A src starting with "/" is given the question bank's host.
        FavoriteFragment.fixImageUrls(f);
        assertEquals("题<img src=\"http://www.question-bank.example/redirect/quiz/a.jpg\">", f.question);
    }
}
