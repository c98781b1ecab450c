package com.jalrevex.math;

import cn.homeworks.yscompany.R;

/**
 * The attribute sets of the app's own views, in declaration order (res/values/attrs.xml).
 */
public class Styleable {

    public static final int[] HeaderSearchView = R.styleable.HeaderSearchView;
}
