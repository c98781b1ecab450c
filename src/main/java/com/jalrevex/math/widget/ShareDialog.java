/*
 * A dialog offering share targets in a grid, with a cancel button. setShareContent must be given
 * info to build the social service; until then, share does nothing. Tapping a grid item maps its
 * position to a platform and posts the share with the listener set by setPostListener. The dialog
 * is then dismissed.
 */
package com.jalrevex.math.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.module.ShareInfo;
import com.jalrevex.math.ui.SharePlatformAdapter;
import com.jalrevex.math.util.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class ShareDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Activity activity;
	private GridView gridView;
	private SharePlatformAdapter adapter;
	public UMSocialService socialService;
	/**
	 * 分享结果监听
	 */
	private SnsPostListener postListener;
	private View cancelButton;

	public ShareDialog(Activity context) {
		super(context, R.style.Theme_ShareDialog);
		this.activity = context;
	}

	public void setShareContent(ShareInfo info) {
		if (null != info) {
			// A null info leaves any service already built in place.
			socialService = ShareHelper.setupShare(this.activity, null, info.getTitle(), info.getContent(), info.getTargetUrl(), info.getImageUrl());
		}
	}

	public void share(SHARE_MEDIA mdia) {
		if (socialService != null) {
			// The share uses the listener set last, so setPostListener has to be called before
			// share.
			socialService.postShare(activity, mdia, this.postListener);
		}
	}
	
	public void setPostListener(SnsPostListener postListener) {
		this.postListener = postListener;
	}

	/**
	 * Only the cancel button registers this listener, so any click that reaches here closes the
	 * dialog.
	 */
	@Override
	public void onClick(View v) {
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are created in onCreate, so the grid and the cancel button exist only once the
		// dialog is first shown.
		setContentView(R.layout.share_box_layout);

		gridView = (GridView) findViewById(R.id.gv_share);
		adapter = new SharePlatformAdapter(getContext());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		cancelButton = findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions 0 to 3 must follow the order of the adapter's items. Any other position shares
		// nothing but still closes the dialog.
		switch (position) {
			case 0:
				share(SHARE_MEDIA.QQ);
				break;
			case 1:
				share(SHARE_MEDIA.QZONE);
				break;
			case 2:
				share(SHARE_MEDIA.WEIXIN);
				break;
			case 3:
				share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
		}
		this.dismiss();
	}

}
