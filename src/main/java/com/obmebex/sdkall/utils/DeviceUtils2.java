/*
 * Collects device identifiers and environment facts for the SDK: an emulator flag pushed into
 * Constants through a bound service, the Android ID, an OAID cached in the "qy" preferences file,
 * an IMEI, a fallback ID built from Build fields, a random per-install UUID, and the first
 * non-loopback IP address. getDeviceId is the main entry point and chains the other getters in a
 * fixed fallback order. It stores its answer in the static deviceId, so later calls skip every
 * lookup. The preference helpers share one static editor that each read or write replaces, and
 * localIp is likewise cached once found.
 */
package com.obmebex.sdkall.utils;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.Stack;
import com.obmebex.sdkall.constants.Constants;
import com.snail.antifake.jni.EmulatorCheckService;

import midsdk.device.emulator.EmulatorChecker;
import midsdk.identity.oaid.helper.OaidHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceUtils2 {

    /**
     * Shared by all preference calls; each getPreferenceString or putPreferenceString call
     * replaces it with a fresh editor, and putPreferenceString commits at once, so no edits carry
     * over between calls.
     */
    private static SharedPreferences.Editor prefEditor;
    /**
     * Cached result of getDeviceId; once non-empty it is returned as is for the rest of the
     * process, even if the stored OAID or the permissions later change.
     */
    public static String deviceId;
    /**
     * Cached result of getLocalIpAddress; it is static, so every DeviceUtils2 instance shares it.
     */
    public static String localIp;

    /**
     * Works asynchronously: it returns right after bindService, and the device type is set in
     * Constants only once onServiceConnected runs.
     */
    public static void checkSimulator(final Activity context) {
        Intent intent = new Intent(context, EmulatorCheckService.class);

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Wraps the binder in the EmulatorChecker interface proxy; isEmulator is a remote
                // call and may throw RemoteException, which is handled below.
                EmulatorChecker mService = EmulatorChecker.Stub.asInterface(iBinder);
                if (mService != null) {
                    try {
                        LogUtil.log("是否模拟器：" + mService.isEmulator());
                        String deviceType;
                        // isEmulator is queried a second time here, after the log line above made
                        // the first call; true maps to "simulator", false to "mobile".
                        if (mService.isEmulator()){
                            deviceType = "simulator";
                        }else {
                            deviceType = "mobile";
                        }
                        Constants.getInstance().setDeviceType(deviceType);
                        LogUtil.log("判断用户设备是否模拟器："+deviceType);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        LogUtil.log("判断用户设备是否模拟器 崩溃");
                    } finally {
                        //解绑服务
                        context.unbindService(this);
                    }
                }
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {}
        };
        //BIND_AUTO_CREATE  代表绑定时自动创建服务
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * 判断本地是否含有指定的SharedPreferences
     *
     * @param fName 配置文件
     * @param key   需要判断的键值
     * @return
     */
    public static boolean hasPreference(Context context, String fName, String key) {
        // contains() checks only that the key is present, not what value it holds.
        SharedPreferences preferences = context.getSharedPreferences(fName, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    /**
     * 获取Android设备ID
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        // Reads Settings.Secure.ANDROID_ID through Stack.secureGetString; callers pass the result
        // to isInvalidId before using it.
        return Stack.secureGetString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" below Android 10 (API 29). On 10 and above it prefers the OAID cached under key
     * "oaid" in "qy" and asks OaidHelper only when that key is absent.
     */
    public static String getOaid(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String cache = "";
            Boolean hasOaid = hasPreference(context, "qy", "oaid");//从缓存中获取oaid
            if (hasOaid) {
                cache = getPreferenceString(context, "qy", "oaid", "oaid");
            }else {
                //从sdk中获取
                cache = OaidHelper.getOaid(context);
                // An empty OAID is not stored, so the next call asks OaidHelper again.
                if (!cache.equals("")) {
                    putPreferenceString(context, "qy", "oaid", cache);
                }
            }
            return cache;
        }
        return "";
    }

    /**
     * 获取系统版本号
     * @return
     */
    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 判断是否有权限
     *
     * @param context
     * @return
     */
    public static Boolean hasPhoneStatePermission(Context context) {
        boolean success = true;
        // Runtime permissions start with Android 6.0. Below it this always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtil.log("当前版本是6.0以上");
            int checkPermission = ContextCompat.checkSelfPermission(context,
                    permission.READ_PHONE_STATE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                success = false;
            }
        }
        return success;
    }

    /**
     * 获取设备Id,如果能获取到Imei则获取，否则获取androidId
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {

        // The cache check comes first, so the branches below run only until some non-empty ID has
        // been stored.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // Android 10+ path: cached OAID, else OAID from OaidHelper, else Android ID, else
        // buildFallbackDeviceId; each step runs only when isInvalidId rejects the value before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //先从缓存中获取oaid
            Boolean queryOaid = hasPreference(context, "qy", "oaid");
            LogUtil.log("查询oaid = "+queryOaid);
            if (queryOaid) {
                // The "oaid" default is never returned here, because hasPreference just confirmed
                // the key exists.
                deviceId = getPreferenceString(context, "qy", "oaid", "oaid");
                LogUtil.log("oaid save == ："+deviceId);
                // A cached OAID that is blank or all zeros falls through to the Android ID.
                if (isInvalidId(deviceId)) {
                    deviceId = getAndroidId(context);
                    LogUtil.log("oaid为 00000000-0000-0000-0000-000000000000 获取安卓id");
                }
                if (isInvalidId(deviceId)) {
                    //安卓id为空
                    deviceId = buildFallbackDeviceId();
                    LogUtil.log("获取oaid为 00000000 后 ,安卓ID为空-获取获取UUID");
                }
                return deviceId;
            }
            //缓存中不存在从sdk中获取
            deviceId = getOaid(context);
            LogUtil.log("android10以上设备获取oaid == ："+deviceId);
            if (isInvalidId(deviceId)) {
                deviceId = getAndroidId(context);
                LogUtil.log("oaid为空-获取安卓id == ："+deviceId);
                if (isInvalidId(deviceId)) {
                    //安卓id为空
                    deviceId = buildFallbackDeviceId();
                    LogUtil.log("安卓ID为空-获取id == ："+deviceId);
                }
            }
            return deviceId;
        }else {
            // Below Android 10 the IMEI is tried only when READ_PHONE_STATE is granted; without it
            // the Android ID is used directly.
            if (hasPhoneStatePermission(context)) {
                //获取Imei
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = Stack.getDeviceId(tm);
                }
                Log.i("pgame", "imei = " + deviceId);
                // Only null, "" or exactly "0" count as a missing IMEI here; any other value,
                // including blank or multi-zero ones, is returned as is.
                if (deviceId == null || deviceId.equals("") || deviceId.equals("0")) {
                    deviceId = getAndroidId(context);
                    Log.i("pgame", "imei为空-获取安卓id = " + deviceId);
                    if (isInvalidId(deviceId)) {
                        //安卓id为空
                        deviceId = buildFallbackDeviceId();
                        LogUtil.log("安卓ID为空-获取id == ："+deviceId);
                    }
                }
                return deviceId;
            }
            deviceId = getAndroidId(context);
            Log.i("pgame", "无权限获取安卓id == " + deviceId);
            if (isInvalidId(deviceId)) {
                //安卓id为空
                deviceId = buildFallbackDeviceId();
                LogUtil.log("安卓ID为空-获取id == ："+deviceId);
            }
            return deviceId;
        }
    }
    /**
     * defValue is returned only when the key is absent. Callers pass the key name itself, e.g.
     * "oaid". This also replaces the shared prefEditor.
     */
    public static String getPreferenceString(Context context, String realFilePath, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(realFilePath, Context.MODE_PRIVATE);
        prefEditor = preferences.edit();
        return preferences.getString(key, defValue);
    }
    /**
     * Derives the ID only from Build fields, so it stays the same across calls and reinstalls on
     * one device, and devices with identical field lengths and serial share it.
     */
    @SuppressLint("NewApi")
    public static String buildFallbackDeviceId() {
        // Builds "35" plus one digit per Build field, each digit being that field's length mod 10;
        // for example, a BOARD of length 7 and a BRAND of length 12 add "7" and "2". The 13 fields
        // give a 15-character string.
        String devIdShort = "35" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10;

        Log.e("pgame","m_szDevIDShort="+devIdShort);

        String serial;
            try {
                // The UUID takes the digit string's hashCode as its high 64 bits and the serial's
                // hashCode as its low 64 bits, each int sign-extended to long.
                serial = Build.SERIAL;
                return  new UUID(devIdShort.hashCode(), serial.hashCode()).toString();
            }catch (Exception e){
            }
        // Reached only when reading or hashing SERIAL throws, for example when SERIAL is null; the
        // low bits then come from a fixed constant.
        return new UUID(devIdShort.hashCode(), -905839116).toString();
    }
    /**
     * Generates a random UUID on the first call and stores it under "uuid" in "qy"; later calls
     * read it back, so it lasts until the app's preference data is cleared.
     */
    public static String getOrCreateUuid(Context context) {
        Boolean hasUuid = hasPreference(context, "qy", "uuid");
        Log.i("tag", "查询 = " + hasUuid);
        if (!hasUuid) {
            String cacheUuid = UUID.randomUUID().toString();
            putPreferenceString(context, "qy", "uuid", cacheUuid);
            return cacheUuid;
        }
        return getPreferenceString(context, "qy", "uuid", "uuid");
    }

    /**
     * Treats null, blank and all-zero values as invalid after trimming: "  0000 " and
     * "00000000-0000-0000-0000-000000000000" are invalid, while "0a0" is not.
     */
    public static boolean isInvalidId(String id) {
        if (id == null) {
            return true;
        }
        String trimmedId = id.trim();
        if (trimmedId.isEmpty()) {
            return true;
        }
        // String.matches requires the whole string to match, so either alternative must cover the
        // entire trimmed ID on its own.
        return trimmedId.matches("^(0+$)|(0{8}-0{4}-0{4}-0{4}-0{12})$");
    }
    public static void putPreferenceString(Context context, String realFilePath, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(realFilePath, Context.MODE_PRIVATE);
        prefEditor = preferences.edit();
        prefEditor.putString(key, value);
        // commit writes synchronously and blocks the caller until the file is saved, unlike apply.
        prefEditor.commit();
    }
    /**
     * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6, and
     * caches it in localIp.
     */
    public String getLocalIpAddress() {
        if (!TextUtils.isEmpty(localIp))
            return localIp;
        try {
            for (Enumeration < NetworkInterface > en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration < InetAddress > enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {

                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        localIp = inetAddress.getHostAddress();
                        return localIp;

                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IpAddress", ex.toString());
        }
        // After a SocketException, or when only loopback addresses exist, this returns whatever
        // localIp already held: null or empty.
        return localIp;
    }

}
