/*
 * Shows one question's page for a DetailInfoProvider host, which supplies the title, source URL,
 * stored content text and subject. reloadContent cancels any pending request and fetches the
 * source URL through ApiClient. onResponse keeps the HTML in page and loads it with the source URL
 * as base. Network errors, page errors and timeouts all end in onError, which shows the provider's
 * content text or else the error view, whose tap reloads. The favourite button adds or removes a
 * Favorite keyed by the source URL, whose question and options are cut from page by regex.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;
import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.content.FavoriteManager;
import com.jalrevex.math.module.Favorite;
import com.jalrevex.math.widget.ContentView;
import com.jalrevex.math.widget.ErrorRetryListener;
import com.jalrevex.math.widget.JYWebChromeClient;
import com.jalrevex.math.widget.JYWebView;
import com.jalrevex.math.widget.MessageToast;
import com.jalrevex.math.widget.WebViewListener;
import com.zyt.common.ResumableFragment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one question's page under its title, and adds it to or removes it from the favourites with
 * the question and options that the page holds. The page is fetched through the app's request
 * queue. When it cannot be loaded, a favourite's stored content is shown instead.
 */
public class DetailFragment extends ResumableFragment implements View.OnClickListener, WebViewCallback,
        ErrorRetryListener, com.android.volley.ResponseCallback {

    /**
     * The lazy group ends at the first </div> after the opening tag that carries id="question".
     */
    private static final Pattern QUESTION = Pattern.compile("<div[^>]*id=\"question\"[^>]*>(.*?)</div>", Pattern.DOTALL);
    /**
     * Matches only a ul whose class attribute is exactly "options"; the lazy group ends at its
     * first </ul>.
     */
    private static final Pattern OPTIONS = Pattern.compile("<ul class=\"options\">(.*?)</ul>", Pattern.DOTALL);
    // the list adds its own option letters
    private static final Pattern OPTION = Pattern.compile("<li>(?:[A-Z]\\.\\s*)?(.*?)</li>", Pattern.DOTALL);

    private DetailInfoProvider provider;
    private JYWebView webView;
    private ContentView contentView;
    private TextView favoriteButton;
    private com.android.volley.Request request;
    /**
     * Null until a response arrives; favouriting before then takes the content from the provider
     * or from titles.
     */
    private String page;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        provider = (DetailInfoProvider) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.header_text).setOnClickListener(this);
        favoriteButton = (TextView) findView(R.id.btn_favorite);
        favoriteButton.setOnClickListener(this);
        contentView = (ContentView) findView(R.id.content_container);
        contentView.setContentListener(this);
        webView = (JYWebView) findView(R.id.web);
        webView.enableJavaScript(true).setPageListener(this).setPageClient(new WebViewListener())
                .setChromeClient(new JYWebChromeClient()).enableDomStorage(true)
                .useCacheMode(WebSettings.LOAD_DEFAULT);
        // Starts loading as soon as the views are bound.
        reloadContent();
    }

    /**
     * Loads what the provider names now.
     */
    public void reloadContent() {
        ((TextView) findView(R.id.header_text)).setText(provider.getTitleText());
        updateFavoriteButton();
        contentView.showContent();
        // Clearing page keeps a previous item's HTML from being stored with a new item's
        // favourite.
        page = null;
        // Cancelling the old request keeps a late response for the previous URL from loading over
        // the new one.
        if (request != null) {
            request.cancel();
        }
        request = ApiClient.getInstance().fetchData(provider.getSourceUrl(), this);
        // fetchData only builds the request; adding it to the queue sends it.
        ApiClient.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onResponse(Object response) {
        page = (String) response;
        // The source URL is the base, so relative links and resources in the page resolve against
        // it.
        webView.loadDataWithBaseURL(provider.getSourceUrl(), page, "text/html", "utf-8", null);
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        onError(webView);
    }

    private boolean isFavorite() {
        // A favourite is identified only by its source URL.
        return FavoriteManager.getInstance().isFavorite(provider.getSourceUrl());
    }

    private void updateFavoriteButton() {
        favoriteButton.setText(isFavorite() ? R.string.detail_favorite_remove : R.string.detail_favorite_add);
    }

    private void toggleFavorite() {
        String url = provider.getSourceUrl();
        if (isFavorite()) {
            FavoriteManager.getInstance().remove(url);
            MessageToast.makeText(getActivityContext(), R.string.detail_favorite_removed, Toast.LENGTH_SHORT).show();
        } else {
            Favorite favorite = new Favorite();
            favorite.entryId = url;
            // With no page yet, both matchers run on "" and find nothing.
            Matcher question = QUESTION.matcher(page == null ? "" : page);
            Matcher options = OPTIONS.matcher(page == null ? "" : page);
            // options is set only when an options list exists; otherwise it stays as Favorite
            // leaves it.
            if (options.find()) {
                favorite.options = new ArrayList<String>();
                // Each li gives its text without a leading letter label: "<li>B. 42</li>" yields
                // "42".
                for (Matcher option = OPTION.matcher(options.group(1)); option.find(); ) {
                    favorite.options.add(option.group(1));
                }
            }
            // In order: the page's question, trimmed; the provider's content text as given; the
            // web view's title; the header title. Only the two titles are HTML-escaped.
            favorite.question = question.find() ? question.group(1).trim()
                    : !TextUtils.isEmpty(provider.getContentText()) ? provider.getContentText()
                    : !TextUtils.isEmpty(webView.getTitle()) ? TextUtils.htmlEncode(webView.getTitle())
                    : TextUtils.htmlEncode(provider.getTitleText());
            favorite.subjectId = provider.getSubjectId();
            favorite.subjectCode = new SubjectAdapter().getCodeById(provider.getSubjectId());
            favorite.timeMillis = System.currentTimeMillis();
            FavoriteManager.getInstance().add(favorite);
            MessageToast.makeText(getActivityContext(), R.string.detail_favorite_added, Toast.LENGTH_SHORT).show();
        }
        // The label is updated after either branch to match the new state.
        updateFavoriteButton();
    }

    @Override
    public void onClick(View v) {
        // Any other click, which here is the header, goes back.
        if (v.getId() == R.id.btn_favorite) {
            toggleFavorite();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onError(JYWebView view) {
        String content = provider.getContentText();
        if (!TextUtils.isEmpty(content)) {
            // Shows the stored content in the same web view, with the same base URL as a fetched
            // page.
            view.loadDataWithBaseURL(provider.getSourceUrl(), content, "text/html", "utf-8", null);
        } else {
            // With no stored content, the error view is shown, and a tap on it reaches
            // onErrorClick.
            contentView.showError();
        }
    }

    @Override
    public void onTimeout(JYWebView view) {
        onError(view);
    }

    @Override
    public void onErrorClick(View errorView) {
        // A retry repeats the full load: header, button state, cancelled old request and a new
        // fetch.
        reloadContent();
    }
}
