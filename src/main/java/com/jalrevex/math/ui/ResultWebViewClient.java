/*
 * Web view listener for the result page. It finishes the loading indicator once progress is
 * determinate and records a page load once per started request. It also turns result link clicks
 * into a DetailActivity launch that carries the subject, order, search key and detail URL.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.util.AppUtils;
import com.jalrevex.math.widget.JYWebView;
import com.jalrevex.math.widget.WebViewListener;
import com.umeng.analytics.MobclickAgent;

class ResultWebViewClient extends WebViewListener {

    final ResultFragment owner;

    ResultWebViewClient(ResultFragment owner){
        this.owner = owner;
    }

    @Override
    public void onLoadProgress(JYWebView view, String url, int progress, boolean indeterminate) {

        super.onLoadProgress(view, url, progress, indeterminate);

        if (!indeterminate) {
            owner.contentView.finishLoading();
            // requestStarted is reset right after the mark, so one request records at most one
            // page-load event even though progress fires many times.
            if (owner.requestStarted) {
                owner.requestStarted = false;
                DailyReportManager.getInstance().getBaseRecord().getPageLoad().setLoaded(true);
            }
        }
    }

    /**
     * 拦截结果链接，直接打开详情页。
     */
    @Override
    public boolean onLinkClick(JYWebView view, String url, int type) {

        // Links with type 0 or less, and opaque URIs such as mailto:x, fall through to false and
        // are left to default handling.
        if (type > 0) {

            Uri uri = Uri.parse(url);

            if (!uri.isOpaque()) {

                String subjectID = uri.getQueryParameter("sid");
                String order = uri.getQueryParameter("n");
                String detailUrl = uri.getQueryParameter("url");

                if (!TextUtils.isEmpty(detailUrl)) {
                    url = detailUrl;
                }

                // The view's context must be an Activity that also implements SearchHost,
                // otherwise these casts throw ClassCastException.
                Activity activity = (Activity) view.getContext();
                SearchHost host = (SearchHost) activity;
                // A missing sid gives subject 0, and a non-numeric one throws
                // NumberFormatException out of this method.
                int sid = TextUtils.isEmpty(subjectID) ? 0 : Integer.parseInt(subjectID);

                Intent intent = new Intent(activity, DetailActivity.class)
                        .putExtra("subjectID", sid)
                        .putExtra("order", order)
                        .putExtra("search_key", host.getSearchKey())
                        .putExtra("srcUrl", url);

                // Only results opened from history get the extra flag.
                if (owner.callback.isFromHistory()) {
                    intent.putExtra("flag-new-result", true);
                }

                activity.startActivity(intent);

                // Both events are logged after the activity starts. The analytics event is keyed
                // on the raw sid string rather than the parsed number.
                DailyReportManager.getInstance().getNetworkRecord().addEvent(0, "", String.valueOf(sid), "");

                MobclickAgent.onEvent(view.getContext(), "result_all",
                        AppUtils.getSubjectNameFromString(subjectID));

                return true;
            }
        }

        return false;
    }
}
