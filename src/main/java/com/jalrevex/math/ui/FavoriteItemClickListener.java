/*
 * Handles a pick from the subject popup. It closes the popup, marks and labels the chosen subject,
 * and then switches the fragment to it.
 */
package com.jalrevex.math.ui;

import android.view.View;
import android.widget.AdapterView;

import com.jalrevex.math.module.Favorite;

import java.util.List;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

	final FavoriteFragment fragment;

	FavoriteItemClickListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
		fragment.subjectPopup.dismiss();
		fragment.subjectAdapter.setSelectedIndex(position);
		SubjectItem item = fragment.subjectAdapter.getSubject(position);
		fragment.subjectText.setText(item.nameRes);
		// a changed subject is reloaded from scratch
		if (item.dirty) {
			List<Favorite> list =
					fragment.favoritesBySubject.get(item.id);
			// Emptying the list makes FavoriteItemLoader.getLastFavoriteId return null, so the
			// next fetch starts from the first page.
			list.clear();
			// Clearing the loaded flag makes the subject's page count as not ready until its page
			// finishes loading again.
			fragment.pageLoaded[item.id] = false;
			item.dirty = false;
		}
		fragment.switchSubject(item.id);
	}
}
