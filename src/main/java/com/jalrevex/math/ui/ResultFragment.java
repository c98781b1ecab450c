/*
 * Shows the answer page for a question searched by photo or by keyword, inside a web view placed
 * below an optional question image and a collapsible search header. The host activity must
 * implement SearchHost, which supplies the source URL, image, sizes, keyword and subject.
 * loadContent, posted once the view exists, chooses between a keyword list page and the image
 * flow. In the image flow, the upload manager calls onSuccess with the picture URL, which starts a
 * request whose HTML reply is loaded into the web view and saved to history. Upload, request and
 * page failures show a retryable error, and the error's tag code decides which retry runs.
 */
package com.jalrevex.math.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.util.UploadListener;
import com.jalrevex.math.util.UploadManager;
import com.jalrevex.math.widget.ContentView;
import com.jalrevex.math.widget.ErrorRetryListener;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.JYScrollView;
import com.jalrevex.math.widget.JYWebChromeClient;
import com.jalrevex.math.widget.JYWebView;
import com.jalrevex.math.widget.ScrollCallback;
import com.jalrevex.math.widget.SearchViewListener;
import com.jalrevex.math.ui.WebViewCallback;
import com.umeng.analytics.MobclickAgent;
import com.zyt.common.ResumableFragment;

/**
 * Listens to the network request, the upload manager, scroll thresholds, the web view, the error
 * view's retry and the header search bar, so all their callbacks act on the same fields of this
 * fragment.
 */
public class ResultFragment extends ResumableFragment implements com.android.volley.ResponseCallback, UploadListener, ScrollCallback, WebViewCallback, ErrorRetryListener, SearchViewListener {
	public static final String TAG = "ResultFragment";

	/**
	 * Codes are stored as the error view's tag, and onErrorClick maps each one back to its retry:
	 * re-upload, reload the page, or deliver the upload result again.
	 */
	public static final int UPLOAD_ERROR = 1;
	public static final int SEARCH_ERROR = 2;
	public static final int HTML_ERROR = 3;

	private JYWebView webView;
	private JYScrollView scrollView;
	private View coverView;
	private ImageView imageView;
	private HeaderSearchView headerSearchView;
	ContentView contentView;

	SearchHost callback;
	/**
	 * Picture URL from the last matching upload; it is passed to the history record when the HTML
	 * result arrives.
	 */
	private String imageUrl;

	/**
	 * The single in-flight result request. Each path that starts or abandons a request cancels and
	 * clears it first, and onResponse reads its URL as the page base.
	 */
	private com.android.volley.Request request;

	private int headerHeight;
	/**
	 * Top margin for the content and error views. It stays -1 until a layout is chosen, and
	 * negative values leave the views' current margin untouched.
	 */
	private int topMargin = -1;

