/*
 * Hosts the history list fragment, which it finds by the tag "HistoryFragment", and reloads the
 * history whenever a new intent reaches the activity.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.homeworks.yscompany.R;

public class HistoryActivity extends SwipableActivity
{
	private HistoryFragment historyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupSwipe();
		setContentView(R.layout.activity_history);
		this.historyFragment = ((HistoryFragment) getSupportFragmentManager().findFragmentByTag("HistoryFragment"));
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest one.
		setIntent(intent);
		// The lookup is repeated in case the fragment was not found in onCreate.
		if (this.historyFragment == null)
		{
			this.historyFragment = ((HistoryFragment) getSupportFragmentManager().findFragmentByTag("HistoryFragment"));
		}
		this.historyFragment.loadHistory();
	}
}
