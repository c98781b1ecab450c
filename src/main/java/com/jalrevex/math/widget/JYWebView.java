package com.jalrevex.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.jalrevex.math.ui.WebViewCallback;
import com.jalrevex.math.util.NetworkUtils;

/**
 * WebView with chainable settings. It reports load errors and timeouts to a
 * {@link WebViewCallback}, and progress and link taps to a {@link WebViewListener}.
 */
public class JYWebView extends WebView {

    WebViewCallback pageListener;
    WebViewListener pageClient;
    private boolean loadDataEnabled;
    private String[] lastData;
    /**
     * A single instance, so removeCallbacks can cancel the pending timeout.
     */
    final Runnable timeoutTask = new LoadTimeoutRunnable(this);

    public JYWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new JYWebViewClient(this));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public JYWebView enableJavaScript(boolean enable) {
        getSettings().setJavaScriptEnabled(enable);
        return this;
    }

    public JYWebView enableDomStorage(boolean enable) {
        getSettings().setDomStorageEnabled(enable);
        return this;
    }

    public JYWebView useCacheMode(int mode) {
        getSettings().setCacheMode(mode);
        return this;
    }

    /**
     * With loadData enabled, {@link #reload()} shows the last data again instead of reloading
     * the base URL.
     */
    public JYWebView enableLoadData(boolean enable) {
        loadDataEnabled = enable;
        return this;
    }

    public JYWebView setPageListener(WebViewCallback listener) {
        pageListener = listener;
        return this;
    }

    public JYWebView setPageClient(WebViewListener client) {
        pageClient = client;
        return this;
    }

    public JYWebView setChromeClient(JYWebChromeClient client) {
        setWebChromeClient(client);
        return this;
    }

    /**
     * Stops any load and shows an empty page.
     */
    public void resetContent() {
        // The timer goes first, so a pending timeout cannot fire for the blank page.
        removeCallbacks(timeoutTask);
        stopLoading();
        // Cleared so that reload() after a reset does not bring back the old data.
        lastData = null;
        loadUrl("about:blank");
    }

    /**
     * @param timed whether a load that is not finished within the network timeout is reported
     *              through {@link WebViewCallback#onTimeout(JYWebView)}
     */
    public void loadUrl(String url, boolean timed) {
        // startTimer always cancels an earlier timeout, even when timed is false.
        startTimer(timed);
        loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl, boolean timed) {
        startTimer(timed);
        loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        // Every data load is remembered for reload(), timed or not; the timed overload comes
        // through here too.
        lastData = new String[]{baseUrl, data, mimeType, encoding, historyUrl};
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void reload() {
        if (loadDataEnabled && lastData != null) {
            // Reloading the data does not restart the timeout.
            loadDataWithBaseURL(lastData[0], lastData[1], lastData[2], lastData[3], lastData[4]);
        } else {
            super.reload();
        }
    }

    private void startTimer(boolean timed) {
        removeCallbacks(timeoutTask);
        if (timed) {
            postDelayed(timeoutTask, NetworkUtils.getTimeoutMs());
        }
    }

    void notifyProgress(String url, int progress, boolean indeterminate) {
        // The blank page of resetContent is no page load of the caller's.
        if (pageClient != null && !"about:blank".equals(url)) {
            pageClient.onLoadProgress(this, url, progress, indeterminate);
        }
    }

    void notifyFinished() {
        // Finishing only cancels the timeout; pageListener is not told.
        removeCallbacks(timeoutTask);
    }

    void notifyError() {
        removeCallbacks(timeoutTask);
        if (pageListener != null) {
            pageListener.onError(this);
        }
    }

    void notifyTimeout() {
        // The load is stopped before the listener hears it; the timer has already run, so there is
        // nothing to remove.
        stopLoading();
        if (pageListener != null) {
            pageListener.onTimeout(this);
        }
    }
}
