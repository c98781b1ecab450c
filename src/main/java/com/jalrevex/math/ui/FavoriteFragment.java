/*
 * Shows the user's saved favorites in eleven WebViews, one per subject tab, where index 0 holds
 * every subject. Switching tabs hides the previous WebView and shows a cover and progress bar
 * while a FavoriteItemLoader fills favoritesBySubject. Each WebView loads the local favorites page
 * only once, and pageLoaded records when that page has finished. The page's script reaches this
 * fragment through the "JYTouch" JavaScript interface: it pulls rendered entries with getHtmlData,
 * asks for more with loadNextFavorite and opens entries with showDetail. Local add and remove
 * broadcasts update the cached lists and post UI tasks on the handler.
 */
package com.jalrevex.math.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.module.Favorite;
import com.jalrevex.math.util.AppUtils;
import com.zyt.common.NamedTask;
import com.zyt.common.ResumableFragment;
import com.zyt.common.util.ListUtils;
import com.zyt.common.util.SparseArrayUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FavoriteFragment extends ResumableFragment
{
	public static final String TAG = "Favorite";

	/**
	 * These are the two actions the receiver is registered for in onCreateView.
	 */
	public static final String ACTION_ADD_FAVORITE = "com.jalrevex.math.favorite.ACTION_ADD";
	public static final String ACTION_REMOVE_FAVORITE = "com.jalrevex.math.favorite.ACTION_DELETE";
	public static final String INTENT_EXTRA_FAVORITE = "favorite";

	/**
	 * Sizes webViews and pageLoaded and sets how many lists onCreateView creates, so it must match
	 * the eleven index constants below.
	 */
	public static final int TOTAL_SUBJECTS_COUNT = 11;
	/**
	 * Index 0 is the combined list. addFavorite always adds to it, but adds to a subject list only
	 * if that list is already filled.
	 */
	public static final int SUBJECT_ALL_INDEX = 0, SUBJECT_MATH_INDEX = 1, SUBJECT_PHY_INDEX = 2, SUBJECT_CHEM_INDEX = 3, SUBJECT_BIO_INDEX = 4, SUBJECT_GEO_INDEX = 5, SUBJECT_WRI_INDEX = 6, SUBJECT_ENG_INDEX = 7, SUBJECT_HIS_INDEX = 8, SUBJECT_POL_INDEX = 9, SUBJECT_CHIN_INDEX = 10;

	/**
	 * This is the index of the visible tab. refreshSubjectView ignores other indices, and
	 * loadNextFavorite loads for this one.
	 */
	int currentSubject = SUBJECT_ALL_INDEX;
	final SubjectAdapter subjectAdapter = new SubjectAdapter();
	/**
	 * At most one loader is kept. switchSubject and loadNextFavorite cancel it when it belongs to
	 * another subject or replace it once it is finished or cancelled.
	 */
	private FavoriteItemLoader loadTask;
	private ProgressBar loadingBar;
	View subjectContainer;

	TextView subjectText;
	ImageView subjectTriangle;
	PopupWindow subjectPopup;

	/**
	 * webViews and pageLoaded are parallel arrays indexed by subject. A true flag stops
	 * switchSubject from reloading that WebView's page.
	 */
	final WebView[] webViews = new WebView[TOTAL_SUBJECTS_COUNT];
	final boolean[] pageLoaded = new boolean[TOTAL_SUBJECTS_COUNT];
	private View coverView;
	private View emptyView;
	/**
	 * Keys run from 0 to 10. switchSubject treats an empty list as not yet loaded and starts a
	 * loader for it.
	 */
	final SparseArray<List<Favorite>> favoritesBySubject = SparseArrayUtils.newSparseArray();

	private final BroadcastReceiver favoriteReceiver = new FavoriteReceiver(this);
	/**
	 * While this is set, showDetail ignores further calls. onResume clears it.
	 */
	private NamedTask pendingDetail;
	/**
	 * templateHtml must be set before buildFavoritesHtml runs. htmlData is handed to the page once
	 * by getHtmlData.
	 */
	String templateHtml;
	String htmlData;

	/**
	 * Reads a raw resource as UTF-8 and appends a newline after every line, so the result always
	 * ends in one. A read error yields an empty string, and the stream is closed in the finally
	 * block either way.
	 */
	String readRawResource(int resourceId)
	{
		String result = "";
		InputStream inputStream = getResources().openRawResource(resourceId);
		try
		{
			InputStreamReader inputReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			StringBuilder builder = new StringBuilder("");
			while ((line = bufReader.readLine()) != null)
			{
				builder.append(line).append("\n");
			}
			result = builder.toString();
		}
		catch (IOException e)
		{
			result = "";
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{

				}
			}
		}
		return result;
	}

	// Fills the entry template with each favorite's data and joins the results.
	String buildFavoritesHtml(List<Favorite> list)
	{
		String result = "";
		// A null or empty list gives an empty string. Null entries inside the list are skipped.
		if (!ListUtils.isEmpty(list))
		{
			StringBuilder builder = new StringBuilder();
			for (Favorite favorite : list)
			{
				if (favorite != null)
				{
					// fixImageUrls rewrites favorite.question itself, so the list item keeps the
					// changed image source after this call.
					fixImageUrls(favorite);
					String entryHtml = templateHtml.replace("$entry-id-placeholder$", favorite.entryId);
					String currentEntryHtml = entryHtml.replace("$subject-placeholder$", favorite.subjectCode).replace("$subject-id-placeholder$", favorite.subjectId + "").replace("$question-placeholder$", AppUtils.removeEditable(favorite.question)).replace("$subject-type-placeholder$", "");
					// Compares year plus day-of-year ("yyyyD") as integers. An entry saved today
					// shows only hours and minutes, and an entry from any other day shows month
					// and day.
					SimpleDateFormat sdf = (Integer.parseInt(new SimpleDateFormat("yyyyD", Locale.CHINA).format(favorite.timeMillis)) != Integer.parseInt(new SimpleDateFormat("yyyyD", Locale.CHINA).format(new Date()))) ? new SimpleDateFormat("M月d日", Locale.CHINA) : new SimpleDateFormat("HH:mm", Locale.CHINA);
					String timestamp = sdf.format(new Date(favorite.timeMillis));
					currentEntryHtml = currentEntryHtml.replace("$time-placeholder$", timestamp);
					if (favorite.options != null && favorite.options.size() > 0)
					{
						StringBuilder optionBuilder = new StringBuilder();
						optionBuilder.append("<div class=\"option history-option\">");
						// Options are labelled by index from 'A' upward, so the third option (i =
						// 2) is labelled "C.".
						for (int i = 0; i < favorite.options.size(); i++)
						{
							optionBuilder.append("<div class=\"non-wrap\">");
							optionBuilder.append("<span class=\"option-code\">");
							optionBuilder.append((char) ('A' + i) + ".");
							optionBuilder.append("</span>");
							optionBuilder.append("<span class=\"option-item\">");
							optionBuilder.append(AppUtils.removeEditable(favorite.options.get(i)));
							optionBuilder.append("</span>");
							optionBuilder.append("</div>");
						}
						optionBuilder.append("</div>");
						currentEntryHtml = currentEntryHtml.replace("$option-placeholder$", optionBuilder.toString());
					}
					else
					{
						// Without options the placeholder is replaced by nothing so it does not
						// appear in the page.
						currentEntryHtml = currentEntryHtml.replace("$option-placeholder$", "");
					}
					builder.append(currentEntryHtml);
				}
			}
			result = builder.toString();
		}
		return result;
	}

	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Every subject index gets a list before any lookup, because switchSubject, removeFavorite
		// and refreshSubjectView call methods on favoritesBySubject.get(i) without a null check.
		for (int i = 0; i < TOTAL_SUBJECTS_COUNT; i++)
		{
			favoritesBySubject.put(i, new ArrayList<>());
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ADD_FAVORITE);
		filter.addAction(ACTION_REMOVE_FAVORITE);
		// The receiver is registered here and unregistered in onDestroy, so it stays active for
		// the fragment's whole life rather than just the view's.
		LocalBroadcastManager.getInstance(getActivityContext()).registerReceiver(favoriteReceiver, filter);
		return inflater.inflate(R.layout.fragment_favorite, container, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Clearing the guard lets the page open another detail after the user returns.
		pendingDetail = null;
		SubjectItem dirtySubject = subjectAdapter.getSubject(currentSubject);
		// A subject flagged dirty is reloaded: its list is emptied and its page marked unloaded,
		// so switchSubject starts a new loader and loads the page again.
		if (dirtySubject.dirty)
		{
			favoritesBySubject.get(dirtySubject.id).clear();
			pageLoaded[dirtySubject.id] = false;
			dirtySubject.dirty = false;
			switchSubject(dirtySubject.id);
		}
	}

	@Override
	public void onDestroy()
	{
		// Any running loader is cancelled before the receiver is removed.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		LocalBroadcastManager.getInstance(getActivityContext()).unregisterReceiver(favoriteReceiver);
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Each WebView is stored at its subject index. initWebView dereferences all eleven, so
		// every slot must be filled before it runs.
		webViews[SUBJECT_ALL_INDEX] = ((WebView) findView(R.id.favorite_webview));
		webViews[SUBJECT_MATH_INDEX] = ((WebView) findView(R.id.math_webview));
		webViews[SUBJECT_PHY_INDEX] = ((WebView) findView(R.id.phy_webview));
		webViews[SUBJECT_CHEM_INDEX] = ((WebView) findView(R.id.chem_webview));
		webViews[SUBJECT_BIO_INDEX] = ((WebView) findView(R.id.bio_webview));
		webViews[SUBJECT_GEO_INDEX] = ((WebView) findView(R.id.geo_webview));
		webViews[SUBJECT_WRI_INDEX] = ((WebView) findView(R.id.wri_webview));
		webViews[SUBJECT_ENG_INDEX] = ((WebView) findView(R.id.eng_webview));
		webViews[SUBJECT_HIS_INDEX] = ((WebView) findView(R.id.his_webview));
		webViews[SUBJECT_POL_INDEX] = ((WebView) findView(R.id.pol_webview));
		webViews[SUBJECT_CHIN_INDEX] = ((WebView) findView(R.id.chin_webview));
		initWebView();
		coverView = findView(R.id.cover_view);
		emptyView = findView(R.id.empty_view);
		TextView headerText = (TextView) findView(R.id.header_text);
		headerText.setText(R.string.title_favorite);
		headerText.setOnClickListener(new FavoriteBackListener(this));
		loadingBar = ((ProgressBar) findView(R.id.pb_loading));
		subjectText = ((TextView) findView(R.id.tv_subject_view));
		subjectContainer = findView(R.id.tv_subject_container);
		subjectTriangle = ((ImageView) findView(R.id.subject_triangle));
		subjectContainer.setOnClickListener(new FavoriteMenuClickListener(this));
		// Opening on the all-subjects tab starts the first load.
		switchSubject(SUBJECT_ALL_INDEX);
	}

	/**
	 * This only builds subjectPopup and does not show it. Focusable plus outside-touchable lets a
	 * touch outside the popup dismiss it.
	 */
	final void showSubjectPopup()
	{
		LayoutInflater layoutInflater = LayoutInflater.from(getActivityContext());
		View contentView = layoutInflater.inflate(R.layout.subject_pop_layout, (ViewGroup) getView(), false);
		ListView subjectList = (ListView) contentView.findViewById(R.id.lv_subject);
		subjectList.setAdapter(subjectAdapter);
		subjectList.setDivider(new ColorDrawable(getResources().getColor(R.color.subject_divider)));
		subjectList.setDividerHeight(2);
		subjectList.setOnItemClickListener(new FavoriteItemClickListener(this));
		subjectPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		subjectPopup.setFocusable(true);
		subjectPopup.setOutsideTouchable(true);
		subjectPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		subjectPopup.setOnDismissListener(new FavoriteDismissListener(this));
	}

	/**
	 * Synchronized with loadNextFavorite, which the page script calls from the WebView's own
	 * thread.
	 */
	synchronized void switchSubject(int subjectIndex)
	{
		if (currentSubject != subjectIndex)
		{
			// The old WebView is hidden only on a real switch. Re-entering the same index keeps it
			// as it is.
			webViews[currentSubject].setVisibility(View.GONE);
		}
		if ((loadTask != null) && (loadTask.index != subjectIndex))
		{
			loadTask.cancel(true);
		}
		// A filled list is shown at once without starting a loader.
		if (!ListUtils.isEmpty(favoritesBySubject.get(subjectIndex)))
		{
			webViews[subjectIndex].setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
		}
		else
		{
			webViews[subjectIndex].setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			coverView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
			// A new loader starts unless one for this subject is still running. Cancelled or
			// finished tasks, or tasks for another subject, are replaced.
			if ((loadTask == null) || (loadTask.index != subjectIndex) || (loadTask.isCancelled()) || (loadTask.getStatus() == AsyncTask.Status.FINISHED))
			{
				if (loadTask != null)
				{
					loadTask.cancel(true);
				}
				loadTask = new FavoriteItemLoader(this, subjectIndex);
				loadTask.start(new Integer[0]);
			}
			// The page is loaded only once per WebView. onPageFinished sets the flag that skips
			// this on later switches.
			if (!pageLoaded[subjectIndex])
			{
				webViews[subjectIndex].loadUrl("file:///android_asset/favorite.html");
			}
		}
		// This is set last so that the hide at the top of a later call acts on the previous
		// subject.
		currentSubject = subjectIndex;
	}

	/**
	 * When isRotate is true the view turns from 180 to 0 degrees, otherwise from 0 to 180, over
	 * 300 ms.
	 */
	static void rotateArrow(View imageView, boolean isRotate)
	{
		ObjectAnimator rotateAnimator;
		if (isRotate)
		{
			rotateAnimator = ObjectAnimator.ofFloat(imageView, "rotation", new float[] { 180.0F, 0.0F });
		}
		else
		{
			rotateAnimator = ObjectAnimator.ofFloat(imageView, "rotation", new float[] { 0.0F, 180.0F });
		}
		rotateAnimator.setDuration(300L);
		rotateAnimator.start();
	}

	void removeFavorite(final Favorite toRemove)
	{
		if (toRemove != null)
		{
			// The favorite is removed from every list, since it can sit in both the combined list
			// and its own subject list. If the visible list becomes empty, the view switches to
			// the empty state.
			for (int i = 0; i < favoritesBySubject.size(); i++)
			{
				List<Favorite> list = favoritesBySubject.get(i);
				if (list.contains(toRemove))
				{
					list.remove(toRemove);
				}
				if ((list.size() == 0) && (i == currentSubject))
				{
					refreshSubjectView(currentSubject);
				}
			}
			// Page-side removal runs later on the handler, after the cached lists are updated.
			handler.post(new FavoriteDelTask(this, "REMOVE_FAVORITE", this, toRemove));
		}
	}

	void addFavorite(final Favorite toAdd)
	{
		if (toAdd != null)
		{
			// Maps the favorite's subject code to a tab index.
			int subjectIndex = subjectAdapter.findPositionByCode(toAdd.subjectCode);
			favoritesBySubject.get(SUBJECT_ALL_INDEX).add(0, toAdd);
			if (subjectIndex != SUBJECT_ALL_INDEX)
			{
				List<Favorite> list = favoritesBySubject.get(subjectIndex);
				// An empty subject list is left empty so switchSubject still treats it as unloaded
				// and starts a loader for it.
				if (!ListUtils.isEmpty(list))
				{
					list.add(0, toAdd);
				}
			}
			handler.post(new FavoriteAddTask(this, "ADD_FRAGMENT", this, toAdd));
		}
	}

	void refreshSubjectView(int subjectIndex)
	{
		// Updates for a subject that is not visible are ignored.
		if (subjectIndex == currentSubject)
		{
			coverView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			if (ListUtils.isEmpty(favoritesBySubject.get(subjectIndex)))
			{
				webViews[subjectIndex].setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				webViews[subjectIndex].setVisibility(View.VISIBLE);
				webViews[subjectIndex].invalidate();
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	// Prefixes the first image source in the question HTML with the site host.
	static void fixImageUrls(Favorite favorite)
	{
		try
		{
			String question = favorite.question;
			// Searches case-insensitively for "<img" and the first ".png", falling back to the
			// first ".jpg". If either is missing, the question is left unchanged.
			int imgIndex = question.toLowerCase(Locale.ENGLISH).indexOf("<img");
			int fullsizePos = question.toLowerCase(Locale.ENGLISH).indexOf(".png");
			fullsizePos = fullsizePos >= 0 ? fullsizePos : question.toLowerCase(Locale.ENGLISH).indexOf(".jpg");
			if ((imgIndex < 0) || (fullsizePos < 0))
			{
				return;
			}
			// start is the position just after src=" following the img tag. For <img
			// src="/a.png">, start is 10 and fullsizePos is 12, so the host prefix is inserted
			// before "/a.png".
			int start = question.indexOf("src=\"", imgIndex) + ("src=\"".length());
			if (start < fullsizePos)
			{
				StringBuilder builder = new StringBuilder();
				builder.append(question.substring(0, start));
				builder.append("http://www.question-bank.example");
				builder.append(question.substring(start));
				favorite.question = builder.toString();
			}
			else
			{
				favorite.question = question;
			}
		}
		catch (Exception e)
		{

		}
	}

	public void onPageFinished(int subjectIndex, WebView view, String url)
	{
		// The flag is set before the page-update task is posted, so later switches to this subject
		// do not reload the page.
		pageLoaded[subjectIndex] = true;
		handler.post(new WebViewCallbackTask(this, "PAGE_UPDATE", this, view, subjectIndex));
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView()
	{
		final FavoriteWebViewClient webViewClient = new FavoriteWebViewClient(this);
		// All WebViews share one client. The tag records each view's subject index.
		for (int i = 0; i < webViews.length; i++)
		{
			final WebView webView = webViews[i];
			webView.setTag(i);
			webView.getSettings().setJavaScriptEnabled(true);
			// Exposes this fragment's @JavascriptInterface methods to the page script under the
			// name "JYTouch".
			webView.addJavascriptInterface(this, "JYTouch");
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.setWebViewClient(webViewClient);
		}
	}

	@JavascriptInterface
	public String getHtmlData()
	{
		// The pending HTML is returned once and then cleared, so a repeated call gets an empty
		// string until new data is set.
		String temp = htmlData == null ? "" : htmlData;
		htmlData = null;
		return temp;
	}

	@JavascriptInterface
	public void jsCallback()
	{
		// JavaScript interface calls arrive on a WebView background thread, so UI work is posted
		// to the handler.
		handler.post(new FavoriteRefreshTask(this, "Callback", this));
	}

	@JavascriptInterface
	public void showDetail(int subjectId, String url)
	{
		// Repeated taps are ignored while a detail task is pending, until onResume resets the
		// guard.
		if (pendingDetail == null)
		{
			pendingDetail = new OpenDetailTask(this, "SHOW_DETAIL", this, subjectId, url);
			TaskExecutor.execute(pendingDetail);
		}
	}

	@JavascriptInterface
	public void onDataChanged(int subjectIndex)
	{

	}

	@Override
	public boolean onFragmentBackPressed()
	{
		// Finishes the host activity with a slide-out transition and returns true to consume the
		// back press.
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		return true;
	}

	@JavascriptInterface
	public synchronized void loadNextFavorite()
	{
		// Starts a loader for the visible subject unless one for it is still running, cancelling
		// any other loader that is still live.
		if ((loadTask == null) || (loadTask.getStatus() == AsyncTask.Status.FINISHED) || (loadTask.isCancelled()) || (loadTask.index != currentSubject))
		{
			if ((loadTask != null) && (!loadTask.isCancelled()))
			{
				loadTask.cancel(true);
			}
			loadTask = new FavoriteItemLoader(this, currentSubject);
			loadTask.start(new Integer[0]);
		}
	}
}
