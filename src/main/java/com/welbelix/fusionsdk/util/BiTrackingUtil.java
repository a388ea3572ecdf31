package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * BI埋点上报：每个 send* 通过 reportAction 上报一个事件（各自的 metric，ext 为所给内容的JSON），
 * 以及角色进入游戏后的定时心跳。
 */
public class BiTrackingUtil {

    private static BiTrackingUtil instance;

    private Handler beatHandler;
    private Runnable beatRunnable;

    public static BiTrackingUtil getInstance() {
        if (instance == null) {
            instance = new BiTrackingUtil();
        }
        return instance;
    }

    private BiTrackingUtil() {
    }

    /** 游戏自定义事件：原样上报游戏给的 metric 和 json */
    public void sendBiData(Activity activity, String event, String json) {
        send(activity, event, json);
    }

    /** 首次打开应用 */
    public void sendOpenApp4Fs(Activity activity) {
        send(activity, "fsFirstOpenApp", "{}");
    }

    /** 每次打开应用（初始化通过权限之后） */
    public void sendOpenApp4SA(Activity activity) {
        send(activity, "openApp", "{}");
    }

    /** 拉起登录页 */
    public void sendLoginPage4Fs(Activity activity) {
        send(activity, "loginPage", "{}");
    }

    /** 渠道登录成功 */
    public void sendLoginChannel4Fs(Activity activity) {
        send(activity, "loginChannel", "{}");
    }

    /** 聚合登录成功 */
    public void sendLogin4Fs(Activity activity) {
        send(activity, "fsLogin", "{}");
    }

    /** 渠道回调结果（无渠道错误码） */
    public void sendChannelCallback(Activity activity, boolean isSuccess, String msg) {
        send(activity, "channelCallback", ext(isSuccess, null, msg));
    }

    /** 渠道回调结果（带渠道错误码） */
    public void sendChannelCallback(Activity activity, boolean isSuccess, int code, String msg) {
        send(activity, "channelCallback", ext(isSuccess, code, msg));
    }

    /** 渠道SDK初始化结果 */
    public void sendChannelSdkInitResult(Activity activity, boolean isSuccess, int code, String msg) {
        send(activity, "channelSdkInit", ext(isSuccess, code, msg));
    }

    /** 聚合SDK初始化结果 */
    public void sendFsSdkInitResult(Activity activity, boolean isSuccess, String msg) {
        send(activity, "fsSdkInit", ext(isSuccess, null, msg));
    }

    /** 权限申请结果，jsonStr 为权限 → 是否授予 */
    public void sendRequestPermissionResult(Activity activity, String jsonStr) {
        send(activity, "requestPermission", jsonStr);
    }

    /**
     * Starts the heartbeat on the main looper: one beat now, then one every
     * FusionSDKApiManager.BI_TIME ms (read again before each wait) with the role stored at that
     * time. A new start replaces the running one. While BI_TIME is not above 0 nothing is
     * rescheduled, since the init answer has not given an interval yet.
     */
    public void startBeatTracking(final Activity activity) {
        close();
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable[] beat = new Runnable[1];
        beat[0] = new Runnable() {
            @Override
            public void run() {
                FusionSDKApiManager.getInstance().callFusionSDKBiBeatTracking(activity,
                        UsLocalSaveHelper.getInstance().getUsGameRoleInfo(), logCallback("Beat"));
                if (FusionSDKApiManager.BI_TIME > 0) {
                    handler.postDelayed(beat[0], FusionSDKApiManager.BI_TIME);
                } else {
                    MkLog.e("BI_TIME为0, 心跳不再继续");
                }
            }
        };
        beatHandler = handler;
        beatRunnable = beat[0];
        handler.post(beatRunnable);
    }

    /** 停止心跳 */
    public void close() {
        if (beatHandler != null && beatRunnable != null) {
            beatHandler.removeCallbacks(beatRunnable);
        }
        beatHandler = null;
        beatRunnable = null;
    }

    private static String ext(boolean isSuccess, Integer code, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("actionStatus", isSuccess);
            if (code != null) {
                json.put("code", code.intValue());
            }
            json.put("actionMsg", msg);
            return json.toString();
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return "{}";
        }
    }

    private static void send(Activity activity, String metric, String extJson) {
        MkLog.d("BiTrackingUtil send metric=" + metric + ", ext=" + extJson);
        FusionSDKApiManager.getInstance().callFusionSDKSendBiData(activity, metric, extJson, logCallback(metric));
    }

    private static IFusionRequestCallback logCallback(final String metric) {
        return new IFusionRequestCallback() {
            @Override
            public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> map) {
                MkLog.d("BiTrackingUtil " + metric + " result code=" + code + ", msg=" + msg);
            }
        };
    }
}
