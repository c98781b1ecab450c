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
		fragment.subjectAdapter.setSelected(position);
		SubjectItem item = fragment.subjectAdapter.getSubjectItem(position);
		fragment.subjectText.setText(item.name);
		// a changed subject is reloaded from scratch
		if (item.dirty) {
			List<Favorite> list =
					fragment.favoritesBySubject.get(item.index);
			list.clear();
			fragment.pageLoaded[item.index] = false;
			item.dirty = false;
		}
		fragment.loadFavorites(item.index);
	}
}
