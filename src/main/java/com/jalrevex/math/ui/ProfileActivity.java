/*
 * Hosts a profile-editing flow that swaps login, profile, avatar, school, grade, textbook and
 * region fragments into one content container, and keeps the editable profile fields in the
 * activity. Fragments read current values through the getters and write through the setters; each
 * setter and saveSchool at once rebuilds a full User from the fields and sends it as an update
 * request. Region picks from saveLocation wait in pending fields until saveSchool applies them. A
 * response with code 1 starts an UpdateProfileTask, and other codes show a toast. onUserLoaded
 * must run before any submission, because submitProfileUpdate reads account, role, phone and email
 * from the loaded user.
 */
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

public class ProfileActivity extends BaseActivity implements com.android.volley.ResponseCallback, AvatarCallback, LocationCallback, UserView, ProfileView, SchoolCallback, TextBookCallback, GradeCallback {

    /**
     * Edited profile values, seeded by onUserLoaded and overwritten by the setters; every
     * submission sends all of them, not just the changed one.
     */
    private String avatar;
    private String nickname;
    private String school;
    private String grade;
    private String birthday;
    private String gender;

    /**
     * Applied location, taken from the loaded user and later from the pending fields in
     * saveSchool.
     */
    private String areaCode;
    private String province;
    private String city;
    private String district;

    // Picked values that are only applied on the next saveSchool call
    private String pendingProvince;
    private String pendingCity;
    private String pendingDistrict;
    private String pendingAreaCode;

    /**
     * Last request sent; cleared on an error or a code-1 response but left set for other codes, so
     * the next submit calls cancel on it.
     */
    private com.android.volley.Request updateRequest;
    private User user;

    /**
     * The User sent by the most recent submitProfileUpdate call.
     */
    User submittedUser;

