/*
 * Receives FusionSDK callbacks and reports each one as a log line and, while the activity is
 * alive, a short toast. Success callbacks go through showTip at info level and failures through
 * showErrTip at error level, where FusionErrType turns the error type into text. Two callbacks
 * also act: a successful logout starts login again, and a successful exit finishes the held
 * activity and ends the process. The activity passed to the constructor is the only state, and
 * both tip methods read it.
 */
package com.welbelix.sdkdemo;

import android.app.Activity;
import android.widget.Toast;

import com.welbelix.fusionsdk.define.FusionErrType;
import com.welbelix.fusionsdk.entity.LoginUserInfo;
import com.welbelix.fusionsdk.listener.FusionSDKListener;
import com.welbelix.fusionsdk.util.MkLog;

public class SDKDemoListener implements FusionSDKListener {
    /**
     * Used for toasts and for finish on exit; if it is null, tips are only logged.
     */
    private Activity _activity;


    public SDKDemoListener(Activity gamecoreInstance) {
        this._activity = gamecoreInstance;
    }

    @Override
    public void onInitSuccess(String msg) {
        showTip("调用init函数成功,msg:" + msg);
    }

    @Override
    public void onInitFailed(int type, int errCode, String errMsg) {
        showErrTip("(>_<)调用Init函数失败", type, errCode, errMsg);
    }

    @Override
    public void onLoginSuccess(String platformName, LoginUserInfo loginUserInfo) {
        showTip("调用login函数成功,platformName=" + platformName
                + "\r\n" + ",LoginUserInfo=" + loginUserInfo.toString());
    }

    @Override
    public void onLoginFailed(String platformName, int type, int errCode, String errMsg) {
        showErrTip("(>_<)调用login函数失败,platformName=" + platformName, type, errCode, errMsg);
    }

    @Override
    public void onLogoutSuccess() {
        showTip("调用Logout函数成功，接下来调用login函数");

        // A successful logout starts login again. An exception from that call is reported as an
        // error with type FUSION_SDK_ERR and errCode -1.
        try {
            FusionSDKUtils.login();
        } catch (Exception e) {
            showErrTip("onLogoutSuccess失败", FusionErrType.FUSION_SDK_ERR, -1, e.getMessage());
        }
    }

    @Override
    public void onLogoutFailed(int type, int errCode, String errMsg) {
        showErrTip("(>_<)调用Logout函数失败", type, errCode, errMsg);
    }

    @Override
    public void onPaySuccess() {
        showTip("调用充值成功");
    }

    @Override
    public void onPayFailed(int type, int errCode, String errMsg) {
        showErrTip("(>_<)调用充值失败", type, errCode, errMsg);
    }

    @Override
    public void onExitSuccess() {
        showTip("调用Exit函数成功");
        // 退出游戏时，finish处理
        _activity.finish();
        // Ends the process with status 0 right after finish is requested.
        System.exit(0);
    }


    @Override
    public void onCallExtMethodResult(String methodName, boolean state, Object... result) {
        // Only the first element of result is shown, and it is read directly, so the call needs at
        // least one non-null value; state is printed under the label msg.
        String strinfo = "onCallExtMethodResult："
                + "methodName=" + methodName + ",msg=" + state + ","
                + "result=" + result[0].toString();
        showTip(strinfo);
    }

    @Override
    public void onExtendResult(int type, String msg) {
        String strInfo = "ExtendResult：type=" + type + ",msg=" + msg;
        showErrTip(strInfo);
    }

    private void showTip(String tip) {
        // Logging comes before the activity check, so a tip is still recorded when no toast can be
        // shown; a failing toast is caught and logged, so the exception does not propagate.
        MkLog.i(tip);
        if (_activity == null || _activity.isFinishing())
            return;
        try {
            Toast.makeText(_activity, tip, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            MkLog.e(ex.getMessage(), ex);
        }
    }

    private void showErrTip(String startTip, int type, int errCode,
                            String errMsg) {
        // Example: startTip "A", errCode 7 and errMsg "m" give "A：type=<text for
        // type>,errCode=7,errMsg=m", which the one-argument overload then shows.
        String tip = startTip + "：type=" + FusionErrType.getErrorDesc(type) + ",errCode=" + errCode + ",errMsg=" + errMsg;
        showErrTip(tip);
    }

    private void showErrTip(String tip) {
        // Same flow as showTip, but logged at error level.
        MkLog.e(tip);
        if (_activity == null || _activity.isFinishing())
            return;
        try {
            Toast.makeText(_activity, tip, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            MkLog.e(ex.getMessage(), ex);
        }
    }
}
