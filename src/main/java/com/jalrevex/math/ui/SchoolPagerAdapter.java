/*
 * Fragment pager adapter for SchoolFragment whose page count and titles come from the schools
 * string array. Each page it creates is a SchoolItemFragment for that index, and for indexes 0 to
 * 2 it is also stored in the owner's matching field.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.homeworks.yscompany.R;

class SchoolPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    final SchoolFragment owner;
    /**
     * These strings serve as page titles and as the values indexOfSchoolType matches against.
     */
    String[] schoolTypes;

    public SchoolPagerAdapter(SchoolFragment owner, FragmentManager fm, Context context) {
        super(fm);
        this.owner = owner;
        schoolTypes = context.getResources().getStringArray(R.array.schools);
    }

    /**
     * Returns the position of the matching type, or 1 when nothing matches or schoolType is null.
     */
    int indexOfSchoolType(String schoolType) {
        // Example: a type equal to the third entry returns 2, and with duplicate entries the first
        // match wins.
        int i = 0;
        for (String item : schoolTypes) {
            if (item.equals(schoolType)) {
                return i;
            }

            i++;
        }

        return 1;
    }

    @Override
    public Fragment getItem(int i) {
        SchoolItemFragment fragment = SchoolItemFragment.newInstance(i);

        // Pages at index 3 or above are created but not stored in any owner field.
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
        // The page count follows the array length.
        return schoolTypes.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return schoolTypes[position];
    }
}
