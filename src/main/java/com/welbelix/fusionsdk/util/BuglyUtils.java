package com.welbelix.fusionsdk.util;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;

/** Bugly 相关 */
public class BuglyUtils {

    /** 设置Bugly用户ID, only once Bugly has been started (mk_bugly_appkey set) */
    public static void setBuglyUserID(Activity activity, String userId) {
        if (!UsLocalSaveHelper.getInstance().isBuglyInitSuccess()) {
            MkLog.d("Bugly未初始化 不设置用户ID");
            return;
        }
        CrashReport.setUserId(activity, userId);
    }
}
