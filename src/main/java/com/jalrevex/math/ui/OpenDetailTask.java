/*
 * Opens the detail screen for a favorite that was tapped in the favorites page. The intent carries
 * the subject id, the source URL, an empty search key and a favorite flag. It also carries the
 * stored question text when a saved favorite matches the URL. The detail screen slides in from the
 * right.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.content.FavoriteManager;
import com.jalrevex.math.module.Favorite;
import com.zyt.common.FragmentTask;

class OpenDetailTask extends FragmentTask {

	final FavoriteFragment fragment;
	final int subjectId;
	final String url;

	OpenDetailTask(FavoriteFragment fragment, String id,
				   Fragment host, int subjectId, String url) {
		super(id, host);
		this.fragment = fragment;
		this.subjectId = subjectId;
		this.url = url;
	}

	@Override
	public void runTask() {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivityContext(), DetailActivity.class);
		intent.putExtra("subjectID", subjectId);
		intent.putExtra("srcUrl", url);
		// The search key is passed as an empty string.
		intent.putExtra("search_key", "");
		intent.putExtra("favorite", true);
		// The favorite is looked up by its URL; when none is found, the intent has no "content"
		// extra.
		Favorite f = FavoriteManager.getInstance().getFavorite(url);
		if (f != null) intent.putExtra("content", f.question);
		fragment.startActivity(intent);
		fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