	// false once the image entry animation starts; errors are then queued instead of shown
	boolean loaded = true;
	/**
	 * Set once onSuccess has queued a result request.
	 */
	boolean requestStarted;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time, so every later call through callback can assume the host supplies
		// the search data.
		if (!(activity instanceof SearchHost)) {
			throw new IllegalArgumentException("Activity use ResultFragment should implements ResultCallback");
		} else {
			callback = (SearchHost) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_result, container, false);
	}

	private void setContentTopMargin(int topMargin) {
		// showContent switches the container to its content state and returns that view. A
		// negative margin keeps the existing layout, which is how retries preserve the current
		// offset.
		View view = contentView.showContent();
		if (topMargin >= 0) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.topMargin = topMargin;
			view.setLayoutParams(params);
		}
	}

	private void showError(int topMargin, int code) {
		switch (code) {
		// Only a failed search marks today's search record unsuccessful; upload and HTML failures
		// are not counted there.
		case SEARCH_ERROR:
			DailyReportManager.getInstance().getBaseRecord().getSearchRecord().setSuccess(false);
			break;
		default:
			break;
		}
		View view = contentView.showError();
		// The code kept on the view lets onErrorClick pick the matching retry.
		view.setTag(code);
		if (topMargin >= 0) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.topMargin = topMargin;
			view.setLayoutParams(params);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		webView = (JYWebView) findView(R.id.web);
		scrollView = (JYScrollView) findView(R.id.content);
		headerSearchView = (HeaderSearchView) findView(R.id.header_search_view);
		contentView = (ContentView) findView(R.id.content_container);
		contentView.setContentListener(this);
		coverView = findView(R.id.cover_view);
		// LOAD_NO_CACHE makes every load, including a reload after a search error, go to the
		// network.
		webView.enableJavaScript(true).setPageListener(this).setPageClient(new ResultWebViewClient(this)).setChromeClient(new JYWebChromeClient()).enableDomStorage(true).useCacheMode(WebSettings.LOAD_NO_CACHE);
		headerSearchView.setListener(this);
		contentView.setContentListener(this);
		// Every cover height, scroll threshold and margin below is derived from this value, so it
		// must be read before loading starts.
		headerHeight = getResources().getDimensionPixelSize(R.dimen.top_header_search_height);
		// Loading is posted rather than run here, so it happens after view creation has returned.
		handler.post(new LoadContentRunnable(this));
	}

	@Override
	public void onErrorClick(View src) {
		// Only error views shown through showError carry a tag; without one the click does
		// nothing.
		if (src.getTag() != null) {
			int code = (Integer) src.getTag();
			if (code == UPLOAD_ERROR) {
				UploadManager.getInstance().retryUpload();
				setContentTopMargin(-1);
			} else if (code == SEARCH_ERROR) {
				webView.reload();
				setContentTopMargin(-1);
			} else if (code == HTML_ERROR) {
				// Asks the upload manager to deliver its result for the current source URL to this
				// fragment again, instead of uploading again.
				UploadManager.getInstance().deliverResult(this, callback.getSrcUrl());
				setContentTopMargin(-1);
			} else {
				// Any other tag value falls back to a full reload without the scan animation.
				loadContent(false);
			}
		}
	}

	private void animateTranslation(View view, boolean direction, boolean hide) {
		if (hide) {
			// With direction true the view moves up by its own height, and with false it moves
			// down. Callers here always pass true, so the header slides off the top; a 96px header
			// ends at translationY -96.
			ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(view, "translationY", direction ? -1 * view.getHeight() : 1 * view.getHeight());
			moveUpAnim.setDuration(500);
			moveUpAnim.start();
		} else {
			// Showing always returns the view to its laid-out position, whatever the direction.
			ObjectAnimator moveDownAnim = ObjectAnimator.ofFloat(view, "translationY", 0f);
			moveDownAnim.setDuration(500);
			moveDownAnim.start();
		}
	}

	@Override
	public void onError(JYWebView view) {
		// A page load failure counts as a search error, so its retry reloads the page.
		if (loaded) {
			showError(topMargin, SEARCH_ERROR);
		} else {
			handler.post(new ErrorRunnable(this, view));
		}
	}

	public void loadContent(boolean isScanResult) {
		// Cancelling first keeps a reply from an earlier search from loading over the new one.
		if (request != null) {
			request.cancel();
			request = null;
		}
		// Reset here so errors show at once, unless showResult starts the entry animation again.
		loaded = true;
		webView.resetContent();
		// A source URL or a raw image path means an image search; otherwise the page is a keyword
		// list search.
		if (!TextUtils.isEmpty(callback.getSrcUrl()) || !TextUtils.isEmpty(callback.getRawImagePath())) {
			showResult(isScanResult);
		} else {
			if (imageView != null) {
				imageView.setVisibility(View.GONE);
			}
			// With no image, the cover height and the scroll threshold both equal the header
			// height, so the header hides as soon as the content scrolls past it.
			ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) coverView.getLayoutParams();
			coverParams.height = headerHeight;
			coverView.setLayoutParams(coverParams);
			scrollView.setScrollCallback(this, headerHeight);
			topMargin = headerHeight;
			setContentTopMargin(topMargin);

			String url = "http://www.app-server.example/list?" + JalrevexApplication.getInstance().getCommonParams() + "&keyword=" + Uri.encode(callback.getSearchKey()) + "&sid=" + callback.getSubjectId() + "&dt="
					+ callback.getSearchDataType() + "&client=android&v=1";
			webView.loadUrl(url, true);
			// A keyword search needs no upload result, so upload callbacks are detached.
			UploadManager.getInstance().removeListener(this);
		}
	}

	private void showResult(boolean isScanResult) {
		Bitmap bitmap = callback.getQuestionBitmap();
		if (bitmap != null || !TextUtils.isEmpty(callback.getRawImagePath())) {
			// The image view lives in a view stub that is inflated on first use; later calls reuse
			// the same view.
			if (imageView == null) {
				findView(R.id.vs_image).setVisibility(View.VISIBLE);
				imageView = (ImageView) findView(R.id.image);
			}

			int imageWidth = callback.getImageWidth();
			int imageHeight = callback.getImageHeight();

			ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) coverView.getLayoutParams();
			// The cover spans the image plus the header. For example, imageHeight 400 and
			// headerHeight 96 give a cover and scroll threshold of 496, and a content margin of
			// 400 + 96 + 48 = 544.
			coverParams.height = imageHeight + headerHeight;
			coverView.setLayoutParams(coverParams);

			scrollView.setScrollCallback(this, imageHeight + headerHeight);

			topMargin = imageHeight + headerHeight + (headerHeight / 2);
			setContentTopMargin(topMargin);

			// bitmap may be null when only a raw path exists; in that case the history branch
			// loads the file instead.
			imageView.setImageBitmap(bitmap);

			// History entries load the list page directly and skip the upload path. A new result
			// that is not a scan shows the image without animation and waits for onSuccess.
			if (callback.isFromHistory()) {
				String url = "http://www.app-server.example/list?" + JalrevexApplication.getInstance().getCommonParams() + "&keyword=" + Uri.encode(callback.getSearchKey()) + "&sid=" + callback.getSubjectId() + "&dt="
						+ callback.getSearchDataType() + "&client=android&v=1";
				webView.loadUrl(url);

				UploadManager.getInstance().removeListener(this);

				if (bitmap == null) {
					// RGB_565 uses two bytes per pixel, and in-sample scaling decodes at a reduced
					// size, which keeps memory low for the reloaded picture.
					DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cloneFrom(DisplayImageOptions.createSimple()).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
					ImageLoader.getInstance().displayImage(callback.getRawImagePath(), imageView, displayImageOptions);
				}
			} else if (isScanResult) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				ObjectAnimator rotate = ObjectAnimator.ofFloat(imageView, "rotation", 90f, 0);

				// The start offsets put the image at the screen centre. For example, a 1920px tall
				// screen, image height 400 and header 96 give (1920 - 400) / 2 - 96 = 664 on Y.
				ObjectAnimator moveY = ObjectAnimator.ofFloat(imageView, "translationY", (dm.heightPixels - imageHeight) / 2 - headerHeight, 0);
				ObjectAnimator moveX = ObjectAnimator.ofFloat(imageView, "translationX", (dm.widthPixels - imageWidth) / 2, 0);
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(rotate, moveY, moveX);
				animSet.setDuration(getResources().getInteger(R.integer.config_image_enter_animation_time));
				animSet.addListener(new ResultAnimationListener(this));
				// Content stays invisible while the animation plays, and errors reported in the
				// meantime go through the handler.
				loaded = false;
				contentView.setVisibility(View.INVISIBLE);
				animSet.start();
			}
		} else {
			// When there is neither a bitmap nor a path, the error is shown without setting a
			// code, and upload callbacks are detached.
			contentView.showError();
			UploadManager.getInstance().removeListener(this);
		}
	}

	public void onResponse(String result) {
		// The request URL becomes the base, so relative links in the returned HTML resolve against
		// the server. This is why request must still be set when a reply arrives.
		String baseUrl = request.getUrl();
		webView.loadDataWithBaseURL(baseUrl, result, "text/html", "utf-8", null, true);
		// History entries are already stored, so only new results are saved, together with the
		// uploaded picture URL.
		if (!callback.isFromHistory()) {
			SaveHistoryTask historyTask = new SaveHistoryTask();
			historyTask.start(result, callback.getSrcUrl(), callback.getSubjectId(), imageUrl);
		}
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		// A failed result request is reported as HTML_ERROR, whose retry delivers the upload
		// result again instead of uploading again.
		if (loaded) {
			showError(topMargin, HTML_ERROR);
		} else {
			handler.post(new ErrorResponseRunnable(this, error));
		}
	}

	@Override
	public void onAnimScrollHidden() {
		animateTranslation(headerSearchView, true, true);
	}

	@Override
	public void onAnimScrollShown() {
		animateTranslation(headerSearchView, true, false);
	}

	@Override
	public void onLeftViewClick(TextView view, boolean editable) {
		getActivity().onBackPressed();
	}

	@Override
	public void onRightViewClick(TextView view, boolean editable) {
		DailyReportManager.getInstance().getPageRecord().recordCameraClick();
		MobclickAgent.onEvent(getActivityContext(), "camera_all", "结果页拍照按钮");

		Intent intent = new Intent(getActivityContext(), CameraActivity.class);
		if (callback.isFromHistory()) {
			intent.putExtra("flag-new-result", true);
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void doSearch(HeaderSearchView searchView, String keyword) {

	}

	@Override
	public void onSearchViewClick(EditText v, boolean editable) {
		Intent intent = new Intent(getActivity(), InputActivity.class).setAction(Intent.ACTION_SEND).putExtra("isShowMathKeypad", true).putExtra("search_key", "")
				.putExtra("isFromResult", true);
		if (callback.isFromHistory()) {
			intent.putExtra("flag-new-result", true);
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		MobclickAgent.onEvent(getActivityContext(), "input_click", "搜索结果输入框");
	}

	@Override
	public void onResponse(Object resp) {
		onResponse((String) resp);
	}

	@Override
	public void onSuccess(String picUrl) {
		// Ignores results from uploads that no longer match the current source URL.
		if (!UploadManager.getInstance().isResultFor(callback.getSrcUrl())) {
			return;
		}
		this.imageUrl = picUrl;
		// The two prefixes decide the local flag: 0 for those hosts, 1 for any other URL.
		boolean isRecentlyUpload = picUrl.startsWith("http://cdn-a.example/") || picUrl.startsWith("http://cdn-b.example/");

		TelephonyManager manager = (TelephonyManager) JalrevexApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// The phone's line number serves as user id when it is available; otherwise the app uid is
		// used.
		String username = manager.getLine1Number();
		if (TextUtils.isEmpty(username)) {
			username = JalrevexApplication.getInstance().getUid();
		}
		String url = "https://www.app-server.example/union?&picUrl=" + Uri.encode(picUrl) + "&u=" + Uri.encode(username) + "&rotate=0" + (isRecentlyUpload ? "&local=0" : "&local=1") + "&w=" + callback.getOcrImageWidth() + "&h=" + callback.getOcrImageHeight() + "&" + JalrevexApplication.getInstance().getCommonParams() + "&sid=" + callback.getSubjectId() + "&force=" + (callback.isSearchFinished() ? 1 : 0) + "&client=android&v=1";

		// Any earlier request is cancelled, so only the newest upload's reply reaches onResponse.
		if (request != null) {
			request.cancel();
			request = null;
		}
		requestStarted = true;
		request = ApiClient.getInstance().fetchData(url, this);
		ApiClient.getInstance().getRequestQueue().add(request);
		// Starts timing this search in the daily report; a later SEARCH_ERROR marks it failed.
		DailyReportManager.getInstance().getBaseRecord().getSearchRecord().start();
	}

	@Override
	public void onTimeout() {
		// Upload timeouts and failures both map to UPLOAD_ERROR, whose retry uploads again.
		if (loaded) {
			showError(topMargin, UPLOAD_ERROR);
		} else {
			handler.post(new TimeoutRunnable(this));
		}
	}

	@Override
	public void onTimeout(JYWebView view) {
		if (loaded) {
			showError(topMargin, SEARCH_ERROR);
		} else {
			handler.post(new TimeoutWithViewRunnable(this, view));
		}
	}

	@Override
	public void onFailed(String uploadResult) {
		if (loaded) {
			showError(topMargin, UPLOAD_ERROR);
		} else {
			handler.post(new FailedRunnable(this, uploadResult));
		}
	}

	@Override
	public void onKeyboardSearchClick(boolean editable) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DailyReportManager.getInstance().scheduleSave();
		// Removing the listener stops further upload callbacks to this fragment, and cancelling
		// the request stops onResponse after teardown.
		UploadManager.getInstance().removeListener(this);

		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	@Override
	public void onScrollToBottom() {
	}

	@Override
	public void onScrollToTop() {
	}
}
