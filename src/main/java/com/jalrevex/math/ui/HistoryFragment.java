/*
 * Lists past searches and reopens one when chosen. loadHistory runs on every fragment resume,
 * cancelling any earlier HistoryTask and starting a new one so only one runs at a time. The list
 * uses HistoryAdapter, and a search header reports input through HistoryHeaderListener.
 * openHistory turns a History record into an intent for the matching result screen.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.homeworks.yscompany.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalrevex.math.module.History;
import com.jalrevex.math.widget.ContentView;
import com.jalrevex.math.widget.HeaderSearchView;
import com.zyt.common.ResumableFragment;
import com.zyt.common.util.ListUtils;

import java.util.List;

public class HistoryFragment extends ResumableFragment
{
	ContentView contentView;
	HistoryAdapter historyAdapter;
	DisplayImageOptions imageOptions;
	HistoryLoader historyLoader;

	private HistoryTask historyTask;
	String[] chineseMonths;
	final List histories = ListUtils.newArrayList();
	boolean loaded = false;
	boolean searching = false;

	public void loadHistory()
	{
		if (this.historyTask != null)
		{
			this.historyTask.cancel(true);
		}
		this.historyTask = new HistoryTask(this);
		this.historyTask.start(new Void[0]);
	}

	/**
	 * searchType 1 is a keyword search: subject 99 opens CompositionActivity and any other subject
	 * opens ResultActivity. Every other type reopens ResultActivity as an OCR result with the
	 * stored image paths and language.
	 */
	protected void openHistory(History hist)
	{
		if (1 == hist.searchType)
		{
			Intent intent;
			if (hist.subject == 99)
			{
				intent = new Intent(getActivityContext(), CompositionActivity.class);
			}
			else
			{
				intent = new Intent(getActivityContext(), ResultActivity.class);
			}
			intent.putExtra("subjectID", hist.subject);
			intent.putExtra("search_key", hist.keyword);
			// CLEAR_TOP reuses an existing instance of the target screen instead of stacking a new
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction("android.intent.action.SEND");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else
		{
			Intent intent = new Intent(getActivityContext(), ResultActivity.class);
			intent.putExtra("subjectID", hist.subject);
			intent.putExtra("search_key", hist.keyword);
			intent.putExtra("ocr_result", true);
			intent.putExtra("search_data_type", 3);
			intent.putExtra("args-image-path", hist.imgUrl);
			intent.putExtra("args-raw-image-path", hist.imgRawUrl);
			intent.putExtra("isHistory", true);
			intent.setAction("android.intent.action.SEND");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("language", hist.language);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_history, container, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The task is cancelled and dropped so it does not run on after the fragment is gone.
		if (this.historyTask != null)
		{
			this.historyTask.cancel(true);
			this.historyTask = null;
		}
	}

	@Override
	public void onFragmentResume()
	{
		super.onFragmentResume();
		loadHistory();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		this.contentView = (ContentView) findView(R.id.content_container);
		ListView historyList = (ListView) findView(R.id.content);
		this.historyAdapter = new HistoryAdapter(this);
		historyList.setAdapter(this.historyAdapter);
		HeaderSearchView header = (HeaderSearchView) findView(R.id.header);
		HistoryHeaderListener searchListener = new HistoryHeaderListener(this);
		header.setListener(searchListener);
		header.setTextListener(searchListener);
		// Images are decoded with integer sample scaling and RGB_565, which uses two bytes per
		// pixel.
		this.imageOptions = new DisplayImageOptions.Builder().cloneFrom(DisplayImageOptions.createSimple()).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.chineseMonths = getResources().getStringArray(R.array.chinese_months);
	}
}
