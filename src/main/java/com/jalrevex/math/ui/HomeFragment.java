/*
 * Wires the three home buttons to one click handler. The drawer button opens the main activity's
 * drawer. The camera button starts the camera screen, and the input button starts the typed input
 * screen with the math keypad requested. Both started screens slide in from the right.
 */
package com.jalrevex.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.homeworks.yscompany.R;

import com.zyt.common.ResumableFragment;

/**
 * The home page: opens the drawer, the photo search and the typed search.
 */
public class HomeFragment extends ResumableFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.btn_drawer).setOnClickListener(this);
        findView(R.id.btn_camera).setOnClickListener(this);
        findView(R.id.btn_input).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Casts the host to MainActivity, so this fragment must be hosted there.
            case R.id.btn_drawer:
                ((MainActivity) getActivity()).drawerFragment.openDrawer();
                // Returns early, so the slide transition below applies only when a new screen has
                // been started.
                return;
            case R.id.btn_camera:
                startActivity(new Intent(getActivityContext(), CameraActivity.class));
                break;
            // Any other id is the input button.
            default:
                startActivity(new Intent(getActivityContext(), InputActivity.class)
                        .setAction(Intent.ACTION_SEND).putExtra("isShowMathKeypad", true));
                break;
        }
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
