/*
 * Connects a channel adapter with the fusion server, the BI tracker, the game's FusionSDKListener
 * and Bugly. initRequest calls the server's init endpoint. On code 0 it either shows a forced
 * update dialog (versionStatus 1) or stores the creative, channel name and review flag in
 * UsLocalSaveHelper and reports success (versionStatus 0). Any other outcome goes through
 * initFailed. submitGameData sorts role data by its type string and sends it to the fusion submit
 * API, the BI tracker, or only a tip dialog. logout waits 500 ms on a worker thread, then calls
 * the listener on the UI thread, and the remaining methods pass crash data straight to Bugly.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.baseadapter.AdapterManager;
import com.welbelix.fusionsdk.baseadapter.IAdapter;
import com.welbelix.fusionsdk.define.FusionErrType;
import com.welbelix.fusionsdk.define.GameDataType;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.listener.FusionSDKListener;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;
import com.welbelix.fusionsdk.resource.utils.ResourceString;
import com.welbelix.fusionsdk.util.BiTrackingUtil;
import com.welbelix.fusionsdk.util.GameUpdataDialog;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.inner.InnerApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 封装一些adapter需要用到的调用接口
 */

public class BaseAdapterHelper {

    /**
     * 显示更新对话框
     */
    private static void showUpdateDialog(final Activity context, final Map<String, Object> extMap, boolean isCancelable)
    {
        // The built-in dialog is used when no adapter exists, when the adapter declines to use its
        // own dialog, or when the adapter path throws.
        IAdapter adapter = AdapterManager.getAdapter();
        try {
            if (adapter != null) {
                if (adapter.isUseAdapterUpdataDialog()) {
                    //调用对应sdk的升级提示框
                    JSONObject jsonObject = MkUtil.getJsonObject4Map(extMap);
                    // The adapter's dialog API takes a JSONObject, so the server's extMap is
                    // converted first.
                    adapter.showUpdataDialog(context, jsonObject);
                }
                else
                {
                    //调用聚合sdk的升级提示框
                    showFsGameUpdataDialog(context, extMap, isCancelable);
                }
            } else {//调用聚合sdk的升级提示框
                showFsGameUpdataDialog(context, extMap, isCancelable);
            }
        } catch (Exception e) {
            // After logging, the built-in dialog is shown in place of the adapter's.
            MkLog.e(e.getMessage(), e);
            //调用聚合sdk的升级提示框
            showFsGameUpdataDialog(context, extMap, isCancelable);
        }
    }

    /**
     * 显示聚合版本更新提示框
     */
    private static void showFsGameUpdataDialog(final Activity context, final Map<String, Object> extMap, final boolean isCancelable)
    {
        //服务端返回的下载地址
        final String filepath = (String) extMap.get("downloadUrl");
        //服务端返回的版本号
        String versionName = (String) extMap.get("version_name");
        //服务端返回的文件大小
        String size = (String) extMap.get("size");

        //构造对话框
        GameUpdataDialog updateDialog = new GameUpdataDialog(context, isCancelable, new GameUpdataDialog.UpdateDialogOnClickLisener() {
            // The link is handed to whatever app handles ACTION_VIEW for that URI, normally a
            // browser. If none is installed, ActivityNotFoundException is caught and a tip is
            // shown instead.
            @Override
            public void onDownload() {
                try{
                    //下载地址
                    Uri uri = Uri.parse(filepath);
                    Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e){
                    MkLog.e(e.getMessage(),e);

                    //游戏更新，需要从浏览器下载新版本，否则打开失败可提示：
                    // 不好意思。我们需要从浏览器下载新版本，建议您安装个浏览器客户端再尝试。谢谢！
                    MkUtil.showTip(context, ResourceString.getString("game_update_err_msg"));
                }
            }

            @Override
            public void onCancel() {
                // For a forced update (not cancelable), cancelling ends the process, so the game
                // cannot go on with the old version.
                if(!isCancelable){
                    System.exit(0);
                }
            }
        });
        //设置游戏名称
        //固定加上 “发现新版本”
        updateDialog.setTitle(MkUtil.getAppName(context)+ResourceString.getString("game_update_title_txt"));
        //设置最新游戏版本号
        updateDialog.setVersionName(TextUtils.isEmpty(versionName)?"":versionName);
        //设置下载文件大小
        updateDialog.setFileSize(TextUtils.isEmpty(size)?"":size);

        //显示对话框
        updateDialog.show();
    }


