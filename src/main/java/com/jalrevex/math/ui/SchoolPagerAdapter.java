package com.jalrevex.math.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.homeworks.yscompany.R;

/**
 * Pages come from R.array.schools, one tab per entry, with index order 0 primary, 1 junior, 2
 * senior.
 */
class SchoolPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    final SchoolFragment owner;
    String[] schoolNames;

    public SchoolPagerAdapter(SchoolFragment owner, FragmentManager fm, Context context) {
        super(fm);
        this.owner = owner;
        schoolNames = context.getResources().getStringArray(R.array.schools);
    }

    /**
     * Returns the position of the matching name, or 1 when nothing matches or s is null.
     */
    int indexOfSchool(String s) {
        int i = 0;
        for (String item : schoolNames) {
            if (item.equals(s)) {
                return i;
            }

            i++;
        }

        return 1;
    }

    @Override
    public Fragment getItem(int i) {
        SchoolItemFragment fragment = SchoolItemFragment.newInstance(i);

        if (i == 0) {
            owner.primaryFragment = fragment;
        } else if (i == 1) {
            owner.juniorFragment = fragment;
        } else if (i == 2) {
            owner.seniorFragment = fragment;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return schoolNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return schoolNames[position];
    }
}
