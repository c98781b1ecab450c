/*
 * Lists share targets. Each row pairs an icon from a fixed table with the name at the same index
 * in the share_platforms string array.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

public class SharePlatformAdapter extends BaseAdapter {
	/**
	 * Must follow the order of share_platforms. getView indexes both arrays by the same position,
	 * so the name array may hold no more than these four entries.
	 */
	private int[] icons = { R.drawable.sns_qqfriends_icon, R.drawable.sns_qzone_icon,
			R.drawable.sns_weixin_icon, R.drawable.sns_weixin_timeline_icon};

	private String[] platformNames;

	private LayoutInflater inflater;

	public SharePlatformAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		platformNames = context.getResources().getStringArray(R.array.share_platforms);
	}

	@Override
	public int getCount() {
		// The row count comes from the name array, not from the icon table.
		return null == platformNames ? 0 : platformNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data object or id, so callers work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Recycled views are reused, but no holder is kept, so both lookups run on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.share_item, null);
		}

		ImageView shareIcon = (ImageView) view.findViewById(R.id.share_icon);
		TextView shareTitle = (TextView) view.findViewById(R.id.share_title);
		shareIcon.setImageResource(icons[position]);
		shareTitle.setText(platformNames[position]);

		return view;
	}

}
