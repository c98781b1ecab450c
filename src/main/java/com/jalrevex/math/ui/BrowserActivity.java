/*
 * Shows a web page in a WebView and lets the page's script call back into the activity. The URL,
 * back-button text and title visibility come from intent extras. The activity registers itself as
 * the "JYTouch" JavaScript bridge. Each bridge method first checks the host of currentUrl against
 * the app's site and does nothing (or returns null) for other pages. The header text acts as a
 * back button, and the share button opens a share dialog filled from the intent's URL and back
 * text. Pressing back walks the WebView history before leaving the screen.
 */
package com.jalrevex.math.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.module.ShareInfo;
import com.jalrevex.math.util.ShareHelper;
import com.jalrevex.math.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class BrowserActivity extends SwipableActivity implements View.OnClickListener {

    TextView headerTitle;
    TextView headerText;
    View shareButton;
    ProgressBar progressBar;

    private WebView webView;

    private String url;
    String backText;
    volatile String currentUrl;

    private ShareDialog shareDialog;
    private ShareInfo shareContent;

    private UMSocialService socialService;
    private final SnsPostListener snsPostListener = new SharePostListener(this);

    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
                url = "http://" + url;
            }
            currentUrl = url;
            webView.loadUrl(url);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheats);
        super.setupTitleBar();
        webView = (WebView) findView(R.id.wv_browser);
        headerTitle = (TextView) findView(R.id.header_title);
        headerText = (TextView) findView(R.id.header_text);
        headerText.setOnClickListener(this);

        shareButton = findView(R.id.btn_share);
        shareButton.setOnClickListener(this);

        progressBar = (ProgressBar) findView(R.id.pb_loading);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String ua = webView.getSettings().getUserAgentString();
        // Appends " JYBrowser/<versionCode>/<versionName>" to the WebView's default user agent so
        // the server can recognise the app.
        ua = ua + " JYBrowser/" + JalrevexApplication.getInstance().getVersionCode() + "/" +
                JalrevexApplication.getInstance().getVersionName();
        webView.getSettings().setUserAgentString(ua);
        // Exposes every @JavascriptInterface method below to page script as window.JYTouch; each
        // one gates itself with isAppPage.
        webView.addJavascriptInterface(this, "JYTouch");
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebViewClient(new BrowserWebViewClient(this));

        Intent intent = getIntent();
        // The title is shown unless the caller passes show_title=false.
        if (!intent.getBooleanExtra("show_title", true)) {
            headerTitle.setVisibility(View.GONE);
        }
        backText = intent.getStringExtra("back_text");
        if(!TextUtils.isEmpty(backText)) {
            headerText.setText(backText);
        }
        url = intent.getStringExtra("url");
        // Must run after backText and url are read, because the share content copies both into its
        // title and link.
        prepareShareContent();
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // An intent with not_show_share=true hides the share button each time the screen resumes.
        if (intent.getBooleanExtra("not_show_share", false)) {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history. When there is none, a screen opened from a
        // notification goes to MainActivity instead of closing to nothing.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if(getIntent().getBooleanExtra("from_notification", false)) {
            finishOrReturnToMain();
        } else {
            super.onBackPressed();
        }
    }

    private void finishOrReturnToMain() {
        if(getIntent().getBooleanExtra("from_notification", false)) {
            // The extra is read again here, so this method only starts MainActivity for
            // notification launches; otherwise it just finishes.
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void prepareShareContent() {
        shareContent = new ShareInfo();
        shareContent.setTitle(backText);
        shareContent.setContent(getString(R.string.share_app_default_content));
        shareContent.setImageUrl(getString(R.string.share_app_default_img_url));
        shareContent.setUrl(url);
        shareContent.setAppName(getString(R.string.share_app_name));
    }

    private void showShareDialog() {
        MobclickAgent.onEvent(this, "common_click", "\u8be6\u60c5\u9875-\u9898\u76ee\u5206\u4eab");
        // The dialog is built once and reused, keeping the same post listener for every share.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setPostListener(snsPostListener);
        }
        // set each time: the page's own share sets other content on the one social service
        shareDialog.setShareContent(shareContent);
        shareDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_share:
                showShareDialog();
                break;
            case R.id.header_text:
                onBackPressed();
                break;
        }
    }

    /** The page shown is the app's own site's: only its script may use the JYTouch bridge. */
    private boolean isAppPage() {
        // Reads the volatile field once, so the null check and the host parse see the same value.
        String page = currentUrl;
        return page != null && "www.app-server.example".equalsIgnoreCase(Uri.parse(page).getHost());
    }

    @JavascriptInterface
    public void showTitle(final boolean status) {
        if (!isAppPage()) {
            return;
        }
        TaskExecutor.execute(new ShowTitleRunnable(this, status));
    }

    @JavascriptInterface
    public void setBackText(final String backText) {
        if (!isAppPage()) {
            return;
        }
        TaskExecutor.execute(new BackTextRunnable(this, backText));
    }

    @JavascriptInterface
    public void openShare() {
        // Works only after a four-argument openShare has created socialService on an app page;
        // before that, the call does nothing.
        if(socialService != null && isAppPage()) {
            socialService.openShare(BrowserActivity.this, false);
        }
    }

    @JavascriptInterface
    public void openShare(String title, String content, String imgUrl) {
        // Shares with no explicit link (url null).
        openShare(title, content, imgUrl, null);
    }

    @JavascriptInterface
    public void openShare(String title, String content, String imgUrl, String url) {
        if (!isAppPage()) {
            return;
        }
        // Keeps the configured service so a later no-argument openShare can reopen the same share.
        socialService = ShareHelper.setupShare(this, "活动分享", title, content, url, imgUrl);
        socialService.openShare(this, false);
    }

    @JavascriptInterface
    public void close() {
        if (!isAppPage()) {
            return;
        }
        closeActivity();
    }

    @JavascriptInterface
    public String getDeviceId_2() {
        // Pages outside the app's host get null instead of the device identifier.
        return !isAppPage() ? null : JalrevexApplication.getInstance().getDeviceIdentifier();
    }
}
