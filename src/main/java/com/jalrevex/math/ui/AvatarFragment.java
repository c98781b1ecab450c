/*
 * Previews the host's current avatar and uploads a local one. Each resume reads the path from the
 * AvatarCallback host and shows either a default drawable chosen by gender or the image through
 * ImageLoader. "Use" on a local file starts an upload and passes this fragment to UploadManager as
 * its UploadListener. Success hands the URL to the host and opens the profile, while failure or
 * timeout hides the spinner and shows a toast. Every other tap goes back.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.util.UploadListener;
import com.jalrevex.math.util.UploadManager;
import com.jalrevex.math.widget.MessageToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zyt.common.ResumableFragment;

/**
 * Shows the picked or photographed avatar; "use" uploads it as an avatar and saves its URL.
 */
public class AvatarFragment extends ResumableFragment implements View.OnClickListener, UploadListener {

    AvatarCallback callback;
    private ImageView imageView;
    private View loadingView;
    private String path;

    public static AvatarFragment newInstance() {
        return new AvatarFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejecting the activity at attach makes a missing AvatarCallback fail at once, not at the
        // first callback call.
        if (!(activity instanceof AvatarCallback)) {
            throw new IllegalArgumentException("The activity that contains AvatarFragment should implements AvatarCallback.");
        }
        callback = (AvatarCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avatar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.header_text).setOnClickListener(this);
        findView(R.id.btn_use).setOnClickListener(this);
        imageView = (ImageView) findView(R.id.avatar_image);
        loadingView = findView(R.id.pb_loading);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The path is read again on every resume, so a newly chosen avatar shows when the fragment
        // comes back.
        path = callback.getAvatar();
        if (TextUtils.isEmpty(path)) {
            String gender = callback.getGender();
            // Gender "1" gives the female drawable and "2" the male one, and any other value, null
            // included, gives the generic avatar.
            imageView.setImageResource("1".equals(gender) ? R.drawable.female_avatar
                    : "2".equals(gender) ? R.drawable.male_avatar : R.drawable.avatar);
        } else {
            ImageLoader.getInstance().displayImage(path.startsWith("http") ? path : "file://" + path, imageView);
        }
    }

    @Override
    public void onClick(View v) {
        // Only a non-empty local path is uploaded; a path that is already an http URL, or a tap on
        // the header, just goes back.
        if (v.getId() == R.id.btn_use && !TextUtils.isEmpty(path) && !path.startsWith("http")) {
            loadingView.setVisibility(View.VISIBLE);
            // Uploads the local file with type 2, then gives UploadManager this fragment together
            // with the same path.
            UploadManager.getInstance().startUpload(path, 2);
            UploadManager.getInstance().deliverResult(this, path);
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onSuccess(String url) {
        loadingView.setVisibility(View.GONE);
        callback.setAvatar(url);
        callback.showProfile(true);
    }

    @Override
    public void onFailed(String result) {
        loadingView.setVisibility(View.GONE);
        MessageToast.makeText(getActivityContext(), R.string.update_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTimeout() {
        // A timeout gets the same handling as a failure: hidden spinner and failure toast.
        onFailed(null);
    }

    @Override
    public void onDestroy() {
        // Unregistering before destruction keeps later upload results from reaching this
        // fragment's views.
        UploadManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
