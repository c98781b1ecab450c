/*
 * Tests typed search in InputActivity with TestSupport's local server running for the answer
 * pages. open() builds the screen with the intent the main screen's input button sends, and key()
 * finds keypad buttons by label. The keypad test types a query, searches and follows the intent
 * through ResultActivity to the list page it loads; the text-tab test goes through
 * compositionSearch(), which also checks that a blank query starts nothing, then parses the list's
 * links and opens the first in DetailActivity.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.TestSupport;
import com.jalrevex.math.content.HistoryTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Typed search: the math keypad and the text tab lead to the answer list of the typed query.
 */
@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

    /** The input screen as the main screen's input button opens it. */
    static InputActivity open() {
        return Robolectric.buildActivity(InputActivity.class, new Intent(JalrevexApplication.getInstance(),
                InputActivity.class).setAction(Intent.ACTION_SEND).putExtra("isShowMathKeypad", true)).setup().get();
    }

    /**
     * Depth-first, pre-order search for the first Button whose text equals label exactly; returns
     * null if none, and callers click the result directly.
     */
    static Button key(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void keypadQueryOpensItsAnswerList() throws Exception {
        TestSupport.startServer();
        InputActivity input = open();
        View keypad = input.findViewById(R.id.mathkeyboardview);
        assertTrue(keypad.isShown());
        // The keys type 2x+3=8, the key after 8 removes that last character and 7 follows, leaving
        // 2x+3=7.
        for (String k : new String[]{"2", "x", "+", "3", "=", "8", "删除", "7"}) {
            key(keypad, k).performClick();
        }
        assertEquals("2x+3=7", ((EditText) input.findViewById(R.id.search)).getText().toString());
        key(keypad, "搜索").performClick();

        Intent next = TestSupport.nextStarted(input);
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2x+3=7", next.getStringExtra("search_key"));
        // The keypad query goes to subject 0 and the input screen finishes; the text tab uses 99.
        assertEquals(0, next.getIntExtra("subjectID", -1));
        assertTrue(input.isFinishing());
        // The history row is waited for, not read at once, until its search_type is 1.
        TestSupport.idleUntil(() -> historySearchType("2x+3=7") == 1);

        ResultActivity answer = TestSupport.launch(next);
        String url = shadowOf((WebView) answer.findViewById(R.id.web)).getLastLoadedUrl();
        // The sid=0 in the address matches the subjectID the intent carried.
        assertTrue(url, url.startsWith("http://www.app-server.example/list?") && url.contains("&sid=0&"));
        // the list page behind that address holds the question asked
        String page = DetailActivityTest.fetch(url);
        assertTrue(page, page.contains("解方程：2x+3=7"));
    }

    @Test
    public void textTabListsTheCompositionsHoldingTheWordAndOpensTheirArticles() throws Exception {
        TestSupport.startServer();
        // A word that no composition holds gets a list page with the empty-result text.
        assertTrue(compositionList("春眠不觉晓").contains("没有找到相关题目"));

        // the title that holds the word comes first
        ResultActivity answer = TestSupport.launch(compositionSearch("梦想"));
        WebView web = (WebView) answer.findViewById(R.id.web);
        String page = DetailActivityTest.fetch(shadowOf(web).getLastLoadedUrl());
        // Captures each anchor's href and its text up to the next '<'; exactly two links are
        // expected, in this order.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">([^<]+)<").matcher(page);
        assertTrue(link.find() && link.group(2).equals("以梦想为话题"));
        // The href comes from HTML source, so &amp; is turned back into & before the address is
        // handed to the WebView client.
        String first = link.group(1).replace("&amp;", "&");
        assertTrue(link.find() && link.group(2).equals("给十年后的自己的一封书信"));
        assertFalse(link.find());

        // With an anchor hit test result, shouldOverrideUrlLoading returning true means the client
        // took the link itself, and the next started activity is the article screen.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, first));
        DetailActivity article = TestSupport.launch(shadowOf(answer).getNextStartedActivity());
        final ShadowWebView articleWeb = shadowOf((WebView) article.findViewById(R.id.web));
        // The article arrives through loadDataWithBaseURL, so the test waits until that call has
        // been made.
        TestSupport.idleUntil(() -> articleWeb.getLastLoadDataWithBaseURL() != null);
        assertTrue(articleWeb.getLastLoadDataWithBaseURL().data.contains("梦想是远方的灯"));
    }

    /** The answer list that a search on the text tab shows. */
    private static String compositionList(String word) throws Exception {
        ResultActivity answer = TestSupport.launch(compositionSearch(word));
        return DetailActivityTest.fetch(shadowOf((WebView) answer.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /** Searches the word on the text tab: the answer list's intent. */
    private static Intent compositionSearch(String word) {
        InputActivity input = open();
        EditText field = (EditText) input.findViewById(R.id.search);
        // the text tab hides the keypad and searches the compositions' subject
        input.findViewById(R.id.rl_tab_search_artical).performClick();
        assertFalse(input.findViewById(R.id.mathkeyboardview).isShown());
        // A query of only spaces on this tab starts no activity; only the real word below yields
        // the intent.
        field.setText("   ");
        input.findViewById(R.id.btn_search).performClick();
        assertNull(shadowOf(input).getNextStartedActivity());

        field.setText(word);
        input.findViewById(R.id.btn_search).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(99, next.getIntExtra("subjectID", -1));
        assertEquals(word, next.getStringExtra("search_key"));
        return next;
    }

    /** The search type of the history row for the keyword, or -1. */
    static int historySearchType(String keyword) {
        // Reads only the first matching row; the cursor is closed before returning in both cases.
        Cursor c = JalrevexApplication.getInstance().getContentResolver().query(HistoryTable.CONTENT_URI, null,
                "keyword=?", new String[]{keyword}, null);
        int type = c.moveToFirst() ? c.getInt(c.getColumnIndex("search_type")) : -1;
        c.close();
        return type;
    }
}
