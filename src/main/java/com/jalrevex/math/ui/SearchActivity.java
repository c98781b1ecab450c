/*
 * Searches compositions by keyword. The header search bar triggers a request filtered by the
 * grade, subject and words extras of the launching intent. The JSON reply either shows an empty or
 * error state, or finishes the activity with the results attached. The keyword arrives as an
 * intent extra and is refreshed when a new intent is delivered, and at most one request is
 * outstanding at a time.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.widget.ContentView;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.SearchViewListener;
import com.zyt.common.content.TaskRunner;

import org.json.JSONObject;

public class SearchActivity extends SwipableActivity implements com.android.volley.ResponseCallback, SearchViewListener {

	HeaderSearchView searchView;
	private com.android.volley.Request request;
	private ContentView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupSwipe();

		setContentView(R.layout.activity_search);

		searchView = (HeaderSearchView) findView(R.id.header_search_view);
		searchView.setListener(this);

		contentView = (ContentView) findView(R.id.content_container);
		contentView.setContentListener(new SearchRetryListener(this));

		loadSearchKeyword();
	}

	private void loadSearchKeyword() {
		String searchKey = getIntent().getStringExtra("search_key");
		searchView.setKeyword(searchKey);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent runs first, so loadSearchKeyword and later searches read the new intent's
		// keyword and filters.
		setIntent(intent);
		super.onNewIntent(intent);
		loadSearchKeyword();
	}

	@Override
	public void doSearch(HeaderSearchView searchView, String keyword) {
		// Cancelling first means a slower earlier reply cannot overwrite the state for the current
		// keyword.
		if (request != null) {
			request.cancel();
			request = null;
		}
		// An empty or null keyword shows the empty state without sending any request.
		if (TextUtils.isEmpty(keyword)) {
			contentView.showEmpty();
		} else {
			Intent intent = getIntent();
			String gradeStr = intent.getStringExtra("args-grade-key");
			String subjectStr = intent.getStringExtra("args-subject-key");
			String wordsStr = intent.getStringExtra("args-words-key");

			request = ApiClient.getInstance().searchCompositions(keyword, gradeStr, subjectStr, wordsStr, 0, 10, this);
			ApiClient.getInstance().getRequestQueue().add(request);
			contentView.showLoading();
		}
	}

	public void handleSearchResponse(JSONObject result) {
		// A reply succeeds only when it has an Error object whose msg is 0. A missing object or
		// any other code shows the error state.
		JSONObject error = result.optJSONObject("Error");
		if (error != null) {
			int code = error.optInt("msg");
			if (code == 0) {
				int count = result.optInt("Count");
				// A Count of zero, or a missing Count, shows the empty state.
				if (count <= 0) {
					contentView.showEmpty();
				} else {
					Intent intent = getIntent();
					String gradeStr = intent.getStringExtra("args-grade-key");
					String subjectStr = intent.getStringExtra("args-subject-key");
					String wordsStr = intent.getStringExtra("args-words-key");
					// The result intent carries the keyword, count, the same filters and the raw
					// JSON, so the caller can show results without searching again.
					Intent newIntent = new Intent();
					newIntent.putExtra("search_key", searchView.getSearchKeyword());
					newIntent.putExtra("args-count", count);
					newIntent.putExtra("args-grade-key", gradeStr);
					newIntent.putExtra("args-subject-key", subjectStr);
					newIntent.putExtra("args-words-key", wordsStr);
					newIntent.putExtra("args-result", result.toString());
					setResult(RESULT_OK, newIntent);
					// The keyword is saved to history through the task runner rather than inline.
					TaskRunner.execute(new HistoryInsertTask(searchView.getSearchKeyword()));
					newIntent.setClass(getActivityContext(), CompositionActivity.class);
					// The composition screen starts only when the launcher asked for it; in every
					// case this screen finishes and returns its result.
					if (getIntent().getBooleanExtra("args-start-composition-once", false)) {
						startActivity(newIntent);
					}
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			} else {
				contentView.showError();
			}
		} else {
			contentView.showError();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the reply callback from reaching a destroyed activity.
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		contentView.showError();
	}

	@Override
	public void onKeyboardSearchClick(boolean editable) {
		DailyReportManager.getInstance().getStorageRecord().recordKeyboardSearch();
	}

	@Override
	public void onLeftViewClick(TextView view, boolean editable) {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onRightViewClick(TextView view, boolean editable) {
		DailyReportManager.getInstance().getStorageRecord().recordRightClick();
	}

	@Override
	public void onResponse(Object obj) {
		handleSearchResponse((JSONObject) obj);
	}

	@Override
	public void onSearchViewClick(EditText v, boolean editable) {
	}
}
