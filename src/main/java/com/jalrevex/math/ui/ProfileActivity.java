package com.jalrevex.math.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.api.ApiClient;
import com.jalrevex.math.module.User;
import com.jalrevex.math.widget.MessageToast;
import com.zyt.common.BaseActivity;
import com.zyt.common.ResumableFragment;
import com.zyt.common.util.StringUtils;

import org.json.JSONObject;

/**
 * Hosts the profile flow as one fragment slot (R.id.content) and keeps the editable profile
 * fields, pushing a full account update to the server whenever one of them changes.
 */
public class ProfileActivity extends BaseActivity implements com.android.volley.ResponseCallback, AvatarCallback, LocationCallback, UserView, ProfileView, SchoolCallback, TextBookCallback, GradeCallback {

    private String userId;
    private String avatarUrl;
    private String realName;
    private String stageName;
    private String extraInfo;
    private String editionName;

    private String savedPhone;
    private String savedSchool;
    private String savedGrade;
    private String savedClassName;

    // Picked values that are only applied on the next saveSchool call
    private String pendingSchool;
    private String pendingGrade;
    private String pendingClass;
    private String pendingPhone;

    private com.android.volley.Request updateRequest;
    private User user;

    User submittedUser;

    UpdateProfileTask updateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // With no user passed in, the login screen is shown without animation; otherwise the
        // fields are seeded before the profile fragment appears, so it reads filled values.
        user = getIntent().getParcelableExtra("args-user-info");
        if (user == null) {
            setVisibleState(false, false);
        } else {
            onUserLoaded(user);
            showSuccess(false);
        }
    }

    @Override
    public boolean onActivityBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Assumes the fragment in R.id.content is always a ResumableFragment; it may take the back
        // press itself, and only when it declines does the activity close with the reverse slide.
        ResumableFragment f = (ResumableFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (!f.onFragmentBackPressed()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void setVisibleState(boolean animated, boolean shadowMask) {
        FragmentManager factory = getSupportFragmentManager();
        // Reuses the fragment under this tag, so repeated calls resume it instead of stacking a
        // second copy.
        Fragment f = factory.findFragmentByTag("LoginFragment");
        if (f == null) {
            f = LoginFragment.newInstance(shadowMask);
            FragmentTransaction transaction = factory.beginTransaction();
            if (animated) {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }

            // With shadowMask the fragment is added over the current one and put on the back
            // stack; without it the current one is replaced and back leaves the screen.
            if (shadowMask) {
                transaction.add(R.id.content, f, "LoginFragment").addToBackStack("ProfileActivity");
            } else {
                transaction.replace(R.id.content, f, "LoginFragment");
            }
            transaction.commit();
        } else {
            ((ResumableFragment) f).onFragmentResume();
        }
    }

    @Override
    public void setBindState(boolean animated, boolean shadowMask) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("TextBookFragment");
        if (f == null) {
            f = TextBookFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            }
            ft.add(R.id.content, f, "TextBookFragment")
                    .addToBackStack("ProfileActivity")
                    .commit();
        } else {
            // An existing instance is reached by popping the back stack before it is resumed.
            fm.popBackStack();
            ((ResumableFragment) f).onFragmentResume();
        }
    }

    @Override
    public void setEditable(boolean animated, boolean shadowMask) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("AvatarFragment");
        if (f == null) {
            f = AvatarFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }

            if (shadowMask) {
                ft.add(R.id.content, f, "AvatarFragment").addToBackStack("AvatarFragment");
            } else {
                ft.replace(R.id.content, f, "AvatarFragment");
            }
            ft.commit();
        } else {
            fm.popBackStack();
            ((ResumableFragment) f).onFragmentResume();
        }
    }

    @Override
    public void showSchoolPicker(boolean animated, boolean shadowMask) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("GradeFragment");
        if (f == null) {
            f = GradeFragment.newInstance(shadowMask);
            FragmentTransaction ft = fm.beginTransaction();

            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            }

            ft.add(R.id.content, f, "GradeFragment")
                    .addToBackStack("ProfileActivity")
                    .commit();
        } else {
            fm.popBackStack();
            ((ResumableFragment) f).onFragmentResume();
        }
    }

    @Override
    public void showSuccess(boolean animated) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment profile = fm.findFragmentByTag("ProfileFragment");
        if (profile == null) {
            profile = ProfileFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }
            ft.replace(R.id.content, profile, "ProfileFragment").commit();
        } else {
            fm.popBackStack();
            ((ResumableFragment)profile).onFragmentResume();
        }
    }

    @Override
    public void showError() {
        // Returns RESULT_OK to the caller even though this path is named showError.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void setNickname(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        // Every field setter sends a whole-account update at once, so the fields not changed go
        // out with their current values.
        submitProfileUpdate();
    }

    @Override
    public void setGender(String editionName) {
        this.editionName = editionName;
        submitProfileUpdate();
    }

    @Override
    public void setAvatar(String userId) {
        this.userId = userId;
        submitProfileUpdate();
    }

    @Override
    public void setStageName(String stageName) {
        this.stageName = stageName;
        submitProfileUpdate();
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        updateRequest = null;
        MessageToast.makeText(getActivityContext(), R.string.update_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Object response) {
        handleUpdateResponse((JSONObject) response);
    }

    @Override
    public void saveSchool(String phone, String userId) {
        realName = phone;
        // Empty pending values leave the saved ones in place, so the picker can confirm only some
        // of its fields.
        if (!StringUtils.isEmpty(pendingClass)) {
            savedClassName = pendingClass;
            pendingClass = null;
        }
        if (!StringUtils.isEmpty(pendingGrade)) {
            savedGrade = pendingGrade;
            pendingGrade = null;
        }
        if (!StringUtils.isEmpty(pendingSchool)) {
            savedSchool = pendingSchool;
            pendingSchool = null;
        }

        // Unlike the other three, pendingPhone is not cleared here; it stays the value
        // getSchoolKey returns until onUserLoaded resets it.
        if (!StringUtils.isEmpty(pendingPhone)) {
            savedPhone = pendingPhone;
        }

        submitProfileUpdate();
    }

    @Override
    public void saveLocation(String school, String grade, String className, String extra) {
        this.pendingSchool = school;
        this.pendingGrade = grade;
        this.pendingClass = className;
        this.pendingPhone = extra;
    }

    void submitProfileUpdate() {
        // A request still in flight is cancelled first, so only the newest snapshot of the fields
        // can reply.
        if (updateRequest != null) {
            updateRequest.cancel();
        }

        // Assumes user is non-null; account, role, phoneNumber and email are always taken from the
        // loaded user and never edited here.
        submittedUser = new User(userId,
                user.account,
                savedSchool,
                savedGrade,
                savedClassName,
                realName,
                stageName,
                user.role,
                avatarUrl,
                editionName,
                user.phoneNumber,
                user.email,
                extraInfo,
                savedPhone);

        updateRequest = ApiClient.getInstance().updateAccount(submittedUser, this);
        ApiClient.getInstance().getRequestQueue().add(updateRequest);
    }


    public void handleUpdateResponse(JSONObject response) {
        int statusCode = response.optInt("code");
        // Code 1 means success: a fresh UpdateProfileTask replaces any still running; -1 carries a
        // server message to show; any other code shows the generic failure text.
        if (statusCode == 1) {
            if (updateTask != null) {
                updateTask.cancel(true);
            }

            updateTask = new UpdateProfileTask(this);
            updateTask.execute();
            // On a non-success code updateRequest keeps its reference, so the next submit calls
            // cancel on the finished request.
            updateRequest = null;
        } else if (statusCode == -1) {
            String errMsg = response.optString("msg");
            MessageToast.makeText(getActivityContext(), errMsg, Toast.LENGTH_SHORT).show();
        } else {
            MessageToast.makeText(getActivityContext(), R.string.update_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finishSelection(boolean animated, boolean shadowMask) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("SchoolFragment");
        if (f == null) {
            f = SchoolFragment.newInstance(shadowMask);
            FragmentTransaction ft = fm.beginTransaction();

            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }

            if (shadowMask) {
                ft.add(R.id.content, f, "SchoolFragment").addToBackStack("ProfileActivity");
            } else {
                ft.replace(R.id.content, f, "SchoolFragment");
            }
            ft.commit();
        } else {
            fm.popBackStack();
            ((ResumableFragment)f).onFragmentResume();
        }
    }

    @Override
    public void setSubmitEnabled(boolean animated) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("LocationManager");
        if (f == null) {
            f = LocationFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            }

            ft.add(R.id.content, f, "LocationManager")
                    .addToBackStack("ProfileActivity")
                    .commit();
        } else {
            fm.popBackStack();
            ((ResumableFragment)f).onFragmentResume();
        }
    }

    @Override
    public String getNickname() {
        return userId;
    }

    @Override
    public String getSignature() {
        return stageName;
    }

    @Override
    public String getGender() {
        return editionName;
    }

    @Override
    public String getNickName() {
        return user != null ? user.phoneNumber : "";
    }

    @Override
    public String getSchoolId() {
        return avatarUrl;
    }

    @Override
    public String getToken() {
        return realName;
    }

    @Override
    public String getDefaultProvince() {
        return StringUtils.isEmpty(pendingSchool) ? this.savedSchool : pendingSchool;
    }

    @Override
    public String getDefaultCity() {
        return StringUtils.isEmpty(pendingGrade) ? this.savedGrade : pendingGrade;
    }

    @Override
    public String getDefaultDistrict() {
        return StringUtils.isEmpty(pendingClass) ? savedClassName : pendingClass;
    }

    @Override
    public String getSchoolKey() {
        return StringUtils.isEmpty(pendingPhone) ? this.savedPhone : pendingPhone;
    }

    @Override
    public void onUserLoaded(User user) {
        this.user = user;
        // A null user clears every field to null; the pending picks are dropped either way so old
        // selections do not leak into the next save.
        userId = user != null ? user.avatar : null;
        savedSchool = user != null ? user.province : null;
        savedGrade = user != null ? user.city : null;
        savedClassName = user != null ? user.district : null;
        savedPhone = user != null ? user.areaCode : null;

        realName = user != null ? user.school : null;
        stageName = user != null ? user.grade : null;
        editionName = user != null ? user.gender : null;
        avatarUrl = user != null ? user.nickName : null;
        extraInfo = user != null ? user.birthday : null;

        this.pendingPhone = null;
        this.pendingSchool = null;
        this.pendingGrade = null;
        this.pendingClass = null;
    }

    @Override
    public String getSchoolCode() {
        String senior = getString(R.string.senior);
        String junior = getString(R.string.junior);
        // Maps the stage string to a school-type label; any stage other than senior or junior,
        // null included, gives primary school.
        String schoolCode = StringUtils.equals(this.stageName, senior) ? getString(R.string.senior_high_school) :
                StringUtils.equals(this.stageName, junior) ? getString(R.string.junior_high_school) :
                        getString(R.string.primary_school);

        return schoolCode;
    }


}
