/*
 * Drives BrowserActivity, which is opened either from SettingsActivity's cheats button or from
 * intents with extras, and loads a URL into wv_browser. The tests call the WebViewClient and
 * WebChromeClient callbacks themselves to check the progress bar, the header title and back text,
 * back navigation, the four-target share board, and the page's own share through openShare. Posted
 * shares are read with SettingsActivityTest.lastPost, and dialogs and toasts through Robolectric
 * shadows. The second test also covers a launch from a notification, which returns to
 * MainActivity, and close(), which finishes only after a page start on the first page's host.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.TestSupport;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The in-app browser: loads its page, shows the title, walks back and shares. Robolectric's WebView
 * fetches nothing, so the page's own calls (load callbacks, title, the JYTouch bridge) are made
 * here as the engine would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void capturePageLoadsWithTitleBackAndShare() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click only records an intent. TestSupport.launch builds and resumes the
        // BrowserActivity that the intent names.
        settings.findViewById(R.id.btn_search_cheats).performClick();
        BrowserActivity browser = TestSupport.launch(shadowOf(settings).getNextStartedActivity());
        WebView web = (WebView) browser.findViewById(R.id.wv_browser);
        // The loaded URL keeps its trailing "?". The title stays hidden until showTitle is called.
        assertEquals("http://www.app-server.example/html/app-capture-help.html?", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, browser.headerTitle.getVisibility());

        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // A progress of 60 must be copied to the progress bar, and onPageFinished must then hide
        // the bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, browser.progressBar.getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, browser.progressBar.getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "拍题秘籍");
        // These are called directly, as the page's bridge would call them. The idle runs any UI
        // work they post before the asserts.
        browser.showTitle(true);
        browser.setBackText("设置");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, browser.headerTitle.getVisibility());
        assertEquals("拍题秘籍", browser.headerTitle.getText().toString());
        assertEquals("设置", browser.headerText.getText().toString());

        // back walks the page's history first
        shadowOf(web).setCanGoBack(true);
        // While the WebView can go back, the header's back text calls goBack once and does not
        // finish the activity.
        browser.headerText.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        browser.shareButton.performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) board.findViewById(R.id.gv_share);
        // The board lists four targets. Clicking position 2 (id 2) must post to WEIXIN with
        // content that holds the page's URL, dismiss the board and toast share_success.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(board.isShowing());
        assertEquals(browser.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        SocializeEntity post = SettingsActivityTest.lastPost();
        assertEquals(SHARE_MEDIA.WEIXIN, post.platform);
        assertTrue(post.content.contains("app-capture-help.html"));

        // With no history left, the same click finishes the activity.
        shadowOf(web).setCanGoBack(false);
        browser.headerText.performClick();
        assertTrue(browser.isFinishing());
    }

    /** Shares through the header's share button to QQ: the content posted. */
    private static String headerShare(BrowserActivity browser) {
        browser.shareButton.performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the content is returned, so callers check what was shared and not the platform.
        return SettingsActivityTest.lastPost().content;
    }

    @Test
    public void notificationPageReturnsToMainAndPageCanClose() throws Exception {
        // The URL has no scheme, from_notification is set, not_show_share hides the share button,
        // and back_text sets the header's back text.
        BrowserActivity browser = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", "www.app-server.example/html/share.html").putExtra("from_notification", true)
                .putExtra("not_show_share", true).putExtra("back_text", "返回"));
        WebView web = (WebView) browser.findViewById(R.id.wv_browser);
        assertEquals("http://www.app-server.example/html/share.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, browser.shareButton.getVisibility());
        // The title is shown from the start here, unlike in the launch from settings.
        assertEquals(View.VISIBLE, browser.headerTitle.getVisibility());
        assertEquals("返回", browser.headerText.getText().toString());
        // Pressing back on a page opened from a notification starts MainActivity and finishes the
        // browser.
        browser.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(browser.isFinishing());

        BrowserActivity page = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", "http://www.app-server.example/html/share.html"));
        assertTrue(headerShare(page).contains("http://www.app-server.example/html/share.html"));
        // the page's own share, through JYTouch
        page.openShare("期末活动", "快来参加", null, "http://www.app-server.example/html/share.html");
        // openShare shows a list dialog. Item 0 maps to SHARE_MEDIA.values()[0], and the content
        // starts with the title, a newline and the text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        SocializeEntity post = SettingsActivityTest.lastPost();
        assertEquals(SHARE_MEDIA.values()[0], post.platform);
        assertTrue(post.content.startsWith("期末活动\n快来参加"));
        // the header's share still shares the browser's page
        String shared = headerShare(page);
        // The header's share after openShare must carry the browser's URL and none of openShare's
        // text, so the page's share leaves no state behind.
        assertTrue(shared, shared.contains("http://www.app-server.example/html/share.html") && !shared.contains("快来参加"));
        // a page of another site that the user reaches gets no bridge
        WebView pageView = (WebView) page.findViewById(R.id.wv_browser);
        // After a page start on another site, getDeviceId_2 gives null, and close() leaves the
        // activity open.
        shadowOf(pageView).getWebViewClient().onPageStarted(pageView, "http://www.leleketang.com/ad.html", null);
        assertNull(page.getDeviceId_2());
        page.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        // After a page start back on the first page's host, close() finishes the activity.
        shadowOf(pageView).getWebViewClient().onPageStarted(pageView, "http://www.app-server.example/html/share.html", null);
        page.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
