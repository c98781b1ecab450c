/*
 * Profile screen that shows the user's details in preference rows and edits them through the host
 * activity, which must implement ProfileView. onViewCreated binds the rows and the click handler.
 * refreshProfile copies every value from the activity into the rows, both at creation and on each
 * resume. onClick sends each row to its own action: the pickers, the textbook screen and the login
 * screen belong to the activity, while nickname and sex open dialogs, the avatar row opens a photo
 * popup whose result comes back through onActivityResult, and logout asks for confirmation first.
 * Clicks on the nickname, school, grade, sex, binding and logout rows are also recorded in the
 * daily report and sent as analytics events.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.analysis.DailyReportManager;
import com.jalrevex.math.util.FileUtils;
import com.jalrevex.math.widget.DialogType;
import com.jalrevex.math.widget.EditableMessageBoxDialog;
import com.jalrevex.math.widget.HeaderSearchView;
import com.jalrevex.math.widget.MessageBoxDialog;
import com.jalrevex.math.widget.PreferenceItem;
import com.umeng.analytics.MobclickAgent;

public class ProfileFragment extends com.zyt.common.ResumableFragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach; every profile value and every screen change goes through it.
     */
    ProfileView callback;
    private HeaderSearchView headerView;
    PreferenceItem avatarItem;
    PreferenceItem nickNameItem;
    private PreferenceItem schoolItem;
    private PreferenceItem gradeItem;
    private PreferenceItem materialItem;
    PreferenceItem sexItem;
    private PreferenceItem birthItem;
    private PreferenceItem bindingItem;
    private View logoutView;
    /**
     * Avatar chooser popup, created anew on each avatar click; it is package-visible, so the
     * listeners built with this fragment can reach it.
     */
    PopupWindow popupWindow;
    /**
     * Nickname edit dialog, built on the first click and reused afterwards.
     */
    EditableMessageBoxDialog dialog;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time so that every later callback call can assume the host implements
        // ProfileView.
        if (!(activity instanceof ProfileView)) {
            throw new IllegalArgumentException("Activity use ProfileFragmentshould implements ProfileFragment#Callback");
        }

        callback = (ProfileView) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = (HeaderSearchView) findView(R.id.profile_header);
        headerView.setListener(new ProfileHeaderListener(this));

        avatarItem = (PreferenceItem) findView(R.id.avatar);
        nickNameItem = (PreferenceItem) findView(R.id.nick_name);
        schoolItem = (PreferenceItem) findView(R.id.school);
        gradeItem = (PreferenceItem) findView(R.id.grade);
        materialItem = (PreferenceItem) findView(R.id.teaching_material);
        sexItem = (PreferenceItem) findView(R.id.sex);
        birthItem = (PreferenceItem) findView(R.id.birth);
        bindingItem = (PreferenceItem) findView(R.id.change_binding_number);
        logoutView = findView(R.id.logout);

        avatarItem.setOnClickListener(this);
        nickNameItem.setOnClickListener(this);
        schoolItem.setOnClickListener(this);
        gradeItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);
        bindingItem.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        materialItem.setOnClickListener(this);
        birthItem.setOnClickListener(this);

        View temp = findView(R.id.temp);
        temp.setVisibility(View.GONE);

        MobclickAgent.onEvent(getActivityContext(), "account_center");
        // Fills the rows at once; onFragmentResume repeats this whenever the fragment comes back.
        refreshProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onClick(View view) {
        if (view == avatarItem) {
            final View contentView = LayoutInflater.from(getActivityContext()).inflate(R.layout.avatar_popup_window, null);
            // Full-screen and focusable, so the popup covers the window and takes key events;
            // other_area receives a cancel listener for taps outside the buttons.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            final View takePhotoView = contentView.findViewById(R.id.take_photo);
            final View fromGalleryView = contentView.findViewById(R.id.from_galary);
            final View cancelView = contentView.findViewById(R.id.btn_cancel);
            final View otherAreaView = contentView.findViewById(R.id.other_area);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Anchored to the root view at the bottom, but because it matches the parent in both
            // directions it fills the window.
            popupWindow.showAtLocation(findView(R.id.root), Gravity.BOTTOM, 0, 0);
            // A view gets key events only while focused, so the content must be focusable in touch
            // mode for BackKeyListener to see key presses.
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.getContentView().setOnKeyListener(new BackKeyListener(this));
            takePhotoView.setOnClickListener(new TakePhotoListener(this));
            fromGalleryView.setOnClickListener(new PickFromGalleryListener(this));
            cancelView.setOnClickListener(new PopupDismissListener(this));
            otherAreaView.setOnClickListener(new PopupCancelListener(this));
        } else if (view == nickNameItem) {
            DailyReportManager.getInstance().getUserRecord().recordNicknameClick();
            MobclickAgent.onEvent(getActivityContext(), "account_center_button_all", "昵称");
            // The title and first text come from the rows at creation; later clicks only reset the
            // text.
            if (dialog == null)
                dialog = new EditableMessageBoxDialog(
                        getActivityContext(),
                        DialogType.CANCEL_OK,
                        getResources().getString(R.string.modify) + nickNameItem.getLeftText(),
                        nickNameItem.getRightText(),
                        new NicknameSaveListener(this));
            // Reset on every show, so the box starts from the saved nickname and not from text
            // left over from a cancelled edit.
            dialog.setText(nickNameItem.getRightText());
            dialog.setNegativeText(R.string.btn_cancel);
            dialog.setPositiveText(R.string.btn_ok);
            dialog.show();
        } else if (view == schoolItem) {
            DailyReportManager.getInstance().getUserRecord().recordSchoolClick();
            MobclickAgent.onEvent(getActivityContext(), "account_center_button_all", "学校");
            callback.showSchoolPicker(true, true);
        } else if (view == gradeItem) {
            DailyReportManager.getInstance().getUserRecord().recordGradeClick();
            MobclickAgent.onEvent(getActivityContext(), "account_center_button_all", "年级");
            callback.showGradePicker(true, true);
        } else if (view == sexItem) {
            DailyReportManager.getInstance().getUserRecord().recordSexClick();
            MobclickAgent.onEvent(getActivityContext(), "account_center_button_all", "性别");
            final Dialog chooseDialog = new Dialog(getActivityContext(), R.style.Theme_MessageBox);
            chooseDialog.setContentView(R.layout.choose_message_box);
            final View firstItem = chooseDialog.findViewById(R.id.rl_first);
            final View secondItem = chooseDialog.findViewById(R.id.rl_second);
            final RadioButton firstButton = (RadioButton) chooseDialog.findViewById(R.id.rb_first);
            final RadioButton secondButton = (RadioButton) chooseDialog.findViewById(R.id.rb_second);

            // parseInt needs a numeric gender string. Code 1, which refreshProfile shows as
            // female, checks the second button; code 2, shown as male, checks the first; any other
            // number checks neither.
            if (!com.zyt.common.util.StringUtils.isEmpty(callback.getGender())) {
                switch (Integer.parseInt(callback.getGender())) {
                    case 1:
                        secondButton.setChecked(true);
                        break;
                    case 2:
                        firstButton.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
            // Each row's listener gets its own radio button first, then the other button, then the
            // dialog.
            firstItem.setOnClickListener(new MaleSelectListener(this, firstButton, secondButton, chooseDialog));
            secondItem.setOnClickListener(new FemaleSelectListener(this, secondButton, firstButton, chooseDialog));
            chooseDialog.show();
        } else if (view == materialItem) {
            callback.showTextBook(true, true);
        } else if (view == bindingItem) {
            DailyReportManager.getInstance().getUserRecord().recordChangeBindingClick();
            MobclickAgent.onEvent(getActivityContext(), "account_center_button_all", "更改手机绑定");
            // Changing the bound phone number reuses the activity's login screen.
            callback.showLogin(true, true);
        } else if (view == logoutView) {
            DailyReportManager.getInstance().getUserRecord().recordLogoutClick();
            MobclickAgent.onEvent(getActivityContext(), "account_center_button_all", "退出登录");
            MessageBoxDialog mDialog = new MessageBoxDialog(
                    getActivityContext(),
                    DialogType.CANCEL_OK,
                    getResources().getString(R.string.tips),
                    getResources().getString(R.string.sure_log_off_current_accout),
                    new LogoutConfirmListener(this));
            // The labels are swapped: the positive slot shows Cancel and the negative slot shows
            // OK, so LogoutConfirmListener starts logout from onNegative.
            mDialog.setPositiveText(R.string.btn_cancel);
            mDialog.setNegativeText(R.string.btn_ok);
            mDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri originalUri;

        // Request 1 carries an image URI in data, which is resolved to a file path; a null data is
        // ignored whatever the result code. Request 2 reads a fixed avatar.jpg in the cache
        // directory, so only the result code is checked.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    originalUri = data.getData();
                    callback.setAvatar(FileUtils.getRealPathFromUri(originalUri, getActivityContext()));
                    callback.showAvatar(true, true);
                }
                break;
            case 2:
                // A cancelled result skips the update; any other code is accepted.
                if (resultCode != Activity.RESULT_CANCELED) {
                    callback.setAvatar(FileUtils.getCacheDir() + "/avatar.jpg");
                    callback.showAvatar(true, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Re-reading on resume makes values changed by the pickers or dialogs show up when the
        // fragment returns.
        refreshProfile();
    }

    /**
     * Copies each value from the activity into its row. An empty nickname or phone number leaves
     * the old row text in place, while an empty grade, sex or school shows the no-choice string.
     * Any exception is swallowed, so the rows after the failing one keep their old text.
     */
    public void refreshProfile() {
        try {
            if (!com.zyt.common.util.StringUtils.isEmpty(callback.getNickname())) {
                nickNameItem.setRightText(callback.getNickname());
            }
            if (!com.zyt.common.util.StringUtils.isEmpty(callback.getGrade())) {
                gradeItem.setRightText(callback.getGrade());
            } else {
                gradeItem.setRightText(getString(R.string.no_choose));
            }
            // Records that an avatar path was set, so the gender-based default image doesn't
            // replace it.
            boolean custom = false;
            if (!com.zyt.common.util.StringUtils.isBlank(callback.getAvatar())) {
                custom = true;
                avatarItem.setImagePath(callback.getAvatar());
            }
            if (!com.zyt.common.util.StringUtils.isEmpty(callback.getGender())) {
                String sexFlag = callback.getGender();

                // Gender "1" is female and "2" is male; any other non-empty code shows no-choice
                // with the neutral avatar, and an empty gender leaves the image as it is.
                if (sexFlag.equals("1")) {
                    sexItem.setRightText(getString(R.string.female));
                    if (!custom) {
                        avatarItem.setImageResource(R.drawable.female_avatar);
                    }
                } else if (sexFlag.equals("2")) {
                    sexItem.setRightText(getString(R.string.male));
                    if (!custom) {
                        avatarItem.setImageResource(R.drawable.male_avatar);
                    }
                } else {
                    sexItem.setRightText(getString(R.string.no_choose));
                    if (!custom) {
                        avatarItem.setImageResource(R.drawable.avatar);
                    }
                }
            } else {
                sexItem.setRightText(getString(R.string.no_choose));
            }
            if (!com.zyt.common.util.StringUtils.isEmpty(callback.getPhoneNumber())) {
                String mobilePhone = callback.getPhoneNumber();
                StringBuilder mobileSb = new StringBuilder();
                int i = 0;
                // mask the middle digits of the phone number
                while (i < mobilePhone.length()) {
                    // Characters at indices 3 to 6 become '*': "12345678901" shows as
                    // "123****8901", and a number shorter than 8 characters has fewer stars and an
                    // unmasked tail.
                    if (i > 2 && i < 7) {
                        mobileSb.append('*');
                    } else {
                        mobileSb.append(mobilePhone.charAt(i));
                    }
                    i++;
                }
                bindingItem.setRightText(mobileSb.toString());
            }
            // School is handled last, so an exception in an earlier step leaves it unchanged.
            if (!com.zyt.common.util.StringUtils.isEmpty(callback.getSchool())) {
                schoolItem.setRightText(callback.getSchool());
            } else {
                schoolItem.setRightText(getString(R.string.no_choose));
            }
        } catch (Exception e) {
        }
    }
}
