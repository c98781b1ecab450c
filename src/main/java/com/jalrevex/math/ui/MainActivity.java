/*
 * Home screen that hosts the home fragment in R.id.container next to the navigation drawer
 * fragment. The drawer carries badge dots for push messages, developer feedback replies and app
 * updates. onResume refreshes online config, triggers the update check and registers for push
 * messages. It also uses shared preferences to set the feedback dot and to decide whether to sync
 * the feedback conversation. The back key goes to the drawer first; otherwise two presses are
 * needed to exit.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.android.volley.Request;
import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.push.MessageReceiver;
import com.jalrevex.math.push.PushManager;
import com.jalrevex.math.push.PushMessage;
import com.jalrevex.math.ui.listener.PushMessageListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zyt.common.BaseActivity;
import com.zyt.common.ResumableFragment;
import com.zyt.common.util.ListUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 主界面，有两个子Fragment，一个是首页Fragment，另一个是侧滑出来的Drawer
 * 
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PushMessageListener, NavigationListener,
        DrawerRefreshListener, Conversation.SyncListener, UmengUpdateListener {
	/**
	 * Exit confirmation toast; it is cancelled and set to null whenever the pending exit ends.
	 */
	Toast exitToast;

	/**
	 * 是否待定退出状态，第一次点击返回的时候变为true
	 */
	boolean exitPending;

	/**
	 * Navigation Drawer侧滑Fragment
	 */
	DrawerFragment drawerFragment;

	/**
	 * 是否有待定状态
	 */
	private boolean pendingState;

	/**
	 * 检查更新任务
	 */
	private Request updateRequest;

	/**
	 * 检查应用更新
	 * 
	 * @param rsp
	 *            返回的参数
	 */
	private void checkUpdate(UpdateResponse rsp) {
		// Only one update request is active at a time: any earlier request is cancelled before the
		// new one is queued.
		if (updateRequest != null) {
			updateRequest.cancel();
		}
		UpdateCheckListener callback = new UpdateCheckListener(this, rsp);
		updateRequest = ApiClient.getInstance().checkUpdate(callback);
		ApiClient.getInstance().getRequestQueue().add(updateRequest);
	}

	/**
	 * 推送消息收到时
	 */
	@Override
	public void onPushMessage(PushMessage message) {
		// A null message is ignored; any other message turns on the drawer's message dot.
		if (message == null)
			return;
		drawerFragment.setMessageDot(true);
	}

	@Override
	public boolean hasPendingState() {
		return pendingState;
	}

	@Override
	public void setPendingState(boolean pending) {
		pendingState = pending;
	}

	/**
	 * 显示首页Fragment
	 * 
	 * @param animate
	 *            入场时是否要动画
	 */
	public void showHomeFragment(boolean animate) {

		FragmentManager manager = getSupportFragmentManager();
		// Looked up by tag so repeat calls reuse the fragment. The first call adds it with a
		// replace transaction. Later calls pop the back stack and tell the existing fragment it is
		// showing again, which requires it to be a ResumableFragment.
		Fragment fragment = manager.findFragmentByTag("HomeFragment");
		if (fragment == null) {
			fragment = HomeFragmentFactory.create();
			FragmentTransaction transaction = manager.beginTransaction();
			// Enter, exit and pop animations are set together; onCreate passes false, so the first
			// display is not animated.
			if (animate) {
				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
			transaction.replace(R.id.container, fragment, "HomeFragment").commit();
		} else {
			// 告知首页
			manager.popBackStack();
			((ResumableFragment) fragment).onFragmentResume();
		}
	}

	@Override
	public boolean hasCurrentFragment() {
		// Relies on drawerFragment being assigned in onCreate.
		return drawerFragment.getCurrentFragment() != null;
	}

	@Override
	public void onDrawerRefresh() {
		if (drawerFragment != null) {
			drawerFragment.refresh();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Drawer先处理返回键
		if (drawerFragment.onFragmentBackPressed()) {
			// The drawer consumed the back press, so any pending exit is dropped along with its
			// toast.
			exitPending = false;
			if (exitToast != null) {
				exitToast.cancel();
				exitToast = null;
			}
		} else {
			// A second press while pending exits. ResetStateRunnable is scheduled for 2000 ms after the
			// first press.
			if (exitPending) {
				super.onBackPressed();
				if (exitToast != null) {
					exitToast.cancel();
					exitToast = null;
				}
			} else {
				exitPending = true;
				exitToast = Toast.makeText(getActivityContext(), R.string.exit_confirm_tips, Toast.LENGTH_SHORT);
				exitToast.show();
				TaskExecutor.executeDelayed(new ResetStateRunnable(this), 2000L);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The home fragment is shown before the drawer fragment is looked up from the layout and
		// set up with the DrawerLayout; later callbacks depend on drawerFragment being set.
		showHomeFragment(false);

		drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.nav_drawer);
		drawerFragment.setup(R.id.nav_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling the queued update request on pause stops its result from being delivered
		// while the screen is not active.
		if (updateRequest != null) {
			updateRequest.cancel();
			updateRequest = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Registered on each resume (once, as the receiver keeps no duplicate); let go at the end.
		MessageReceiver.unregister(this);
		super.onDestroy();
	}

	/**
	 * 开发者回复过来了
	 */
	@Override
	public void onReceiveDevReply(List<Reply> replies) {
		// A null or empty reply list clears the dot and stores feedback_new as false, which is the
		// flag onResume reads.
		boolean hasReplies = !ListUtils.isEmpty(replies);
		drawerFragment.setFeedbackDot(hasReplies);
		getPreferences().edit().putBoolean("feedback_new", hasReplies).apply();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.updateOnlineConfig(getActivityContext());
		UmengUpdateAgent.setUpdateListener(this);
		UmengUpdateAgent.forceUpdate(getActivityContext());
		MessageReceiver.register(this);
		TaskExecutor.execute(new NoOpRunnable(this));

		// Runs only on the first resume: it stores feedback_new as true plus a MM-dd HH:mm
		// timestamp, so a fresh install starts with the feedback dot on.
		if (!getPreferences().contains("feedback_default_time")) {
			getPreferences()
					.edit()
					.putBoolean("feedback_new", true)
					.putString(
							"feedback_default_time",
							new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(System.currentTimeMillis()))
					.apply();
		}

		Conversation conversation = new FeedbackAgent(getActivityContext()).getDefaultConversation();
		boolean hasNewReply = getPreferences().getBoolean("feedback_new", false);
		drawerFragment.setFeedbackDot(hasNewReply);
		// 没有新的回复时同步一下
		if (!hasNewReply) {
			// onReceiveDevReply then updates both the dot and the stored flag from the synced
			// replies.
			conversation.sync(this);
		}

		// The message dot mirrors PushManager's unread count; a count of 0 hides it.
		int unread = PushManager.getInstance(getActivityContext()).getUnreadCount();
		drawerFragment.setMessageDot(unread > 0);
	}

	@Override
	public void onSendUserReply(List<Reply> replies) {
		// NOP
	}

	@Override
	public void onUpdateReturned(int code, UpdateResponse response) {
		switch (code) {
		// Only code 0 is handled; every other code leaves the update dot unchanged.
		case 0: // has update
			drawerFragment.setUpdateDot(true);
			long lastCheck = getPreferences().getLong("umeng_update_time", 0L);
			// 86400000 ms is 24 hours. With umeng_update_time absent, lastCheck is 0 and the check
			// always runs; otherwise it runs only after a full day has passed.
			if (System.currentTimeMillis() - lastCheck >= 86400000L) {
				checkUpdate(response);
			}
			break;
		default:
			break;
		}
	}
}
