/*
 * Builds the about screen. It shows the app version with a "v" prefix and renders two HTML string
 * resources into text views. It also makes the title icon a hidden tap counter that shows the
 * distribution channel in a long toast.
 */
package com.jalrevex.math.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.widget.MessageToast;

public class AboutActivity extends SwipableActivity implements View.OnClickListener {

    private View iconTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_new);
        setupSwipe();
        setupTitleBar();
        TextView versionNameTv = (TextView) findView(R.id.version_name);
        String versionName = JalrevexApplication.getInstance().getVersionName();
        // A missing or empty version name is shown as "v1.0".
        if (TextUtils.isEmpty(versionName)) {
            versionName = "1.0";
        }
        versionName = "v" + versionName;
        versionNameTv.setText(versionName);

        TextView aboutWechat = (TextView) findView(R.id.tv_about_wechat);
        aboutWechat.setText(Html.fromHtml(getString(R.string.about_wechat)));
        TextView aboutQQ = (TextView) findView(R.id.tv_about_qq);
        aboutQQ.setText(Html.fromHtml(getString(R.string.about_qq)));

        iconTitle = findView(R.id.icon_title);
        iconTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tap count lives in the icon's view tag. The first tap sets 1, later taps add one up
        // to 6, and the seventh tap sees 6, shows the channel and resets to 0. From 0 it again
        // takes seven taps (0→6, then the toast), so every round needs seven taps.
        if(v == iconTitle) {
            if(iconTitle.getTag() == null) {
                iconTitle.setTag(1);
            } else {
                int times = (Integer) iconTitle.getTag();
                if(times == 6) {
                    iconTitle.setTag(0);
                    MessageToast.makeText(getActivityContext(),
                            getString(R.string.current_channel) + JalrevexApplication.getInstance().getChannel(), Toast.LENGTH_LONG).show();
                    iconTitle.setTag(0);
                } else {
                    iconTitle.setTag(times + 1);
                }
            }
        }
    }
}
