/*
 * Shows the grade names from resources as a single-choice list and checks the grade the host
 * already holds each time the fragment resumes. A tapped grade is handed to the host through
 * GradeCallback. The flag given to newInstance decides what follows a pick: when set the host
 * shows the profile again, otherwise the host finishes with a result. The host activity must
 * implement GradeCallback; this is checked on attach.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.homeworks.yscompany.R;

import com.zyt.common.ResumableFragment;

import java.util.Arrays;

/**
 * Lists the grades and saves the one picked. Opened from the profile it then goes back there; in
 * the first-run chain it ends the chain.
 */
public class GradeFragment extends ResumableFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    GradeCallback callback;
    private ListView gradeList;
    private String[] grades;

    /**
     * The flag is kept in the arguments bundle, so it is still there when the fragment is
     * recreated from saved state.
     */
    public static GradeFragment newInstance(boolean change) {
        GradeFragment fragment = new GradeFragment();
        Bundle args = new Bundle();
        args.putBoolean("args-change-flag", change);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails on attach rather than on the first pick, when callback would otherwise be used.
        if (!(activity instanceof GradeCallback)) {
            throw new IllegalArgumentException("The activity that contains GradeFragment should implements GradeCallback.");
        }
        callback = (GradeCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.header_text).setOnClickListener(this);
        grades = getResources().getStringArray(R.array.grades);
        gradeList = (ListView) findView(R.id.list);
        gradeList.setAdapter(new ArrayAdapter<String>(getActivityContext(),
                android.R.layout.simple_list_item_single_choice, grades));
        gradeList.setOnItemClickListener(this);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // grades is filled in onViewCreated, so this needs the view to exist. indexOf gives -1
        // when the host's grade is null or not in the array, and then no row is checked.
        int current = Arrays.asList(grades).indexOf(callback.getGrade());
        if (current >= 0) {
            gradeList.setItemChecked(current, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same array the list adapter shows, so the saved grade is the label
        // that was tapped.
        callback.setGrade(grades[position]);
        if (getArguments().getBoolean("args-change-flag")) {
            callback.showProfile(true);
        } else {
            callback.finishWithResult();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the header text acts like the back key.
        getActivity().onBackPressed();
    }
}