    /**
     * Replaced on each code-1 response, with the previous task cancelled first.
     */
    UpdateProfileTask updateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Without the user extra the login fragment replaces the content; otherwise the fields are
        // seeded and the profile is shown without animation.
        user = getIntent().getParcelableExtra("args-user-info");
        if (user == null) {
            showLogin(false, false);
        } else {
            onUserLoaded(user);
            showProfile(false);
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
        // Assumes a fragment is in the container and implements ResumableFragment; the fragment
        // gets first say, and the activity only leaves when it returns false.
        ResumableFragment f = (ResumableFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (!f.onFragmentBackPressed()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void showLogin(boolean animated, boolean change) {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment already added under this tag is resumed instead of being added a second time.
        Fragment f = fm.findFragmentByTag("LoginFragment");
        if (f == null) {
            f = LoginFragment.newInstance(change);
            FragmentTransaction transaction = fm.beginTransaction();
            if (animated) {
                // Arguments are enter, exit, pop-enter and pop-exit, so back plays the slide in
                // reverse.
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }

            // With change set the fragment is added over the current one and put on the back
            // stack; without it the current one is replaced and back leaves the screen.
            if (change) {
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
    public void showTextBook(boolean animated, boolean change) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("TextBookFragment");
        if (f == null) {
            f = TextBookFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            if (animated) {
                // Unlike login, pop-enter here slides in from the right.
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            }
            ft.add(R.id.content, f, "TextBookFragment")
                    .addToBackStack("ProfileActivity")
                    .commit();
        } else {
            // Pops whatever entry is on top of the back stack, which need not be this fragment's,
            // then resumes the found fragment.
            fm.popBackStack();
            ((ResumableFragment) f).onFragmentResume();
        }
    }

    @Override
    public void showAvatar(boolean animated, boolean change) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("AvatarFragment");
        if (f == null) {
            f = AvatarFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }

            if (change) {
                // This back stack entry is named after the fragment rather than the activity as
                // the others are.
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
    public void showGradePicker(boolean animated, boolean change) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("GradeFragment");
        if (f == null) {
            // The change flag goes to the fragment, but the grade picker is always added on the
            // back stack whatever its value.
            f = GradeFragment.newInstance(change);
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
    public void showProfile(boolean animated) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment profile = fm.findFragmentByTag("ProfileFragment");
        if (profile == null) {
            profile = ProfileFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }
            // Replaced without a back stack entry, so back from the profile leaves the activity
            // unless the fragment handles it.
            ft.replace(R.id.content, profile, "ProfileFragment").commit();
        } else {
            fm.popBackStack();
            ((ResumableFragment)profile).onFragmentResume();
        }
    }

    @Override
    public void finishWithResult() {
        // Returns RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void setNickname(String nickname) {
        // Each setter sends the whole profile at once; calling setNickname then setGender sends
        // two requests, the first cancelled if still held.
        this.nickname = nickname;
        submitProfileUpdate();
    }

    @Override
    public void setGender(String gender) {
        this.gender = gender;
        submitProfileUpdate();
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
        submitProfileUpdate();
    }

    @Override
    public void setGrade(String grade) {
        this.grade = grade;
        submitProfileUpdate();
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // Clearing the request keeps the next submit from cancelling it; the edited fields keep
        // their values even though the update failed.
        updateRequest = null;
        MessageToast.makeText(getActivityContext(), R.string.update_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Object response) {
        // Assumes the response is a JSONObject; any other type fails the cast.
        handleUpdateResponse((JSONObject) response);
    }

    @Override
    public void saveSchool(String school, String stage) {
        // The school is always set, but each pending location field is applied only when
        // non-empty, so a pick with only a province keeps the old city and district.
        this.school = school;
        if (!StringUtils.isEmpty(pendingDistrict)) {
            district = pendingDistrict;
            pendingDistrict = null;
        }
        if (!StringUtils.isEmpty(pendingCity)) {
            city = pendingCity;
            pendingCity = null;
        }
        if (!StringUtils.isEmpty(pendingProvince)) {
            province = pendingProvince;
            pendingProvince = null;
        }

        // Unlike the other three, pendingAreaCode is not cleared here; it stays the value
        // getAreaCode returns until onUserLoaded resets it.
        if (!StringUtils.isEmpty(pendingAreaCode)) {
            areaCode = pendingAreaCode;
        }

        // Submits even when no location was picked.
        submitProfileUpdate();
    }

    @Override
    public void saveLocation(String province, String city, String district, String areaCode) {
        // Only stored; nothing is sent until saveSchool, and the getDefault getters report these
        // values meanwhile.
        this.pendingProvince = province;
        this.pendingCity = city;
        this.pendingDistrict = district;
        this.pendingAreaCode = areaCode;
    }

    void submitProfileUpdate() {
        if (updateRequest != null) {
            updateRequest.cancel();
        }

        // Assumes user is non-null; account, role, phoneNumber and email are always taken from the
        // loaded user and never edited here.
        submittedUser = new User(avatar,
                user.account,
                province,
                city,
                district,
                school,
                grade,
                user.role,
                nickname,
                gender,
                user.phoneNumber,
                user.email,
                birthday,
                areaCode);

        // The request is built with this activity as its callback, then queued on the shared
        // request queue.
        updateRequest = ApiClient.getInstance().updateAccount(submittedUser, this);
        ApiClient.getInstance().getRequestQueue().add(updateRequest);
    }


    public void handleUpdateResponse(JSONObject response) {
        // optInt yields 0 when the code is missing, which falls to the generic failure toast.
        int statusCode = response.optInt("code");
        if (statusCode == 1) {
            // Cancelling first keeps only one update task running per activity.
            if (updateTask != null) {
                updateTask.cancel(true);
            }

            updateTask = new UpdateProfileTask(this);
            updateTask.execute();
            updateRequest = null;
        } else if (statusCode == -1) {
            // Code -1 shows the server's message; optString gives an empty string when it is
            // absent.
            String errMsg = response.optString("msg");
            MessageToast.makeText(getActivityContext(), errMsg, Toast.LENGTH_SHORT).show();
        } else {
            MessageToast.makeText(getActivityContext(), R.string.update_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showSchoolPicker(boolean animated, boolean change) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("SchoolFragment");
        if (f == null) {
            f = SchoolFragment.newInstance(change);
            FragmentTransaction ft = fm.beginTransaction();

            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }

            // As with login, change stacks the picker over the current fragment; otherwise it
            // replaces it.
            if (change) {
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
    public void showRegionPicker(boolean animated) {
        FragmentManager fm = getSupportFragmentManager();
        // The region picker is registered under the tag "LocationManager", which this lookup must
        // match.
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
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getGrade() {
        return grade;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public String getPhoneNumber() {
        // Falls back to an empty string when no user is loaded, whereas the other getters can
        // return null.
        return user != null ? user.phoneNumber : "";
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public String getSchool() {
        return school;
    }

    @Override
    public String getDefaultProvince() {
        // A non-empty pending pick wins over the applied value, so the picker reopens on the last
        // choice before it is saved.
        return StringUtils.isEmpty(pendingProvince) ? this.province : pendingProvince;
    }

    @Override
    public String getDefaultCity() {
        return StringUtils.isEmpty(pendingCity) ? this.city : pendingCity;
    }

    @Override
    public String getDefaultDistrict() {
        return StringUtils.isEmpty(pendingDistrict) ? district : pendingDistrict;
    }

    @Override
    public String getAreaCode() {
        return StringUtils.isEmpty(pendingAreaCode) ? this.areaCode : pendingAreaCode;
    }

    @Override
    public void onUserLoaded(User user) {
        // A null user sets every field to null, and pending picks are dropped so they do not carry
        // over to the new user.
        this.user = user;
        avatar = user != null ? user.avatar : null;
        province = user != null ? user.province : null;
        city = user != null ? user.city : null;
        district = user != null ? user.district : null;
        areaCode = user != null ? user.areaCode : null;

        school = user != null ? user.school : null;
        grade = user != null ? user.grade : null;
        gender = user != null ? user.gender : null;
        nickname = user != null ? user.nickName : null;
        birthday = user != null ? user.birthday : null;

        this.pendingAreaCode = null;
        this.pendingProvince = null;
        this.pendingCity = null;
        this.pendingDistrict = null;
    }

    @Override
    public String getSchoolType() {
        // Maps the grade to a school type by comparing it with localized strings; a grade equal to
        // R.string.senior gives senior high school, and any other value, null included, gives
        // primary school.
        String senior = getString(R.string.senior);
        String junior = getString(R.string.junior);
        return StringUtils.equals(this.grade, senior) ? getString(R.string.senior_high_school) :
                StringUtils.equals(this.grade, junior) ? getString(R.string.junior_high_school) :
                        getString(R.string.primary_school);
    }


}
