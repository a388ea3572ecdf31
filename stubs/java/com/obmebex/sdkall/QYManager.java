package com.obmebex.sdkall;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.entity.SdkInitInfo;
import com.obmebex.sdkall.listener.SDKListener;
import com.obmebex.sdkall.utils.DeviceUtils2;
import com.obmebex.sdkall.utils.LogUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the qianyou channel SDK's entry point (sign-in and billing are not rebuilt).
 * <p>
 * Every answer reaches the {@link SDKListener} given to init, posted to the main looper as a
 * channel SDK's UI would deliver it. Codes: init 0, login 0, logout 0, exit 0; pay 0 only after
 * {@link #setPayResultForTest(boolean)} set it paid, else {@link #PAY_UNPAID}. The rest only log.
 * <p>
 * Login signs in the device as the channel user: userId and platformUserId are
 * {@link DeviceUtils2#getDeviceId}, platformId is "guest", timestamp is the Unix time in seconds
 * and sign = lowercase hex MD5 (UTF-8) of userId + timestamp, e.g. md5("abc" + "1700000000").
 */
public class QYManager {

    /** Code onPay answers when the order was not paid. */
    public static final int PAY_UNPAID = -1;

    private static final QYManager INSTANCE = new QYManager();
    private static volatile boolean payResultPaid = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity mCtx;
    private SDKListener listener;

    public static QYManager getInstace() {
        return INSTANCE;
    }

    /** The only way to make pay answer paid; tests call it, default unpaid. */
    public static void setPayResultForTest(boolean paid) {
        payResultPaid = paid;
    }

    public void init(SdkInitInfo info, SDKListener sdkListener) {
        mCtx = info.getmCtx();
        listener = sdkListener;
        LogUtil.log("init");
        DeviceUtils2.checkSimulator(mCtx);
        mainHandler.post(() -> listener.onInit(0));
    }

    public void login() {
        final CallbackInfo info = new CallbackInfo();
        info.userId = DeviceUtils2.getDeviceId(mCtx);
        info.platformUserId = info.userId;
        info.platformId = "guest";
        info.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        info.sign = sign(info.userId, info.timestamp);
        LogUtil.log("login userId=" + info.userId);
        mainHandler.post(() -> listener.onLogin(info, 0));
    }

    /** Lowercase hex MD5 (UTF-8) of userId + timestamp. */
    static String sign(String userId, String timestamp) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((userId + timestamp).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void logout() {
        LogUtil.log("logout");
        mainHandler.post(() -> listener.onLogout(0));
    }

    public void pay(QYPayInfo payInfo) {
        final int code = payResultPaid ? 0 : PAY_UNPAID;
        LogUtil.log("pay order=" + payInfo.getCpOrderId() + " money=" + payInfo.getMoney() + " code=" + code);
        mainHandler.post(() -> listener.onPay(code));
    }

    public void sdkExit() {
        LogUtil.log("exit");
        mainHandler.post(() -> listener.onExit(0));
    }

    public void sdkDestroy() {
        LogUtil.log("destroy");
    }

    public void sdkRoleInfo(RoleInfos roleInfos) {
        LogUtil.log("role " + roleInfos);
    }

    public void onStart(Activity activity) {
        LogUtil.log("onStart");
    }

    public void onStop(Activity activity) {
        LogUtil.log("onStop");
    }

    public void onReStart(Activity activity) {
        LogUtil.log("onReStart");
    }

    public void onResume(Activity activity) {
        LogUtil.log("onResume");
    }

    public void onPause(Activity activity) {
        LogUtil.log("onPause");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.log("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.log("onRequestPermissionsResult " + requestCode);
    }
}
