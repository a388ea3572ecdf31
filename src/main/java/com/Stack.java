/*
 * Routes the OAID, Settings.Secure and IMEI lookups through static pass-through methods, so every
 * device-identifier read goes through one class. getOAID answers later through the getter, while
 * the other two return at once.
 */
package com;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

/** The one wrapper that device-identity calls go through. */
public class Stack {

    /** OAID, reported to the getter by the OAID library */
    public static void getOAID(Context context, IGetter getter) {
        DeviceID.getOAID(context, getter);
    }

    /**
     * Returns the Settings.Secure value stored under name, or null when no such setting exists.
     */
    public static String secureGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    /** IMEI, null when the permission is refused */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(TelephonyManager tm) {
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
