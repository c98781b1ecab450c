/*
 * Each method adds one to its own fixed counter in the report's "user" section, such as captcha or
 * logout_click. A counter absent from the saved report is created with the value one.
 */
package com.jalrevex.math.analysis.record;

/**
 * Counts the login and profile screens' actions.
 */
public class UserRecord extends RecordSink {

    public UserRecord(RecordSink inner) {
        super("user", inner);
    }

    public void recordCaptcha() {
        count("captcha");
    }

    public void recordLogin() {
        count("login");
    }

    public void recordNicknameClick() {
        count("nickname_click");
    }

    public void recordSchoolClick() {
        count("school_click");
    }

    public void recordGradeClick() {
        count("grade_click");
    }

    public void recordSexClick() {
        count("sex_click");
    }

    public void recordChangeBindingClick() {
        count("change_binding_click");
    }

    public void recordLogoutClick() {
        count("logout_click");
    }
}