    /**
     * 提交游戏数据
     */
    public static void submitGameData(Activity activity, GameRoleInfo roleInfo)
    {
        // Role info with empty parameters is dropped here, before any logging or sending.
        if(roleInfo.getParamsIsEmpty()){
            MkLog.e("FusionSDK submitGameData 参数为空，发送失败");
            return;
        }

        MkLog.i("FusionSDK submitGameData "+roleInfo.toString());
        MkLog.i("FusionSDK MajorGameData "+roleInfo.printMajorGameRoleInfo());

        String dataType = roleInfo.getDataTypeStr();

        // The type string is mapped to one of four categories. A type matching none of them is
        // silently ignored.
        if(GameDataType.getDataType(dataType) == GameDataType.FUSION_TYPE) {//上报聚合数据
            submitFusionData(activity, roleInfo);
        }
        else if(GameDataType.getDataType(dataType) == GameDataType.ATTACH_TYPE) { //上报渠道额外数据
            submitChannelData(activity, roleInfo);
        }
        else if(GameDataType.getDataType(dataType) == GameDataType.BI_TYPE) { //上报BI数据
            // "appStart" falls in the BI category but is not sent from here.
            if(!dataType.equals("appStart")){
                BiTrackingUtil.getInstance().sendBiData(activity, roleInfo.getDataTypeStr(), roleInfo.getJsonData());
            }
        }
        else if(GameDataType.getDataType(dataType) == GameDataType.CONTAINS_TYPE) { //上报聚合、BI数据
            // Fusion submission is asynchronous, so the BI send below runs at once and does not
            // wait for the server's reply.
            submitFusionData(activity, roleInfo);
            BiTrackingUtil.getInstance().sendBiData(activity, roleInfo.getDataTypeStr(), roleInfo.getJsonData());
        }
    }

