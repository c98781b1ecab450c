/*
 * Teaching-material page. The host activity must implement TextBookCallback, which onAttach
 * checks. Each time the fragment resumes, it asks the host for the grade and shows it, or the
 * no_choose string when the grade is null or empty. A tap on the header text sends a back press to
 * the activity.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.homeworks.yscompany.R;

import com.zyt.common.ResumableFragment;

/**
 * The teaching material page: shows the grade the material follows.
 */
public class TextBookFragment extends ResumableFragment implements View.OnClickListener {

    TextBookCallback callback;

    public static TextBookFragment newInstance() {
        return new TextBookFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so a wrong host is caught before onFragmentResume dereferences
        // callback.
        if (!(activity instanceof TextBookCallback)) {
            throw new IllegalArgumentException("The activity that contains TextBookFragment should implements TextBookCallback.");
        }
        callback = (TextBookCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_textbook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.header_text).setOnClickListener(this);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Read again on every resume, so a grade chosen elsewhere shows when the page comes back.
        String grade = callback.getGrade();
        ((TextView) findView(R.id.textbook_grade)).setText(TextUtils.isEmpty(grade) ? getString(R.string.no_choose) : grade);
    }

    @Override
    public void onClick(View v) {
        // Leaves the page through the activity's own back handling.
        getActivity().onBackPressed();
    }
}
