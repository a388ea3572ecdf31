package com.welbelix.fusionsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

/** 设备信息 */
public class DeviceUtils {

    /** 应用版本名, "" when unknown */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            MkLog.e(e.getMessage(), e);
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** API level */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** 系统版本, e.g. "14" */
    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 分辨率 "宽x高" */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** 内部存储(data分区)总大小, 字节 */
    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
}