    /**
     * 上报聚合数据
     */
    private static void submitFusionData(final Activity activity, final GameRoleInfo roleInfo)
    {
        //数据类型为6时不调用聚合网络接口，仅显示提示框
        if(roleInfo.getDataType()==GameRoleInfo.COMMIT_SELECT_SERVER){

            // Select-server data never reaches the server. The tip dialog shows the local data
            // flagged as a success.
            MkUtil.showSubmitDataTipDialog(activity, "Fusion", roleInfo.getDataTypeStr(), MkUtil.getSubmitDataTipContent(roleInfo.getJsonData()), true);
            return;
        }

        // The result arrives in the callback. Code 0 is success, and the dialog then shows the
        // submitted data.
        FusionSDKApiManager.getInstance().callFusionSDKSubmitRoleInfo(activity, roleInfo, new IFusionRequestCallback() {

            @Override
            public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> extMap) {

                String dataType = roleInfo.getDataTypeStr();

                if (code == 0){
                    printSubmitResult(true, code, msg, dataType);
                    //显示提示框视图
                    MkUtil.showSubmitDataTipDialog(activity, "Fusion", dataType, MkUtil.getSubmitDataTipContent(roleInfo.getJsonData()), true);
                }
                else{
                    // On any non-zero code, the dialog shows the server's code and message instead
                    // of the data and is flagged as a failure.
                    printSubmitResult(false, code, msg, dataType);
                    //显示提示框视图
                    MkUtil.showSubmitDataTipDialog(activity, "Fusion", dataType, "code:" + code + ", msg：" + msg, false);
                }
            }
        });
    }

    /**
     * 打印提交日志
     */
    private static void printSubmitResult(Boolean isSuccess, int code, String msg, String dataType) {
        MkLog.d("调用聚合数据报送接口, isSuccess=" + isSuccess + ", metric=" + dataType + ", code=" + code + ", msg=" + msg);
    }

    /**
     * 上报渠道额外数据
     */
    private  static void submitChannelData(final Activity activity, final GameRoleInfo roleInfo)
    {
        // Channel extra data is only logged and shown in a tip dialog. Nothing is sent over the
        // network here.
        String dataType = roleInfo.getDataTypeStr();
        MkLog.d("上报渠道额外数据, metric="+dataType);

        //显示提示框视图(渠道方统一使用"AttachData")
        MkUtil.showSubmitDataTipDialog(activity, "AttachData", roleInfo.getDataTypeStr(), MkUtil.getSubmitDataTipContent(roleInfo.getJsonData()), true);
    }

    /**
     * 初始化(聚合网络接口)
     */
    public static void initRequest(final Activity activity, final FusionSDKListener fsListener)
    {
        // Bugly is initialised only after the server accepts init with code 0.
        FusionSDKApiManager.getInstance().callFusionSDKInit(activity, new IFusionRequestCallback() {

            @Override
            public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> extMap) {

                if (code == 0) {

                    //1.初始化Bugly
                    FusionSDK.initBugly(activity);

                    // A missing versionStatus counts as 0, meaning no update is needed. A value
                    // that is not an Integer would raise ClassCastException in the cast.
                    int versionStatus = 0;

                    if(extMap.get("versionStatus")!=null){
                        versionStatus = (Integer)extMap.get("versionStatus");
                    }
                    // 1：说明游戏需要更新
                    if(versionStatus == 1) {

                        //2.调用游戏版本检测升级
                        showUpdateDialog(activity, extMap, false);
                    }
                    // 0：说明游戏不需要更新
                    else if(versionStatus == 0){

                        //3.取得创意信息
                        String creative = (String) extMap.get("creative");

                        //4.服务端返回的渠道名称
                        String channelName = (String) extMap.get("channelName");

                        //5.过审标志
                        int isReview = 0;

                        // A missing isReview defaults to 0, the same way as versionStatus.
                        if(extMap.get("isReview")!=null){
                            isReview = (Integer)extMap.get("isReview");
                        }

                        //保存在本地，以便日后使用
                        UsLocalSaveHelper.getInstance().setBiCreative(creative);
                        UsLocalSaveHelper.getInstance().setChannelName(channelName);
                        UsLocalSaveHelper.getInstance().setReview(isReview);

                        // Only the channel name and creative reach the game, as a JSON string. The
                        // review flag stays in local storage.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("channelName", channelName);
                        map.put("creative", creative);

                        //6.发送初始化信息
                        BiTrackingUtil.getInstance().sendFsSdkInitResult(activity, true, "OK");

                        //7.调用应用层初始化成功
                        fsListener.onInitSuccess(MkUtil.getJsonStr4Map(map));
                    }
                    else{
                        // A versionStatus other than 0 or 1, for example 2, is reported as an init
                        // failure even though the server code was 0.
                        initFailed(activity, fsListener, code, msg);
                    }
                }
                else {
                    initFailed(activity, fsListener, code, msg);
                }
            }
        });
    }

    // sdk初始化失败
    private static void initFailed(final Activity activity, final FusionSDKListener fsListener, int code, String msg){

        // The server's code is logged and the message is sent to BI and shown to the player as a
        // tip.
        MkLog.i("fusioninit failed"+", code="+code+", msg="+msg);
        BiTrackingUtil.getInstance().sendFsSdkInitResult(activity, false, msg);
        MkUtil.showTip(activity, ResourceString.getString("fs_init_filed") + " " + msg);

        // The listener always receives FUSION_SERVER_ERR and 11002. The server's own code appears
        // only in the log.
        fsListener.onInitFailed(FusionErrType.FUSION_SERVER_ERR, 11002, msg);
    }

    /**
     * 注销时回调
     */
    public static void logout(final Activity activity, final boolean isSuccess, final int code, final String msg, final FusionSDKListener fsListener)
    {
        // With a null listener nothing happens at all, not even the logout-state update.
        if(fsListener!=null){
            // A new thread is started for each call. It only sleeps and then posts the real work
            // to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500); //休眠500毫秒

                        //更新UI，必须在UI线程操作
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The logout state is stored before the listener runs, so the
                                // listener already sees the logged-out state.
                                if(isSuccess){
                                    //更新登出状态
                                    UsLocalSaveHelper.getInstance().setLogoutState(true);
                                    fsListener.onLogoutSuccess();
                                }
                                else{
                                    // Failures are always tagged CHANNEL_SDK_ERR, together with
                                    // the channel's own code and message.
                                    fsListener.onLogoutFailed(FusionErrType.CHANNEL_SDK_ERR, code, msg);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, the listener is never called.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns true only when already_login turns into the string "0". For example,
     * {"already_login":0} gives "0" and true. A missing key becomes "null" and gives false, and so
     * does a parse error, after it is logged.
     */
    public static boolean isFirstTimeLogin(Activity activity, String jsonStr)
    {
        try {
            if(!TextUtils.isEmpty(jsonStr)) {

                Map<String, Object> extMap = MkUtil.getMap4RequestResponseJsonStr(jsonStr);

                // 是否新玩家首次登录
                String already_login = String.valueOf(extMap.get("already_login"));
                if (!TextUtils.isEmpty(already_login) && already_login.equals("0")) {
                    return true;
                }
            }
        }
        catch (Exception e){
            MkLog.e(e.getMessage(), e);
        }

        return false;
    }

    //上报BuglySDK异常数据统一接口(NDK，u3d，hybrid)
    public static void reportExceptionData4Bugly(Activity activity, String flag, String msg, String stack)
    {
        // Posts the crash to Bugly asynchronously under the given flag, message and stack.
        InnerApi.postU3dCrashAsync(flag, msg, stack);
    }

    //上报BuglySDK用户异常数据统一接口
    public static void reportExceptionUserData4Bugly(Activity activity, String k, String v)
    {
        // Attaches a key-value pair that Bugly includes with later crash reports, until it is
        // removed with the method below.
        CrashReport.putUserData(activity, k, v);
    }

    //移除BuglySDK用户异常数据统一接口
    public static void removeExceptionUserData4Bugly(Activity activity, String k)
    {
        CrashReport.removeUserData(activity, k);
    }
}
