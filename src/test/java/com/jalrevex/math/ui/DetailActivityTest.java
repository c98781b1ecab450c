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
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An answer's detail, opened from the answer list, and favouriting it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return page;
    }

    /** The error message that the content container shows. */
    static View errorView(Activity activity) {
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
        Intent search = new Intent(JalrevexApplication.getInstance(), ResultActivity.class)
                .setAction(Intent.ACTION_SEND).putExtra("search_key", "长方形面积").putExtra("subjectID", 0);
        ResultActivity result = TestSupport.launch(search);
        WebView resultWeb = (WebView) result.findViewById(R.id.web);
        // the user taps the first answer of the list page the app loaded
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\"").matcher(fetch(shadowOf(resultWeb).getLastLoadedUrl()));
        assertTrue(link.find());
        shadowOf(resultWeb).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        assertTrue(shadowOf(resultWeb).getWebViewClient().shouldOverrideUrlLoading(resultWeb,
                link.group(1).replace("&amp;", "&")));
        Intent open = shadowOf(result).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("subjectID", -1));

        DetailActivity detail = TestSupport.launch(open);
        String url = "http://www.question-bank.example/detail?id=q2";
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());
        assertTrue(fetch(url).contains("一个长方形长 8 厘米"));
        assertEquals("题目详情", ((TextView) detail.findViewById(R.id.header_text)).getText().toString());
        TextView favourite = (TextView) detail.findViewById(R.id.btn_favorite);
        assertEquals("收藏", favourite.getText().toString());

        favourite.performClick();
        assertEquals("取消收藏", favourite.getText().toString());
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        Favorite stored = FavoriteManager.getInstance().getFavorite(url);
        assertEquals("math", stored.subjectName);
        assertEquals(1, stored.subjectId);

        favourite.performClick();
        assertEquals("收藏", favourite.getText().toString());
        assertNull(FavoriteManager.getInstance().getFavorite(url));
    }

    @Test
    public void sourceAddressAndFailedLoads() throws Exception {
        String question = "“春眠不觉晓”的下一句是什么？";
        // a link carrying the search keyword loses it, and an address without scheme gets http
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(JalrevexApplication.getInstance(), DetailActivity.class)
                        .putExtra("srcUrl", "www.question-bank.example/detail?id=q7&keyword=abc&x=1")
                        .putExtra("content", question)).setup().get();
        assertEquals("http://www.question-bank.example/detail?id=q7&n=1", detail.getSourceUrl());

        // a page that fails to load shows the favourite's stored question instead
        WebView web = (WebView) detail.findViewById(R.id.web);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", detail.getSourceUrl());
        assertEquals(question, shadowOf(web).getLastLoadDataWithBaseURL().data);

        // with nothing stored the error shows, and tapping it loads the page again
        DetailActivity plain = Robolectric.buildActivity(DetailActivity.class,
                new Intent(JalrevexApplication.getInstance(), DetailActivity.class)
                        .putExtra("srcUrl", "http://www.question-bank.example/detail?id=q1")).setup().get();
        web = (WebView) plain.findViewById(R.id.web);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", plain.getSourceUrl());
        assertFalse(web.isShown());
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
        View error = errorView(plain);
        assertTrue(error.isShown());
        error.performClick();
        assertTrue(web.isShown());
        assertEquals(plain.getSourceUrl(), shadowOf(web).getLastLoadedUrl());
    }
}
