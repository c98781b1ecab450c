/*
 * Screen with a single follow button that opens the WeChat app. onCreate inflates the layout, sets
 * up swipe and the title bar, listens to the button and registers an app id with the WeChat SDK. A
 * click records an analytics event and checks through PackageManager whether com.tencent.mm is
 * installed. If it is not, a toast is shown; if it is, its LauncherUI activity starts in a new
 * task.
 */
package com.jalrevex.math.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.widget.MessageToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 关注微信公众账号界面
 *
 */
public class InviteWechatActivity extends SwipableActivity implements View.OnClickListener {

	private View followButton;

	private IWXAPI wxApi;

	/**
	 * 注册微信
	 */
	private void registerWechat() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_invite_wechat);
		setupSwipe();
		setupTitleBar();

		followButton = findViewById(R.id.btn_follow);
		followButton.setOnClickListener(this);
		registerWechat();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// btn_follow falls through to default, so any click routed here takes the same path.
		case R.id.btn_follow:
		default:
			MobclickAgent.onEvent(this, "common_click", "马上关注微信");
			PackageInfo pi = null;
			try {
				pi = this.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// A NameNotFoundException leaves pi null, which is treated as WeChat not being
			// installed.
			if (pi == null) {
				MessageToast.makeText(this, "您还没有安装微信软件", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

}
