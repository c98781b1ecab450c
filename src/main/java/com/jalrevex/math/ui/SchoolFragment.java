/*
 * Lets the user pick a school from three stage pages, with a tab row, an underline indicator, a
 * keyword search box and a region button. The pager adapter creates each SchoolItemFragment page
 * and stores it in the fields here. This fragment relays keywords and page changes to those pages
 * and answers their queries with the host's school, type and region code. Choosing a school saves
 * it with the page title as stage, then opens the profile when changing or the grade picker
 * otherwise. Each resume compares area codes, and a new region clears every page list and reloads
 * the visible one.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevex.math.widget.DialogType;
import com.jalrevex.math.widget.HeaderSearchListener;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.MessageBoxDialog;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.zyt.common.ResumableFragment;
import com.zyt.common.util.StringUtils;

import cn.homeworks.yscompany.R;

/**
 * 选择或更改学校界面。
 */
public class SchoolFragment extends ResumableFragment implements
        View.OnClickListener,
        ViewPager.OnPageChangeListener,
        SchoolItemCallback,
        HeaderSearchListener {

    /**
     * Assigned in onAttach. The attaching activity must implement SchoolCallback.
     */
    SchoolCallback callback;//宿主

    private ViewPager pager;
    private SchoolPagerAdapter pagerAdapter;
    private HeaderSearchView headerSearch;//头部标题
    private TextView locationView;//底部地区按钮
    private View primaryTab;
    private View juniorTab;
    private View seniorTab;

    /**
     * Fragment in primary tab.
     */
    SchoolItemFragment primaryFragment;

    /**
     * Fragment in junior tab.
     */
    SchoolItemFragment juniorFragment;

    /**
     * Fragment in senior tab.
     */
    SchoolItemFragment seniorFragment;

    private final static String ARGS_CHANGE_FLAG = "args-change-flag";

    /**
     * Null until the first onFragmentResume. It holds the area code the lists were last loaded
     * for, and getRegionCode returns it.
     */
    private String lastAreaKey;//上次加载时的key

    /**
     * 工厂方法，初始化一个学校选择界面。
     *
     * @param change 是否是”更改学校“界面。
     */
    public static SchoolFragment newInstance(boolean change) {

        // Fragments must be built here, because isChangeFlag reads these arguments and
        // getArguments() has none otherwise.
        SchoolFragment fragment = new SchoolFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARGS_CHANGE_FLAG, change);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 当用户搜索学校
     *
     * @param key 输入的搜索字符串。
     */
    @Override
    public void onKeywordChanged(String key) {
        // Every created page gets the keyword, not only the visible one, so a page that is
        // switched to later is already filtered.
        if (null != primaryFragment) {
            primaryFragment.onKeywordChanged(key);
        }

        if (null != juniorFragment) {
            juniorFragment.onKeywordChanged(key);
        }

        if (null != seniorFragment) {
            seniorFragment.onKeywordChanged(key);
        }
    }

    /**
     * 是否是更改学校界面
     */
    public boolean isChangeFlag() {
        // Precondition: the arguments were set by newInstance.
        return getArguments().getBoolean(ARGS_CHANGE_FLAG);
    }

    /**
     * 当选择学校的时候触发。
     *
     * @param item   选择的学校。
     * @param tabIndex 学校所在的标签页，one of primary, junior and senior.
     */
    @Override
    public void onItemSelected(int tabIndex, SchoolItem item) {
        // The tab index is also the page index, so the tab title becomes the saved key.
        String stage = (String) pagerAdapter.getPageTitle(tabIndex);
        // Example: picking a school on page 2 saves it with the third entry of the schools array
        // as stage.
        callback.saveSchool(item.name, stage);

        // Changing returns to the profile, and the first-time flow continues to the grade picker.
        if (isChangeFlag()) {
            callback.showProfile(true);
        } else {
            callback.showGradePicker(true, false);
        }
    }

    /**
     * 如果position不是当前页，则切换到该页；否则刷新该fragment。
     *
     * @param fragment 对应标签页中的 {@link SchoolItemFragment}
     * @param position 标签页，one of primary, junior and senior.
     * @return 切换了页面时返回true，否则返回false。
     */
    @Override
    public boolean showTab(SchoolItemFragment fragment, int position) {

        // A different page is reached by clicking its tab, which runs onClick and setCurrentItem,
        // so the page-change path refreshes it. A position outside 0 to 2 that is not current
        // switches nothing but still returns true.
        if (position != pager.getCurrentItem()) {

            if (position == 0) {
                primaryTab.performClick();
            } else if (position == 1) {
                juniorTab.performClick();
            } else if (position == 2) {
                seniorTab.performClick();
            }

            return true;
        }

        // The already visible page is refreshed directly, because no page change will fire.
        fragment.onFragmentResume();

        return false;
    }

    @Override
    public SchoolItem getSelectedItem() {
        // The host's school is the selected one; when it is empty nothing is selected.
        if (StringUtils.isEmpty(callback.getSchool())) {
            return null;
        } else {
            // The item is rebuilt from the school name alone, with an empty second value.
            return new SchoolItem(callback.getSchool(), "");
        }
    }

    @Override
    public int getSelectedTab() {
        // An unknown type falls back to index 1, not -1.
        return pagerAdapter.indexOfSchoolType(callback.getSchoolType());
    }

    @Override
    public String getRegionCode() {
        // After onViewCreated this is the area code loaded on the first resume, or null if the
        // host gave null.
        return lastAreaKey;
    }

    /**
     * 切换到某一页时，刷新该页的fragment。
     *
     * @param position 选中的页。
     */
    @Override
    public void onPageSelected(int position) {
        // Only the page that became current is refreshed. The others refresh when they in turn
        // become current.
        if (position == 0) {
            if (null != primaryFragment) {
                primaryFragment.onFragmentResume();
            }
        } else if (position == 1) {
            if (null != juniorFragment) {
                juniorFragment.onFragmentResume();
            }
        } else if (position == 2) {
            if (null != seniorFragment) {
                seniorFragment.onFragmentResume();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast with IllegalArgumentException when the activity is not a SchoolCallback, so
        // callback is never null after attach.
        if (activity instanceof SchoolCallback) {
            callback = (SchoolCallback) activity;
        } else {
            throw new IllegalArgumentException("The activity that contains SchoolFragment should " +
                    "implements SchoolFragment#Callback.");
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks move the pager to pages 0, 1 and 2, and the location label opens the region
        // picker.
        if (v == primaryTab) {
            pager.setCurrentItem(0);
        } else if (v == juniorTab) {
            pager.setCurrentItem(1);
        } else if (v == seniorTab) {
            pager.setCurrentItem(2);
        } else if (v == this.locationView) {
            callback.showRegionPicker(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_school, container, false);
    }

    @Override
    public boolean onFragmentBackPressed() {
        // The keyboard is hidden before any dialog or navigation.
        headerSearch.showKeyboard(false);

        // With no school chosen, the prompt intercepts the back press. Its positive button,
        // labelled choose-next-time, leaves through SchoolDialogCallback, and its negative button,
        // labelled sure, runs nothing.
        if (StringUtils.isEmpty(callback.getSchool())) {

            MessageBoxDialog dialog = new MessageBoxDialog(getActivityContext(), DialogType.CANCEL_OK,
                    getString(R.string.tips), getString(R.string.please_choose_school),
                    new SchoolDialogCallback(this));

            dialog.setPositiveText(R.string.choose_next_time);
            dialog.setNegativeText(R.string.sure);
            dialog.show();

        } else if (!isChangeFlag()) {
            // With a school chosen, the first-time flow goes to the grade picker and the change
            // flow backs out of the activity.
            callback.showGradePicker(true, false);
        } else {
            onActivityBackPressed();
        }

        // Always returns true, so this fragment handles every back press itself.
        return true;
    }

    @Override
    public void onFragmentResume() {

        String location;
        String city = callback.getDefaultCity();
        // Example: if the default city equals the city_area or town string, the label uses the
        // province instead. Province "P" and district "D" then give "P D".
        if (getString(R.string.city_area).equals(city)
                || getString(R.string.town).equals(city)) {
            location = callback.getDefaultProvince() + " " + callback.getDefaultDistrict();
        } else {
            location = callback.getDefaultCity() + " " + callback.getDefaultDistrict();
        }

        locationView.setText(location);

        // The first resume always reloads, since lastAreaKey starts null. If the host's area code
        // is null, lastAreaKey stays null and every later resume reloads too.
        if (null == lastAreaKey || !lastAreaKey.equals(callback.getAreaCode())) {
            lastAreaKey = callback.getAreaCode();

            int currentPager = pager.getCurrentItem();

            // Every created page drops the old region's items, but only the current page reloads
            // now. The others reload through onPageSelected or showTab when visited.
            if (null != primaryFragment) {
                primaryFragment.clearItems();

                if (currentPager == 0) {
                    primaryFragment.onFragmentResume();
                }
            }

            if (null != juniorFragment) {
                juniorFragment.clearItems();

                if (currentPager == 1) {
                    juniorFragment.onFragmentResume();
                }
            }

            if (null != seniorFragment) {
                seniorFragment.clearItems();

                if (currentPager == 2) {
                    seniorFragment.onFragmentResume();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化ViewPager和指示条
        pager = (ViewPager) findView(R.id.pager);
        // With three pages, a limit of 2 keeps all pages alive from any current page, so the
        // adapter creates all three and fills the fragment fields.
        pager.setOffscreenPageLimit(2);
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findView(R.id.indicator);
        indicator.setFades(false);
        pagerAdapter = new SchoolPagerAdapter(this, getChildFragmentManager(), getActivityContext());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        // Page changes reach onPageSelected through the indicator, which is bound to the pager.
        indicator.setOnPageChangeListener(this);
        //设置头部监听事件
        headerSearch = (HeaderSearchView) findView(R.id.header);
        // The header's left button acts as back for this screen.
        headerSearch.setListener(new HeaderLeftListener(this));

        // A second header view, header_search, supplies keyword changes through a local variable.
        // The field keeps the header view that onFragmentBackPressed uses to hide the keyboard.
        HeaderSearchView headerSearch = (HeaderSearchView) findView(R.id.header_search);
        headerSearch.setTextListener(this);
        headerSearch.clearFocus();
        // Focus moves to the tab content so the search box does not start focused.
        findView(R.id.tab_content).requestFocus();
        //三个学段
        primaryTab = findView(R.id.primary);
        juniorTab = findView(R.id.junior);
        seniorTab = findView(R.id.senior);
        primaryTab.setOnClickListener(this);
        juniorTab.setOnClickListener(this);
        seniorTab.setOnClickListener(this);
        //底部地区
        locationView = (TextView) findView(R.id.location);
        locationView.setOnClickListener(this);
        // The first resume fills the region label and loads the current page, so every view above
        // must already be bound.
        onFragmentResume();
    }
}
