/*
 * Clicks the follow button once without and once with a com.tencent.mm package known to
 * Robolectric's package manager, expecting first a toast and no started activity, then the launch
 * intent.
 */
package com.jalrevex.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The WeChat invite: opens WeChat when it is installed, else says it isn't.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteWechatActivityTest {

    @Test
    public void followOpensWechatOnlyWhenInstalled() {
        JalrevexApplication app = JalrevexApplication.getInstance();
        InviteWechatActivity invite = Robolectric.buildActivity(InviteWechatActivity.class,
                new Intent(app, InviteWechatActivity.class)).setup().get();

        invite.findViewById(R.id.btn_follow).performClick();
        assertEquals("您还没有安装微信软件", ShadowToast.getTextOfLatestToast());
        // The first click must start nothing at all, not just show the toast.
        assertNull(shadowOf(invite).getNextStartedActivity());

        // Setting packageName alone is enough for the shadow package manager to list the package
        // as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        invite.findViewById(R.id.btn_follow).performClick();
        Intent started = shadowOf(invite).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", started.getComponent().getClassName());
        // Masking keeps the check true whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
