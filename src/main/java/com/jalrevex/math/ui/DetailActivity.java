/*
 * Hosts the detail screen and gives its DetailFragment the title, source URL, content, subject id
 * and two flags, each read from the current intent. onCreate finds the fragment by tag and logs
 * the subject. onNewIntent stores the new intent before asking the fragment to reload, so the
 * getters return the new values.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class DetailActivity extends SwipableActivity implements
        DetailInfoProvider
{

    private DetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        super.setupSwipe();
        detailFragment = (DetailFragment) getSupportFragmentManager()
                .findFragmentByTag("DetailFragment");
        // A missing subjectID defaults to 20, the same default getSubjectId uses.
        int subjectId = getIntent().getIntExtra("subjectID", 20);
        MobclickAgent.onEvent(getActivityContext(), "detail_all",
                AppUtils.getSubjectName(subjectId));

        DailyReportManager.getInstance().getCrashRecord()
                .recordDetail(subjectId);
    }

    @Override
    public String getSourceUrl()
    {
        String url = getIntent().getStringExtra("srcUrl");
        // 如果调用的是搜索添加keyword的url，则去掉keyword参数
        int keywordBegin = url.indexOf("&keyword");
        if (keywordBegin != -1)
        {
            url = url.substring(0, keywordBegin) + "&n=1";
        }
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        {
            url = "http://" + url;
        }
        return url;
    }

    @Override
    public int getSubjectId()
    {
        return getIntent().getIntExtra("subjectID", 20);
    }

    @Override
    public String getContentText()
    {
        return getIntent().getStringExtra("content");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        detailFragment.reloadContent();
    }

    /**
     * Falls back to the result_detail string when the title extra is null or empty.
     */
    @Override
    public String getTitleText()
    {
        String titleString = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(titleString))
            return getString(R.string.result_detail);
        else
            return titleString;
    }

    @Override
    public boolean isTopicArgs()
    {
        return getIntent().getBooleanExtra("args-topic", false);
    }

    @Override
    public boolean isNewResultFlag()
    {
        return getIntent().getBooleanExtra("flag-new-result", false);
    }
}
