package com.jalrevex.math.module;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The signed-in user. It is the "user" object of the account/sms/check reply, the single row with
 * _id 0 of UserTable, and the body of account/update. Each value is kept under the server's key,
 * which is also its column. Gender "1" is female and "2" is male.
 */
public class User implements Parcelable {

    /**
     * The server's keys, in the order of the positional constructor.
     */
    private static final String[] KEYS = {"avatar", "uid", "province", "city", "district", "school", "grade",
            "role", "userNickName", "gender", "phoneNumber", "email", "birthday", "areaCode"};

    public String avatar;
    public String account;
    public String province;
    public String city;
    public String district;
    public String school;
    public String grade;
    public String role;
    public String nickName;
    public String gender;
    public String phoneNumber;
    public String email;
    public String birthday;
    public String areaCode;

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            // The parcel holds only the values array, in KEYS order, which the private constructor
            // reads back.
            return new User(source.createStringArray());
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public User(String avatar, String account, String province, String city, String district, String school,
                String grade, String role, String nickName, String gender, String phoneNumber, String email,
                String birthday, String areaCode) {
        // This array must follow the order of KEYS, because the private constructor reads by
        // index.
        this(new String[]{avatar, account, province, city, district, school, grade, role, nickName, gender,
                phoneNumber, email, birthday, areaCode});
    }

    /**
     * A missing or null key gives an empty value, as the screens compare names (Region.equals).
     */
    public User(JSONObject json) {
        this(read(json));
    }

    /**
     * The cursor is positioned on a row queried with getProjection().
     */
    public User(Cursor cursor) {
        this(read(cursor));
    }

    /**
     * v holds KEYS.length (14) values in KEYS order: v[1] is uid, v[8] userNickName, v[10]
     * phoneNumber.
     */
    private User(String[] v) {
        avatar = v[0];
        account = v[1];
        province = v[2];
        city = v[3];
        district = v[4];
        school = v[5];
        grade = v[6];
        role = v[7];
        nickName = v[8];
        gender = v[9];
        phoneNumber = v[10];
        email = v[11];
        birthday = v[12];
        areaCode = v[13];
    }

    private static String[] read(JSONObject json) {
        String[] v = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            // isNull is true both for a missing key and for JSON null, so neither turns into the
            // text "null".
            v[i] = json.isNull(KEYS[i]) ? "" : json.optString(KEYS[i]);
        }
        return v;
    }

    private static String[] read(Cursor cursor) {
        String[] v = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            int index = cursor.getColumnIndex(KEYS[i]);
            // A column missing from the cursor gives null, unlike the JSON reader's empty value.
            v[i] = index < 0 ? null : cursor.getString(index);
        }
        return v;
    }

    private String[] values() {
        return new String[]{avatar, account, province, city, district, school, grade, role, nickName, gender,
                phoneNumber, email, birthday, areaCode};
    }

    public static String[] getProjection() {
        // This returns a copy, so callers cannot reorder the shared keys.
        return KEYS.clone();
    }

    /**
     * The values for the user row, which always has _id 0.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // The id is fixed at 0, so the row is always found at CONTENT_URI/0.
        cv.put("_id", 0);
        String[] v = values();
        for (int i = 0; i < KEYS.length; i++) {
            cv.put(KEYS[i], v[i]);
        }
        return cv;
    }

    public boolean isFemale() {
        return "1".equals(gender);
    }

    public boolean isMale() {
        return "2".equals(gender);
    }

    public boolean isGenderUnknown() {
        // Anything other than "1" or "2", including an empty or null gender, counts as unknown.
        return !isFemale() && !isMale();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(values());
    }
}
