/*
 * Receives favorite add and delete broadcasts and forwards the Favorite carried in each intent to
 * the fragment.
 */
package com.jalrevex.math.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrevex.math.module.Favorite;

class FavoriteReceiver extends BroadcastReceiver {

	final FavoriteFragment fragment;

	FavoriteReceiver(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both actions read the Serializable extra "favorite" and cast it to Favorite. Intents
		// with any other action are ignored.
		if ("com.jalrevex.math.favorite.ACTION_ADD".equals(action)) {
			Favorite favorite = (Favorite) intent
					.getSerializableExtra("favorite");
			fragment.addFavorite(favorite);
		} else if ("com.jalrevex.math.favorite.ACTION_DELETE".equals(action)) {
			Favorite favorite = (Favorite) intent
					.getSerializableExtra("favorite");
			fragment.removeFavorite(favorite);
		}
	}
}
