/*
 * Runs the entry screen for composition search: a topic web page fetched and cached through
 * Volley, six hot-subject buttons and a search box. onCreate wires the buttons and the web view
 * and calls loadTopicPage, whose response reaches onResponse and is rendered in the web view. An
 * empty body or a request error switches the content view to its error state, and tapping retry
 * reloads the page. Hot buttons open CompositionActivity preset to a subject and a random default
 * keyword, and tapping the search box opens SearchActivity.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.widget.ContentView;
import com.jalrevex.math.widget.ErrorRetryListener;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.JYWebChromeClient;
import com.jalrevex.math.widget.JYWebView;
import com.jalrevex.math.widget.SearchViewListener;
import com.umeng.analytics.MobclickAgent;
import com.zyt.common.log.LogUtils;

import java.util.Random;

public class CompositionSearchActivity extends SwipableActivity implements
        View.OnClickListener, com.android.volley.ResponseCallback, WebViewCallback,
        ErrorRetryListener, SearchViewListener
{

    public static final String TAG = LogUtils
            .makeTag("CompositionSearchActivity");
    ContentView contentView;
    private JYWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_composition_search);

        setupSwipe();
        findViewById(R.id.left_view).setOnClickListener(this);
        ((HeaderSearchView) findView(R.id.search_view)).setListener(this);

        findViewById(R.id.hot1).setOnClickListener(this);
        findViewById(R.id.hot2).setOnClickListener(this);
        findViewById(R.id.hot3).setOnClickListener(this);
        findViewById(R.id.hot4).setOnClickListener(this);
        findViewById(R.id.hot5).setOnClickListener(this);
        findViewById(R.id.hot6).setOnClickListener(this);
        contentView = (ContentView) findView(R.id.content_container);
        contentView.setContentListener(this);
        webView = (JYWebView) findView(R.id.webview);
        webView.setPageListener(CompositionSearchActivity.this) // 设置错误处理回调
                .enableLoadData(true) // 开启loadData
                .setPageClient(new CompositionWebViewClient(this)) // 设置Activity回调
                .setChromeClient(new JYWebChromeClient()); // 设置WebChromeClient

        // The first fetch starts here, and loadTopicPage shows the loading view while it runs.
        loadTopicPage();

    }

    /**
     * Queues the topic request with this activity as the response callback, then shows the loading
     * view; onCreate, onNewIntent and error retry all call it.
     */
    private void loadTopicPage()
    {
        // The topic page is cached and stays fresh for one day (DAY_IN_MILLIS, 86,400,000 ms).
        com.android.volley.Request request = ApiClient
                .getInstance()
                .fetchData(
                        "https://www.zuoyetong.com.cn/client/topic",
                        CompositionSearchActivity.this)
                .setCacheLifetime(DateUtils.DAY_IN_MILLIS)
                .setShouldCache(true);
        ApiClient.getInstance().getRequestQueue().add(request);
        contentView.showLoading();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for the reused activity before the page is reloaded.
        setIntent(intent);
        loadTopicPage();
    }

    @Override
    public void onLeftViewClick(TextView leftView, boolean editable)
    {
    }

    @Override
    public void onRightViewClick(TextView rightView, boolean editable)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Each hot button records its own daily-report counter and analytics label, then opens a
        // subject search using its button number, 1 to 6, as the subject index; left_view acts as
        // the back button.
        switch (v.getId())
        {
            case R.id.hot1:
                DailyReportManager.getInstance().getStorageRecord().recordHotExpositoryClick();
                MobclickAgent.onEvent(this, "button_subject", "button_shuoming");
                openSubjectSearch(1);
                break;
            case R.id.hot2:
                DailyReportManager.getInstance().getStorageRecord().recordHotArgumentativeClick();
                MobclickAgent.onEvent(this, "button_subject", "button_yilun");
                openSubjectSearch(2);
                break;
            case R.id.hot3:
                DailyReportManager.getInstance().getStorageRecord().recordHotNarrativeClick();
                MobclickAgent.onEvent(this, "button_subject", "button_jixu");
                openSubjectSearch(3);
                break;
            case R.id.hot4:
                DailyReportManager.getInstance().getStorageRecord().recordHotTopicClick();
                MobclickAgent.onEvent(this, "button_subject", "button_huati");
                openSubjectSearch(4);
                break;
            case R.id.hot5:
                DailyReportManager.getInstance().getStorageRecord().recordHotPoetryClick();
                MobclickAgent.onEvent(this, "button_subject", "button_shige");
                openSubjectSearch(5);
                break;
            case R.id.hot6:
                DailyReportManager.getInstance().getStorageRecord().recordHotOtherClick();
                MobclickAgent.onEvent(this, "button_subject", "button_qita");
                openSubjectSearch(6);
                break;
            case R.id.left_view:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Uses one index for both the subject key and the keyword list. An out-of-range index is
     * clamped to the last entry of each array separately; with 7 keys, index 6 stays 6 and index 9
     * becomes 6. One comma-separated keyword is then picked at random from the chosen list.
     */
    void openSubjectSearch(int subjectIndex)
    {
        String[] fiterSubjectKeyArray = getResources().getStringArray(
                R.array.filter_subject_key);
        int keyIndex = (subjectIndex < 0
                || subjectIndex >= fiterSubjectKeyArray.length) ? (fiterSubjectKeyArray.length - 1)
                : subjectIndex;

        String subjectKey = fiterSubjectKeyArray[keyIndex];
        String[] subjectDefaultKeywordsList = getResources().getStringArray(
                R.array.filter_default_keyword);
        int keywordsIndex = (subjectIndex < 0
                || subjectIndex >= subjectDefaultKeywordsList.length) ? (subjectDefaultKeywordsList.length - 1)
                : subjectIndex;
        String[] defaultKeywords = subjectDefaultKeywordsList[keywordsIndex]
                .split(",");
        // Math.abs of nextInt, modulo the keyword count, gives the index; for example nextInt -7
        // with 3 keywords gives 7 % 3 = 1.
        Random rand = new Random(System.currentTimeMillis());
        int randomIndex = Math.abs(rand.nextInt()) % defaultKeywords.length;
        String keyword = defaultKeywords[randomIndex];
        Intent subjectKeySearchIntent = new Intent(getActivityContext(),
                CompositionActivity.class);
        subjectKeySearchIntent.putExtra("args-subject-key",
                subjectKey);
        subjectKeySearchIntent.putExtra("search_key",
                keyword);
        subjectKeySearchIntent.putExtra("args-enable-keyword",
                false);
        startActivity(subjectKeySearchIntent);
    }

    /**
     * Logs the tap and opens SearchActivity with args-start-composition-once set; no text is read
     * from the box here.
     */
    @Override
    public void onSearchViewClick(EditText editText, boolean editable)
    {
        MobclickAgent.onEvent(this, "input_zuowen");
        DailyReportManager.getInstance().getStorageRecord().recordSearchInputClick();
        Intent searchIntent = new Intent(getActivityContext(),
                SearchActivity.class);
        searchIntent.putExtra("args-start-composition-once", true);
        startActivity(searchIntent);
    }

    @Override
    public void onKeyboardSearchClick(boolean editable)
    {
    }

    @Override
    public void doSearch(HeaderSearchView searchView, String searchString)
    {
    }

    @Override
    public void onResponse(Object response)
    {
        // The response body is treated as the page's HTML string.
        showTopicHtml((String) response);
    }

    /**
     * A null or empty body takes the same error path as a failed request. Otherwise the HTML is
     * loaded with the topic request's URL as base, so relative links in the page resolve against
     * it.
     */
    public void showTopicHtml(String topicHtmlResult)
    {
        if (TextUtils.isEmpty(topicHtmlResult))
        {
            onErrorResponse(null);
        }
        else
        {
            webView.loadDataWithBaseURL(
                    "https://www.zuoyetong.com.cn/client/topic",
                    topicHtmlResult, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error)
    {
        onError(webView);
    }

    /**
     * A timeout only hides the loading view and leaves the web view as it is, unlike onError.
     */
    @Override
    public void onTimeout(JYWebView webView)
    {
        contentView.hideLoading();
    }

    @Override
    public void onError(JYWebView webView)
    {
        // On error the web view is hidden and the error view offers a retry.
        contentView.showError();
        webView.setVisibility(View.GONE);
    }

    /**
     * Retry reruns the whole request and shows the loading state again.
     */
    @Override
    public void onErrorClick(View view)
    {
        loadTopicPage();
    }

}
