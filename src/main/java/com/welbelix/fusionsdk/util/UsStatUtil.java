/*
 * Supplies device identifiers and an emulator guess for statistics. getDeviceID prefers the OAID
 * given to setOaid, then ANDROID_ID, and last a random UUID kept in the shared preferences. Once a
 * UUID is stored, the same value comes back on every launch.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.Stack;
import com.welbelix.fusionsdk.constant.MkConstant;

import java.util.UUID;

/** 设备标识与统计相关 */
public class UsStatUtil {

    private static final String PREFS_UUID = "mk_device_uuid";

    /**
     * Stays empty until setOaid runs; getDeviceID treats "unknown" the same as empty.
     */
    private static String oaid = "";

    public static void setOaid(String value) {
        oaid = value;
    }

    /** 设备ID: the stored OAID, else ANDROID_ID, else a UUID kept in the preferences */
    public static String getDeviceID(Context context) {
        if (!TextUtils.isEmpty(oaid) && !"unknown".equals(oaid)) {
            return oaid;
        }
        String androidId = Stack.secureGetString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(MkConstant.SHARED_PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREFS_UUID, "");
        // The first call on a device with no OAID and no ANDROID_ID creates the UUID; later calls
        // read that same string back until the app's data is cleared.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_UUID, uuid).apply();
        }
        return uuid;
    }

    /** ANDROID_ID */
    public static String getFacNo3(Activity activity) {
        // Has no fallback, so it may return an empty value where getDeviceID would fall back.
        return Stack.secureGetString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 是否模拟器 (from the Build fields) */
    public static boolean isEmulator(Context context) {
        // A match on any single check counts as an emulator; the checks compare fingerprint,
        // model, maker, hardware and product names against known emulator values.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
