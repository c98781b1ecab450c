/*
 * Settings screen with entries for sharing the app, checking for updates, the about page, clearing
 * cached camera pictures and a help page, plus a push switch. Toggling the switch asks the push
 * service to register or unregister. The result arrives later in onPushSwitchResult, which saves
 * the preference only on success and otherwise flips the checkbox back without sending another
 * request. The cache size is measured again on every resume, and that value decides whether
 * clearing needs a confirmation. Sharing and the update check are set up in onCreate, and the
 * receiver registered there is unregistered in onDestroy.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.push.MessageReceiver;
import com.jalrevex.math.ui.listener.PushSwitchListener;
import com.jalrevex.math.util.FileUtils;
import com.jalrevex.math.util.ShareHelper;
import com.jalrevex.math.widget.DialogType;
import com.jalrevex.math.widget.MessageBoxDialog;
import com.jalrevex.math.widget.MessageToast;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;

public class SettingsActivity extends SwipableActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PushSwitchListener {

	private UMSocialService shareService;
	private CheckBox pushCheckBox;
	private MessageBoxDialog confirmDialog;
	/**
	 * Size of the camera directory in bytes from the last measurement. Zero skips the clear-cache
	 * confirmation and shows a toast instead.
	 */
	private float cacheSize;
	private TextView clearCacheText;
	/**
	 * Set when a failed push result reverts the checkbox, so the change callback this causes does
	 * not send another request.
	 */
	private boolean suppressPushToggle;
	/**
	 * Push results are acted on only after the checkbox has changed; before that, only the
	 * analytics event is sent.
	 */
	private boolean userToggledPush;
	/**
	 * True while the share board is open, so Back closes the board instead of the screen.
	 */
	boolean shareBoardShowing;

	boolean checkingUpdate;
	View newVersionBadge;

	private SocializeListeners.SnsPostListener shareListener = new SharePostListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		super.setupSwipe();
		super.setupTitleBar();

		findView(R.id.btn_share_app).setOnClickListener(this);
		findView(R.id.btn_check_app).setOnClickListener(this);
		findView(R.id.btn_about_app).setOnClickListener(this);
		findView(R.id.btn_clear_pic_catch).setOnClickListener(this);

		clearCacheText = (TextView) findViewById(R.id.tv_clear_pic_cache);

		findView(R.id.btn_search_cheats).setOnClickListener(this);

		pushCheckBox = (CheckBox) findView(R.id.checkbox_push);
		// The saved state is restored before the listener is attached, so restoring it neither
		// registers nor unregisters push.
		pushCheckBox.setChecked(getPreferences().getBoolean("xg_push_switch", true));
		pushCheckBox.setOnCheckedChangeListener(this);

		initUpdateAndShare();

		MessageReceiver.register(this);

		newVersionBadge = findView(R.id.iv_new);
	}

	@Override
	protected void onResume() {
		// The size is measured on every resume, so the label is current whenever the screen
		// returns.
		updateCacheSizeText();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_app:
			MobclickAgent.onEvent(getActivityContext(), "menu_click", getString(R.string.setting_share_app));
			if (shareService != null) {
				shareService.openShare((Activity) getActivityContext(), shareListener);
				shareBoardShowing = true;
			}
			break;
		case R.id.btn_check_app:
			DailyReportManager.getInstance().getSessionRecord().recordCheckUpdate();
			MobclickAgent.onEvent(getActivityContext(), "menu_click", getString(R.string.setting_new_version));
			MobclickAgent.onEvent(getActivityContext(), "sidebar_button_all", getString(R.string.setting_new_version));
			checkingUpdate = true;
			UmengUpdateAgent.forceUpdate(getActivityContext());
			break;
		case R.id.btn_about_app:
			DailyReportManager.getInstance().getSessionRecord().recordAbout();
			MobclickAgent.onEvent(getActivityContext(), "menu_click", getString(R.string.setting_jalrevex_math));
			MobclickAgent.onEvent(getActivityContext(), "sidebar_button_all", getString(R.string.setting_jalrevex_math));
			startActivity(new Intent(getActivityContext(), AboutActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_clear_pic_catch:
			DailyReportManager.getInstance().getSessionRecord().recordClearCache();
			MobclickAgent.onEvent(getActivityContext(), "sidebar_button_all", "清空缓存");
			if (cacheSize == 0) {
				MessageToast.makeText(getActivityContext(), "暂无缓存", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is built once and reused on later clicks.
				if (confirmDialog == null) {
					confirmDialog = new MessageBoxDialog(getActivityContext(), DialogType.CANCEL_OK, "提示", "确定要删除所有缓存?", new ClearCacheListener(this));
					confirmDialog.setPositiveText(R.string.remain);
					confirmDialog.setNegativeText(R.string.delete);
				}
				confirmDialog.show();
			}
			break;
		case R.id.btn_search_cheats:
			DailyReportManager.getInstance().getSessionRecord().recordSearchCheats();
			MobclickAgent.onEvent(getActivityContext(), "sidebar_button_all", "拍题秘籍");
			Intent intent = new Intent(getActivityContext(), BrowserActivity.class);
			intent.putExtra("url", "http://www.app-server.example/html/app-capture-help.html?");
			intent.putExtra("show_title", false);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		userToggledPush = true;
		// Every change, whether from the user or from code, calls the push service unless
		// suppression is set. The flag is cleared after one change.
		if (!suppressPushToggle) {
			if (isChecked) {
				XGPushManager.registerPush(this);
			} else {
				XGPushManager.unregisterPush(this);
			}
		}
		suppressPushToggle = false;
	}

	@Override
	public void onPushSwitchResult(boolean isEnable, boolean isSuccess) {
		MobclickAgent.onEvent(this, "sidebar_button_all", "消息推送");
		if (userToggledPush) {
			SharedPreferences.Editor editor = getPreferences().edit();
			// On failure the checkbox is flipped back below, and suppression makes that flip skip
			// the push call.
			suppressPushToggle = !isSuccess;
			String text;
			if (isEnable) {
				if (isSuccess) {
					editor.putBoolean("xg_push_switch", true);
					text = getResources().getString(R.string.open_success);
				} else {
					text = getResources().getString(R.string.open_failed);
					pushCheckBox.setChecked(false);
				}
			} else {
				if (isSuccess) {
					editor.putBoolean("xg_push_switch", false);
					text = getResources().getString(R.string.close_success);
				} else {
					text = getResources().getString(R.string.close_failed);
					pushCheckBox.setChecked(true);
				}
			}
			// The preference changes only on success; on failure the editor holds no new value.
			editor.apply();
			MessageToast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		MessageReceiver.unregister(this);
		super.onDestroy();
	}

	final void updateCacheSizeText() {
		// For example, 1536 bytes gives 1.5 and "1.5KB". 1,100,000 bytes is at least 1 << 20
		// (1,048,576), so it gives 1.049..., cut to "1.0MB".
		cacheSize = FileUtils.getDirSize(FileUtils.getCameraDir(this));
		String result;
		if (cacheSize == 0) {
			result = "0KB";
		} else if (cacheSize < 1 << 20) {
			String string = cacheSize / 1024 + "";
			// Cutting one digit past the decimal point truncates the value rather than rounding
			// it.
			String substr = string.substring(string.lastIndexOf("."));
			if (substr.length() >= 2) {
				string = string.substring(0, string.lastIndexOf(".") + 2);
			}
			result = string + "KB";
		} else {
			String string = cacheSize / 1024 / 1024 + "";
			String substr = string.substring(string.lastIndexOf("."));
			if (substr.length() >= 2) {
				string = string.substring(0, string.lastIndexOf(".") + 2);
			}
			result = string + "MB";
		}
		clearCacheText.setText(getResources().getString(R.string.setting_clear_pic_catch) + "(" + result + ")");
	}

	@Override
	public void onBackPressed() {
		if (shareBoardShowing) {
			shareService.dismissShareBoard();
			shareBoardShowing = false;
		} else {
			super.onBackPressed();
		}
	}

	private void initUpdateAndShare() {
		MobclickAgent.updateOnlineConfig(this);

		shareService = ShareHelper.setupShare(this, getResources().getString(R.string.share_box_title), getResources().getString(R.string.share_app_title), getResources().getString(R.string.share_app_text), "http://www.app-server.example/html/share.html?from=android", null);

		UmengUpdateAgent.setUpdateListener(new UpdateListener(this));
		// An update check is also forced once when the screen opens, and the listener set just
		// before receives its outcome.
		UmengUpdateAgent.forceUpdate(getActivityContext());
	}
}
