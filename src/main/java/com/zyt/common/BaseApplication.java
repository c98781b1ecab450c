package com.zyt.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zyt.common.util.StringUtils;

/**
 * The application base: preferences, device and version facts, manifest meta-data and the
 * parameters every request carries.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * null until the application's onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getInstance already works during the rest of start-up.
        instance = this;
        super.onCreate();
    }

    /**
     * The app's own id; it names the preferences file.
     */
    protected String getAppPackage() {
        return getPackageName();
    }

    public SharedPreferences getPreferences() {
        // One private file named after getAppPackage, shared by every caller.
        return getSharedPreferences(getAppPackage(), Context.MODE_PRIVATE);
    }

    /**
     * The device serial, or the Android id when the phone's id can't be read; never null.
     */
    public String getDeviceIdentifier() {
        String id = null;
        try {
            // Without telephony or its permission this may throw or give null; both fall through
            // to the Android id.
            id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(id)) {
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The Android id may be null as well.
        return id == null ? "" : id;
    }

    /**
     * The user id the server gave with the token; "" before that.
     */
    public String getUid() {
        return getPreferences().getString("uid", "");
    }

    /**
     * The session the server gave with the token; "" before that.
     */
    public String getSession() {
        return getPreferences().getString("session", "");
    }

    public String getChannel() {
        return getMetaData("UMENG_CHANNEL");
    }

    public String getUmengAppKey() {
        return getMetaData("UMENG_APPKEY");
    }

    private String getMetaData(String name) {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Missing meta-data or a missing key gives ""; other values come back as their
            // toString.
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when the package can't be found.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The query parameters every page request carries, already encoded, without a leading '&'.
     */
    public String getCommonParams() {
        // Each value is encoded on its own: a token "a b" goes out as token=a%20b.
        return "token=" + Uri.encode(getPreferences().getString("token", ""))
                + "&sn=" + Uri.encode(getDeviceIdentifier())
                + "&version=" + Uri.encode(getVersionName())
                + "&channel=" + Uri.encode(getChannel());
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Connected, not merely connecting; no manager counts as no network.
        return info != null && info.isConnected();
    }
}
