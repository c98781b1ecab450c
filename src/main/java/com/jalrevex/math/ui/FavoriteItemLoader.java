/*
 * Fetches the next page of up to 10 favorites for one subject off the main thread, then hands them
 * to that subject's web page. Paging continues after the id of the last favorite already held in
 * favoritesBySubject. onResult appends the new items and refreshes the subject view. When the page
 * is ready, it also stores the built HTML in fragment.htmlData and calls the page's JavaScript
 * callback.
 */
package com.jalrevex.math.ui;

import android.text.TextUtils;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.content.FavoriteManager;
import com.jalrevex.math.module.Favorite;
import com.zyt.common.content.BaseAsyncTask;
import com.zyt.common.util.ListUtils;

import java.util.List;

class FavoriteItemLoader extends BaseAsyncTask<Integer, Void, List<Favorite>> {

	final FavoriteFragment fragment;
	final int index;

	FavoriteItemLoader(FavoriteFragment fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	/**
	 * The last favorite's id is the paging cursor; null for an empty list means the fetch starts
	 * from the beginning.
	 */
	Long getLastFavoriteId(int index) {
		List<Favorite> list = fragment.favoritesBySubject.get(index);
		return !ListUtils.isEmpty(list) ?
				list.get(list.size() - 1).id : null;
	}

	@Override
	protected List<Favorite> doInBackground(Integer... args) {
		// The item template is read from the raw resource the first time it is needed and is then
		// cached on the fragment for later loads.
		if (TextUtils.isEmpty(fragment.templateHtml)) {
			fragment.templateHtml = fragment.readRawResource(R.raw.favorite_item_template);
		}
		List<Favorite> result = FavoriteManager.getInstance().getFavorites(
				fragment.subjectAdapter.getCodeById(index),
				getLastFavoriteId(index), 10);
		// wait up to about 3 seconds for the page to finish loading
		int count = 0;
		// Each pass sleeps 300 ms, so after 10 passes, about 3000 ms, the loop gives up. An
		// interrupt also ends the wait early, and the fetched result is returned either way.
		while (!fragment.pageLoaded[index]) {
			if (count < 10) {
				try {
					Thread.sleep(300);
					count++;
				} catch (InterruptedException e) {
					break;
				}
			} else {
				break;
			}
		}
		return result;
	}

	@Override
	protected void onResult(List<Favorite> result) {
		// This list must already exist in favoritesBySubject for the index, because new items are
		// appended to it in place.
		List<Favorite> data = fragment.favoritesBySubject.get(index);
		if (!ListUtils.isEmpty(result)) {
			data.addAll(result);
		}
		// With nothing to show, or with a page that is still not ready, only the native view is
		// refreshed and no script is run.
		if (ListUtils.isEmpty(data) || !fragment.pageLoaded[index]) {
			fragment.refreshSubjectView(index);
		} else {
			// HTML is built from this page of results only, not the whole list, so the page
			// receives just the new items.
			String html = fragment.buildFavoritesHtml(result);
			if (TextUtils.isEmpty(html)) {
				fragment.refreshSubjectView(index);
			} else {
				// The HTML is left on the fragment for the page to pick up; WebViewCallbackTask
				// also checks this field before calling back.
				fragment.htmlData = html;
				StringBuilder url = new StringBuilder();
				// This produces, for example, javascript:callback(false,"code") with the subject's
				// code.
				url.append("javascript:callback(false,");
				url.append("\"" + fragment.subjectAdapter.getCodeById(index) + "\");");
				fragment.webViews[index].loadUrl(url.toString());
				fragment.refreshSubjectView(index);
			}
		}
	}
}
