/*
 * Shows paged composition search results. The keyword comes from the intent, and the grade,
 * subject and word-count filters are held by CompositionFragment. Requests go through ApiClient
 * with this activity as the callback, and each JSON response is parsed into Composition items.
 * pageIndex counts pages loaded, totalCount holds the server's Count, and loadMode marks what is
 * in flight: 0 none, 1 a fresh search, 2 a load-more. Tapping the search bar opens SearchActivity
 * with request code 240, and its result is fed back through handleIntent like a new intent.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalrevex.math.module.Composition;
import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.SearchViewListener;
import com.zyt.common.util.ListUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompositionActivity extends SwipableActivity implements com.android.volley.ResponseCallback, CompositionSearchHost,
        SearchViewListener {

    private int pageIndex;
    private int pageSize = 10;
    private int totalCount;
    private CompositionFragment resultFragment;
    /**
     * 0 = idle, 1 = a fresh search whose results replace the list, 2 = a load-more whose results
     * are appended.
     */
    private int loadMode = 0;

    private Request request;
    private HeaderSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composition);
        setupSwipe();
        searchView = (HeaderSearchView) findView(R.id.header_search_view);
        searchView.setListener(this);
        searchView.setRightViewVisible(false);
        resultFragment = (CompositionFragment) getSupportFragmentManager()
                .findFragmentByTag("CompositionFragment");
        handleIntent(getIntent());
    }

    /**
     * Callers call setIntent first, because the filter extras below are read from getIntent()
     * rather than from the parameter.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("args-enable-keyword", true)) {
            searchView.setKeyword(intent.getStringExtra("search_key"));
        }
        String defaultGrade = getIntent().getStringExtra("args-grade-key");
        String defaultSubject = getIntent().getStringExtra("args-subject-key");
        String defaultWords = getIntent().getStringExtra("args-words-key");
        resultFragment.restoreFilters(defaultGrade, defaultSubject, defaultWords);

        // A preloaded args-result JSON is treated as the first page of a fresh search. If it fails
        // to parse, the results stay cleared and no request is made.
        String jsonData = intent.getStringExtra("args-result");
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                loadMode = 1;
                pageIndex = 0;
                resultFragment.clearResults();
                handleResponse(new JSONObject(jsonData));
            } catch (JSONException e) {
                ;
            }
        } else {
            resultFragment.search(false);
        }
    }

    @Override
    public boolean search(String grade, String subject, String words, boolean loadMore) {
        if (loadMore && !hasMore())
            return false;

        if (!loadMore || loadMode != 2 || request == null) {
            if (!loadMore) {
                pageIndex = 0;
                totalCount = 0;
                loadMode = 1;
            } else

                loadMode = 2;

            String keyword = getIntent().getStringExtra("search_key");
            request = ApiClient.getInstance().searchCompositions(keyword, grade, subject, words, pageIndex, pageSize, this);
            ApiClient.getInstance().getRequestQueue().add(request);
            if (!loadMore) {
                resultFragment.showLoading();
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean hasMore() {
        // Nothing is loaded while pageIndex is 0. With pageSize 10 and totalCount 25, page 2 gives
        // 20<25 (more), and page 3 gives 30≥25 (done).
        return pageIndex > 0 && totalCount > 0 && pageIndex * pageSize < totalCount;
    }

    @Override
    public void doSearch(HeaderSearchView searchView, String keyword) {

    }

    @Override
    public String getCurrentKeyword() {
        return searchView.getSearchKeyword();
    }

    @Override
    public String getOriginalKeyword() {
        return getIntent().getStringExtra("search_key");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 240 is the request code used in onSearchViewClick for SearchActivity.
        if (requestCode == 240 && resultCode == RESULT_OK) {
            setIntent(data);
            handleIntent(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    public void handleResponse(JSONObject response) {
        JSONObject error = response.optJSONObject("Error");
        // A missing Error object or a nonzero msg counts as a failure, and loadMode returns to
        // idle so later searches can run.
        if (error == null || error.optInt("msg") != 0) {
            resultFragment.showError();
            loadMode = 0;
            return;
        }
        int count = response.optInt("Count");
        // Count is the server's total for the query. Only a positive count advances pageIndex;
        // zero shows the empty state.
        if (count > 0) {
            totalCount = count;
            pageIndex++;
        } else {
            resultFragment.showEmpty();
            loadMode = 0;
            return;
        }
        List<Composition> list = ListUtils.newArrayList();
        JSONArray data = response.optJSONArray("Data");
        int len = data.length();
        try {
            for (int i = 0; i < len; i++) {
                list.add(new Composition(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // keep the items parsed so far
        }
        // Appends to the list unless this was a fresh search (loadMode 1), which replaces it.
        resultFragment.showResults(list, loadMode != 1);
        loadMode = 0;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loadMode = 0;
        resultFragment.showError();
    }

    @Override
    public void onKeyboardSearchClick(boolean editable) {

    }

    @Override
    public void onLeftViewClick(TextView leftBtnView, boolean editable) {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onResponse(Object data) {
        handleResponse((JSONObject) data);
    }

    @Override
    public void onRightViewClick(TextView rightBtnView, boolean editable) {

    }

    @Override
    public void onSearchViewClick(EditText searchEditText, boolean editable) {
        Intent intent = new Intent(getActivityContext(), SearchActivity.class);
        String key = searchView.getSearchKeyword();
        // The filter values are passed in grade, subject, words order, matching the extras
        // handleIntent reads back when SearchActivity returns.
        String[] args = resultFragment.getFilterValues();
        intent.putExtra("search_key", key);
        intent.putExtra("args-grade-key", args[0]);
        intent.putExtra("args-subject-key", args[1]);
        intent.putExtra("args-words-key", args[2]);
        startActivityForResult(intent, 240);
        resultFragment.dismissFilter();
    }
}
