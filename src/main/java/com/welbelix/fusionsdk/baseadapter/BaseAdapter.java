/*
 * Base for channel adapters. It keeps the host activity, the orientation flag and the login-dialog
 * flag, and turns channel SDK results (init, login, logout, exit, pay, extension calls) into
 * callbacks on the game's FusionSDKListener, which it reads from UsLocalSaveHelper each time. The
 * result methods such as afterInitSDK, afterLogoutSDK, afterExitSDK, afterPaySDK and
 * afterCallExtMethod post their work to the UI thread of the activity given to setAppActivity, so
 * setAppActivity has to run first; with a null activity the post throws, and the exception is
 * caught and logged. A login succeeds only after a server notify call whose reply fills
 * UsLocalSaveHelper with the account data. Lifecycle hooks forward to ThirdComponentsUtil, and the
 * empty or constant methods are defaults for subclasses to override.
 */
package com.welbelix.fusionsdk.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.welbelix.fusionsdk.define.FusionErrType;
import com.welbelix.fusionsdk.entity.ApiLoginAccount;
import com.welbelix.fusionsdk.entity.ChannelUserInfo;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.entity.LoginUserInfo;
import com.welbelix.fusionsdk.helper.BaseAdapterHelper;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.helper.MkPermissionHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.IAdapterHelperCallback;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.listener.FusionSDKListener;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;
import com.welbelix.fusionsdk.payment.FusionPayManagament;
import com.welbelix.fusionsdk.resource.utils.ResourceString;
import com.welbelix.fusionsdk.util.BiTrackingUtil;
import com.welbelix.fusionsdk.util.BuglyUtils;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdk.util.ThirdComponentsUtil;
import com.welbelix.fusionsdk.util.TrackingSDKUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseAdapter implements IAdapter {

    /**
     * Host activity. Every UI-thread post, the BI calls and the server requests use it. It stays
     * null until setAppActivity runs.
     */
    private Activity mActivity = null;
    /**
     * Starts as landscape. This class only stores it and returns it.
     */
    private boolean _isLandScape = true;
    /**
     * Starts as false and changes only through setIsAdapterLoginDialog.
     */
    private boolean _isAdapterLoginDialog = false;


    public BaseAdapter() {
    }

    public String getAppName(Activity context) {
        return MkUtil.getAppName(context);
    }

    @Override
    public String getSdkName() {
        return FusionConfigParamsHelper.getInstance().getSDKName();
    }

    @Override
    public int getGameID() {
        return FusionConfigParamsHelper.getInstance().getGameID();
    }

    @Override
    public String getSdkParam(String key) {
        return FusionConfigParamsHelper.getInstance().getSDKParam(key);
    }

    @Override
    public boolean isDebugMode() {
        // Debug mode is on only when the is_debug param equals "true", ignoring case. A missing
        // param or any other value, such as "1" or "yes", gives false.
        String isDebugMode = getSdkParam("is_debug");
        // Locale.US keeps the lowercasing the same under locales with special casing rules, such
        // as Turkish, so "TRUE" still matches.
        return (isDebugMode != null && (isDebugMode.toLowerCase(Locale.US)).equals("true"));
    }

    @Override
    public void setIsLandScape(boolean isLandScape) {
        this._isLandScape = isLandScape;
    }

    @Override
    public boolean isLandScape() {
        return _isLandScape;
    }

    @Override
    public boolean isAdapterLoginDialog() {
        return _isAdapterLoginDialog;
    }

    @Override
    public boolean isShowUserCenter() {
        return false;
    }

    public void setIsAdapterLoginDialog(boolean isShow) {
        this._isAdapterLoginDialog = isShow;
    }

    @Override
    public void setAppActivity(Activity appActivity) {
        this.mActivity = appActivity;
    }

    public Activity getAppActivity() {
        return this.mActivity;
    }

    @Override
    public String getLoginAccount() {
        // Returns the stored account ID as text. After a successful login notify this is the
        // server's userId, written at setAccountID below.
        return String.valueOf(UsLocalSaveHelper.getInstance().getAccountID());
    }

    /**
     * Builds the account from a three-entry map with the keys accountName, accountID and token.
     * Null arguments are stored as null values, which HashMap allows.
     */
    public static ApiLoginAccount getApiLoginAccount(String accountName, String accountID, String token){
        Map<String, String> kv = new HashMap<String, String>();
        kv.put("accountName", accountName);
        kv.put("accountID", accountID);
        kv.put("token", token);
        return new ApiLoginAccount(kv);
    }

    /**
     * Wraps the caller's map without adding keys.
     */
    public static ApiLoginAccount getApiLoginAccount(HashMap<String, String> accountHashMap){
        return new ApiLoginAccount(accountHashMap);
    }

    /**
     * Same as the map form, with a login type also passed to ApiLoginAccount.
     */
    public static ApiLoginAccount getApiLoginAccount(String loginType, HashMap<String, String> accountHashMap){
        return new ApiLoginAccount(loginType, accountHashMap);
    }

    public Map<String, Object> getUsLoginExts() {
        return UsLocalSaveHelper.getInstance().getUsLoginExts();
    }

    public void setUsPayExts(Map<String, String> fsPayExts) {
        UsLocalSaveHelper.getInstance().setUsPayExts(fsPayExts);
    }

    /**
     * Returns the channel UID that the server reply's channelUid set at login.
     */
    public String getSDKApaterUid() {
        return UsLocalSaveHelper.getInstance().getSdkAdapterUid();
    }

    @Override
    public void switchLogin(Activity activity, String platformName) {
        // By default a switch is just a fresh channel login with the given platform name.
        login(activity, platformName);
    }

    @Override
    public void afterInitSDK(){
        // Success is reported as code 0 with an empty message.
        this.afterInitSDK(true, 0, "");
    }

    @Override
    public void afterInitSDKFailed(int code, String msg){
        this.afterInitSDK(false, code, msg);
    }

    /**
     * Shared body for both init outcomes. On the UI thread it first sends the result to BI. On
     * success it starts BaseAdapterHelper.initRequest with the listener; on failure it calls
     * onInitFailed. With no listener, only the BI report happens.
     */
    private void afterInitSDK(final boolean isInitSuccess, final int code, final String msg){
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    MkLog.i("afterInitSDK,isInitSuccess="+isInitSuccess);
                    BiTrackingUtil.getInstance().sendChannelSdkInitResult(mActivity, isInitSuccess, code, msg);
                    FusionSDKListener fsListener = UsLocalSaveHelper.getInstance().getUsListener();
                    if(null != fsListener){
                        if(isInitSuccess){
                            BaseAdapterHelper.initRequest(mActivity, fsListener);
                        }else{
                            // CHANNEL_SDK_ERR is shared by the channel-side failures in this
                            // class (init, login, pay). The server-side login rejection uses
                            // FUSION_SERVER_ERR.
                            fsListener.onInitFailed(FusionErrType.CHANNEL_SDK_ERR, code, msg);
                        }
                    }
                }
            });

        }catch(Exception e){
            MkLog.e(e.getMessage(), e);
        }
    }


    /**
     * Reports on the calling thread to the helper callback, not to the game listener. It does
     * nothing when no helper callback is stored.
     */
    @Override
    public void adapterInitSuccessStartFsSplash() {
        IAdapterHelperCallback helperCallback = UsLocalSaveHelper.getInstance().getAdapterHelperCallback();
        if (helperCallback != null) {
            helperCallback.onInitSuccess(ResourceString.getString("fs_init_success"));
        }
    }

    /**
     * Same as the success form, but passes the channel's code and message under CHANNEL_SDK_ERR.
     */
    @Override
    public void adapterInitFailedStartFsSplash(int errCode,String errMsg) {
        IAdapterHelperCallback helperCallback = UsLocalSaveHelper.getInstance().getAdapterHelperCallback();
        if (helperCallback != null) {
            helperCallback.onInitFailed(FusionErrType.CHANNEL_SDK_ERR,errCode,errMsg);
        }
    }

    @Override
    public void afterLogoutSDK(){
        // Success is reported as code 0 with an empty message.
        this.afterLogoutSDK(true, 0, "");
    }

    @Override
    public void afterLogoutSDKFailed(int code, String msg) {
        this.afterLogoutSDK(false, code, msg);
    }

    /**
     * Third-party components hear of a logout only on success. BaseAdapterHelper.logout runs in
     * both cases and gets the listener even when it is null.
     */
    private void afterLogoutSDK(final boolean isSuccess, final int code, final String msg){
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    MkLog.i("afterLogoutSDK,isSuccess="+isSuccess);
                    if(isSuccess){
                        ThirdComponentsUtil.getInstance().onUserLogout(mActivity);
                    }
                    FusionSDKListener ln =  UsLocalSaveHelper.getInstance().getUsListener();
                    BaseAdapterHelper.logout(mActivity, isSuccess, code, msg, ln);
                }
            });
        }catch(Exception e){
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * On the UI thread, third-party components get the process-kill event before the listener's
     * onExitSuccess. With no listener, only the components are told.
     */
    @Override
	public void afterExitSDK() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ThirdComponentsUtil.getInstance().onKillProcess(mActivity);
                    FusionSDKListener ln =  UsLocalSaveHelper.getInstance().getUsListener();
                    if(null != ln) {
                        ln.onExitSuccess();
                    }
                }
            });
        }catch(Exception e){
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * Sends the failure to BI first and then to the listener on the UI thread. BI gets only the
     * message.
     */
    @Override
	public void afterLoginSDKFailed(int code, String msg) {
        BiTrackingUtil.getInstance().sendChannelCallback(mActivity, false, msg);
        this.onLoginFailed(code, msg);
    }

    /**
     * BI receives the channel's own code while the listener receives fsCode. For example, (10001,
     * 503, "timeout") logs 503 to BI and passes 10001 to onLoginFailed.
     */
    public void afterLoginSDKFailed(int fsCode, int channelCode, String msg) {
        BiTrackingUtil.getInstance().sendChannelCallback(mActivity, false, channelCode, msg);
        this.onLoginFailed(fsCode, msg);
    }

    /**
     * The platform name is read from UsLocalSaveHelper when the runnable runs, not when the
     * failure is reported.
     */
    private void onLoginFailed(final int fsCode, final String msg){
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    MkLog.i("afterLoginSDKFailed");
                    FusionSDKListener fsUsListener = UsLocalSaveHelper.getInstance().getUsListener();
                    String platformName = UsLocalSaveHelper.getInstance().getChannelName();
                    if(null != fsUsListener) {
                        fsUsListener.onLoginFailed(platformName, FusionErrType.CHANNEL_SDK_ERR, fsCode, msg);
                    }
                }
            });

        }catch(Exception e){
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * Entry point for a channel login result. It passes no adapter callback, so a successful
     * server notify ends in the listener's onLoginSuccess. The channel name is read on the UI
     * thread.
     */
    @Override
	public void afterLoginSDK(final ApiLoginAccount accountInfo) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    MkLog.i("afterLoginSDK");
                    String platformName = UsLocalSaveHelper.getInstance().getChannelName();
                    afterLoginSDK(mActivity, accountInfo, platformName, null);
                }
            });

        }catch(Exception e){
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * Runs on the calling thread. It stores the channel result, clears the logout state and sends
     * two BI events, then asks the server to confirm the login. The account fields in
     * UsLocalSaveHelper are written only from the server reply.
     */
    public void afterLoginSDK(final Activity activity, final ApiLoginAccount accountInfo, final String platformName, final IAdapterCallback adapterCallback){
        UsLocalSaveHelper.getInstance().setSdkUserLoginRet(accountInfo);
        UsLocalSaveHelper.getInstance().setLogoutState(false);
        BiTrackingUtil.getInstance().sendLoginChannel4Fs(activity);
        // accountInfo and its accountDetail are dereferenced here, before the request, so both
        // must be non-null.
        BiTrackingUtil.getInstance().sendChannelCallback(mActivity, true, accountInfo.accountDetail.toString());
        // The listener is read once, before the request, and used in the reply, so a listener set
        // while the request is pending is not seen by this login.
        final FusionSDKListener fsUsListener = UsLocalSaveHelper.getInstance().getUsListener();
        FusionSDKApiManager.getInstance().callFusionSDKLoginNotify(activity, accountInfo, new IFusionRequestCallback(){
            @Override
            public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> mapForJson) {
                // Only code 0 counts as success; any other code takes the rejection branch.
                if(code == 0){
                    // userId must arrive as an Integer. The cast and unboxing throw inside this
                    // callback if it is missing or of another number type.
                    int accountID = (Integer)mapForJson.get("userId");
                    String accountName = (String)mapForJson.get("username");
                    String fusionToken = (String)mapForJson.get("token");
                    String accessToken = (String)mapForJson.get("accessToken");
                    String channelUid = (String)mapForJson.get("channelUid");
                    String channelName = (String)mapForJson.get("channelName");
                    // ext can be any object and is turned into text with String.valueOf. If it is
                    // absent the text is "", setUsLoginExts is skipped, and any exts stored
                    // earlier stay in place.
                    String extString = mapForJson.get("ext") == null ? "" : String.valueOf(mapForJson.get("ext"));
                    if(!TextUtils.isEmpty(extString)){
                        Map<String, Object> extMap = MkUtil.getMap4RequestResponseJsonStr(extString);
                        UsLocalSaveHelper.getInstance().setUsLoginExts(extMap);
                    }

                    // These writes come before any tracking or listener call, so code reached from
                    // them sees the new account ID, tokens and channel name.
                    UsLocalSaveHelper.getInstance().setAccountName(accountName);
                    UsLocalSaveHelper.getInstance().setAccessToken(accessToken);
                    UsLocalSaveHelper.getInstance().setAccountID(accountID);
                    UsLocalSaveHelper.getInstance().setSdkAdapterUid(channelUid);
                    UsLocalSaveHelper.getInstance().setFusionToken(fusionToken);
                    // Later reads of getChannelName return the server's name, but this login's
                    // callbacks still use the platformName argument.
                    UsLocalSaveHelper.getInstance().setChannelName(channelName);//登录成功返回的渠道名字。

                    BiTrackingUtil.getInstance().sendLogin4Fs(activity);

                    // The registration events below run only when BaseAdapterHelper reports a
                    // first login for this ext text.
                    if (BaseAdapterHelper.isFirstTimeLogin(activity, extString)) {//是否首次登录，用于归因上报等用途
                        // sdk上的买量归因
                        String appKey = FusionConfigParamsHelper.getInstance().getSDKParam("mk_trackingsdk_appid");
                        // With no tracking app ID the registration goes to ThirdComponentsUtil;
                        // otherwise it goes only to TrackingSDKUtil, never to both.
                        if (TextUtils.isEmpty(appKey)) {
                            MkLog.d("AppKey为空 不进行买量归因SDK初始化 ");
                            ThirdComponentsUtil.getInstance().onUsersRegister(activity);
                        } else {
                            TrackingSDKUtil.trackingSDKRegister(activity);
                        }
                    }

                    // Same key and same either-or choice as above, this time for the login event,
                    // which is sent on every successful login.
                    String gameAppId = FusionConfigParamsHelper.getInstance().getSDKParam("mk_trackingsdk_appid");
                    if (TextUtils.isEmpty(gameAppId)) {
                        MkLog.d("AppKey为空 不进行买量归因SDK初始化 ");
                        ThirdComponentsUtil.getInstance().onUsersLogin(activity);
                    } else {
                        TrackingSDKUtil.trackingSDKLogin(activity);
                    }


                    // With no adapter callback, the listener receives a LoginUserInfo built from
                    // the reply. With a callback, the adapter gets the raw server map and the
                    // listener hears nothing from this method.
                    if(adapterCallback == null){
                        LoginUserInfo loginUser = new LoginUserInfo(accountID, accountName, accessToken, channelUid);
                        MkLog.i(loginUser.toString());
                        fsUsListener.onLoginSuccess(platformName, loginUser);
                    }else{
                        adapterCallback.onCallback(code, msg, mapForJson);
                    }
                }else{
                    // A server rejection shows the message as a tip and always reports
                    // FUSION_SERVER_ERR and 12002 to the listener.
                    MkUtil.showTip(mActivity, msg);
                    // The tip is shown on the stored activity, which may differ from the activity
                    // argument.
                    fsUsListener.onLoginFailed(platformName, FusionErrType.FUSION_SERVER_ERR, 12002, msg);
                }
            }
        });
    }

    @Override
	public void afterPaySDK(){
        // Success with code 0, an empty message and no channel order data.
        this.afterPaySDK(true, 0, "");
    }

    @Override
	public void afterPaySDK(String orderid,double price,int status) {
        // Carries the channel's order ID, price and status into the tracking path; the message is
        // empty.
        this.afterPaySDK(true, 0, orderid,price,status, "");
    }

    @Override
	public void afterPaySDKFailed(int code, String msg){
        // Failure is reported on the UI thread under CHANNEL_SDK_ERR with the channel's code and
        // message.
        this.afterPaySDK(false, code, msg);
    }

    /**
     * Reached only when posting to the UI thread throws. It runs on the current thread and always
     * reports CHANNEL_SDK_ERR and 34002.
     */
    private void afterPaySDKFailed(String errorMsg) {
        FusionSDKListener UsListener = UsLocalSaveHelper.getInstance().getUsListener();
        if(null != UsListener) {
            UsListener.onPayFailed(FusionErrType.CHANNEL_SDK_ERR, 34002, errorMsg);
        }
    }

    /**
     * On success, tracking uses the stored order with its own bill number and pay money and is
     * skipped when no order is stored; onPaySuccess fires either way. With no listener nothing is
     * tracked and only an error is logged.
     */
    private void afterPaySDK(final boolean isPaySuccess, final int code, final String msg){
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    MkLog.i("afterPaySDK,isPaySuccess="+isPaySuccess);
                    FusionSDKListener UsListener = UsLocalSaveHelper.getInstance().getUsListener();
                    if(null != UsListener) {
                        if(isPaySuccess){
                            FsOrderInfo usOrderInfo = UsLocalSaveHelper.getInstance().getUsOrderInfo();
                            if(usOrderInfo != null) {
                                // With no tracking app ID the payment goes to ThirdComponentsUtil;
                                // otherwise only TrackingSDKUtil records it, with the channel
                                // "default".
                                String appKey = FusionConfigParamsHelper.getInstance().getSDKParam("mk_trackingsdk_appid");
                                if (TextUtils.isEmpty(appKey)) {
                                    ThirdComponentsUtil.getInstance().onPaySuccess(mActivity, usOrderInfo);
                                } else {
                                    TrackingSDKUtil.trackingSDKPayment(mActivity, usOrderInfo, usOrderInfo.getUsBillNo(), "default", usOrderInfo.getPayMoney());
                                }
                            }
                            UsListener.onPaySuccess();
                        }else{
                            UsListener.onPayFailed(FusionErrType.CHANNEL_SDK_ERR, code, msg);
                        }

                    }else{
                        MkLog.e("afterPaySDK，未设置SDK支付监听器,无法回调支付结果");
                    }
                }
            });

        }catch(Exception e){
            MkLog.e(e.getMessage(), e);
            // If posting to the UI thread fails, this path always reports failure with 34002,
            // whatever isPaySuccess was.
            afterPaySDKFailed(e.getMessage());
        }
    }

    /**
     * Unlike the three-argument form, status 3 skips tracking, and the channel's price and order
     * ID are used instead of the stored order's values. For example, status 3 with a stored order
     * still calls onPaySuccess but sends no tracking event.
     */
    private void afterPaySDK(final boolean isPaySuccess, final int code,final String orderid,final double price,final int status, final String msg){
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    MkLog.i("afterPaySDK,isPaySuccess="+isPaySuccess);
                    FusionSDKListener UsListener = UsLocalSaveHelper.getInstance().getUsListener();
                    if(null != UsListener) {
                        if(isPaySuccess){
                            FsOrderInfo usOrderInfo = UsLocalSaveHelper.getInstance().getUsOrderInfo();
                            if(3!=status && usOrderInfo != null) {
                                String appKey = FusionConfigParamsHelper.getInstance().getSDKParam("mk_trackingsdk_appid");
                                if (TextUtils.isEmpty(appKey)) {

                                    // The channel price is written into the stored order object
                                    // before it is passed to ThirdComponentsUtil; the
                                    // TrackingSDKUtil branch passes the price directly instead.
                                    usOrderInfo.setPayMoney(price);
                                    ThirdComponentsUtil.getInstance().onPaySuccess(mActivity, usOrderInfo);
                                } else {
                                    TrackingSDKUtil.trackingSDKPayment(mActivity, usOrderInfo, orderid, "default", price);
                                }
                            }
                            UsListener.onPaySuccess();
                        }else{
                            UsListener.onPayFailed(FusionErrType.CHANNEL_SDK_ERR, code, msg);
                        }

                    }else{
                        MkLog.e("afterPaySDK，未设置SDK支付监听器,无法回调支付结果");
                    }
                }
            });

        }catch(Exception e){
            MkLog.e(e.getMessage(), e);
            afterPaySDKFailed(e.getMessage());
        }
    }

    /**
     * Sends the pay notify and only logs the reply; code and message are not checked. The request
     * uses the stored activity, not the context argument, and userData must be non-null for the
     * log line.
     */
    public void afterPayNotify(Activity context, FsOrderInfo fsOrderInfo, JSONObject jsPayArgs){
        MkLog.i("afterPayNotify11");
        try{
            FusionSDKApiManager.getInstance().callFusionSDKPayNotify(mActivity, fsOrderInfo, jsPayArgs, new IFusionRequestCallback() {
                @Override
                public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> userData) {
                    MkLog.d("afterPayNotify " + userData.toString());
                }

            });

        }catch (Exception e){
            MkLog.d(e.getMessage(),e);
        }
    }


    /**
     * Same as afterPayNotify, but sends the request through callFusionSDKPayNotifynotip.
     */
    public void afterPayNotifynotip(Activity context, FsOrderInfo fsOrderInfo, JSONObject jsPayArgs){
        MkLog.i("afterPayNotify11");
        try{
            FusionSDKApiManager.getInstance().callFusionSDKPayNotifynotip(mActivity, fsOrderInfo, jsPayArgs, new IFusionRequestCallback() {
                @Override
                public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> userData) {
                    MkLog.d("afterPayNotify " + userData.toString());
                }

            });

        }catch (Exception e){
            MkLog.d(e.getMessage(),e);
        }
    }

    /**
     * Forwards code, message and map to the adapter callback unchanged, so the adapter decides
     * what counts as success. With a null callback the reply is dropped.
     */
    public void afterPayNotify(final Activity context, final FsOrderInfo fsOrderInfo, final  JSONObject jsPayArgs,final IAdapterCallback adapterCallback){
        MkLog.i("afterPayNotify111");
        try{
            FusionSDKApiManager.getInstance().callFusionSDKPayNotify(mActivity, fsOrderInfo, jsPayArgs, new IFusionRequestCallback() {
                @Override
                public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> userData) {
                    if(adapterCallback != null){
                        MkLog.i("afterPayNotify mapForJson: " + userData.toString());
                        adapterCallback.onCallback(code, msg, userData);
                    }
                }

            });

        }catch (Exception e){
            MkLog.d(e.getMessage(),e);
        }
    }

    /**
     * Asks the server for the channel UID that matches a fusion account ID and forwards the reply
     * unchanged. A null callback drops it, and a request exception is only logged.
     */
    public void getChannelUID4FsAccountID(final Activity activity, final String fsAccountID, final IAdapterCallback adapterCallback){
        MkLog.i("getChannelUID4FsAccountID");
        try{
            FusionSDKApiManager.getInstance().callFusionSDKGetChannelUID4FsUID(mActivity, fsAccountID, new IFusionRequestCallback() {
                @Override
                public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> userData) {
                    if(adapterCallback != null){
                        adapterCallback.onCallback(code, msg, userData);
                    }
                }
            });

        }catch (Exception e){
            MkLog.d(e.getMessage(),e);
        }
    }

    /**
     * Generic server extension call that takes a method name plus channel UID, role ID and server
     * ID. The reply is forwarded unchanged to the adapter callback.
     */
    public void callFusionSDKExt(final Activity activity, String method, String channelUid, String role_id, String server_id, final IAdapterCallback adapterCallback){
        MkLog.i("getChannelUID4FsAccountID");
        try{
            FusionSDKApiManager.getInstance().callFusionSDKExt(mActivity, method, channelUid, role_id, server_id, new IFusionRequestCallback() {
                @Override
                public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> userData) {
                    if(adapterCallback != null){
                        adapterCallback.onCallback(code, msg, userData);
                    }
                }
            });

        }catch (Exception e){
            MkLog.d(e.getMessage(),e);
        }
    }

    public void sendBiChannelCallback(final Activity activity, int code, String msg){
        // Always sent with the success flag true, carrying the caller's code and message.
        BiTrackingUtil.getInstance().sendChannelCallback(mActivity, true, code, msg);
    }

    public void sendRequestPermissionResult(final Activity activity, String jsonStr){
        BiTrackingUtil.getInstance().sendRequestPermissionResult(activity,jsonStr);
    }

    public void setIsInvadeFsPay(boolean state){
        // Only stores the flag in UsLocalSaveHelper.
        UsLocalSaveHelper.getInstance().setInvadeFsPay(state);
    }

    @Override
    public void customFsPayLogic(Activity context) {

    }

    /**
     * Runs the shared payment flow with the pay params and role info stored in UsLocalSaveHelper.
     * The parameter hides the field, so the activity passed in is the one used.
     */
    public void fusionSDKPay(Activity mActivity) {
        FsPayParams fsPayParams = UsLocalSaveHelper.getInstance().getCsFsPayParams();
        GameRoleInfo gameRoleInfo = UsLocalSaveHelper.getInstance().getCsGameRoleInfo();
        FusionPayManagament.fsPayLogic(mActivity, fsPayParams, gameRoleInfo);
    }

    @Override
    public void callExtMethod(Activity aty,String methodName, Object... paramObjects) {
    	
    }

    /**
     * Forwards the result of callExtMethod to the listener on the UI thread and logs the result
     * objects joined into one string. With no listener, only an error is logged.
     */
    @Override
    public void afterCallExtMethod(final String methodName, final boolean state, final Object... result) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    MkLog.i("afterCallExtMethod, methodName="+methodName+", state="+state+", result="+MkUtil.getExtPatamObjectsStr(result));
                    FusionSDKListener UsListener = UsLocalSaveHelper.getInstance().getUsListener();
                    if(null != UsListener) {
                        UsListener.onCallExtMethodResult(methodName, state, result);
                    }else{
                        MkLog.e("afterCallExtMethod，未设置SDK监听器,无法回调结果");
                    }
                }
            });

        }catch(Exception e){
            MkLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void afterExtendSDK(final int type, final String msg) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    MkLog.i("afterExtendSDK");
                    FusionSDKListener fsListener =  UsLocalSaveHelper.getInstance().getUsListener();
                    if(null != fsListener) {
                        fsListener.onExtendResult(type, msg);
                    }
                }
            });

        }catch(Exception e){
            MkLog.e(e.getMessage(), e);
        }
    }

    @Override
    public String getPayTokens() {
    		// Default: the channel has no pay tokens.
    		return "";
    }

    @Override
	public boolean isSupportMethod(String methodName) {
        // Default: no extension method is supported.
        return false;
    }

	@Override
	public String getExtrasConfig(String extName) {
		return null;
	}

	/**
	 * Every data type is submitted through BaseAdapterHelper first. Any exception, including one
	 * from a null roleInfo, is logged and swallowed, so the later steps are skipped.
	 */
	@Override
	public void submitGameRoleInfo(Activity activity, GameRoleInfo roleInfo) {
		try{
			MkLog.i("syncSubmitGameRole");
			BaseAdapterHelper.submitGameData(activity, roleInfo);
			// Start-game, create-role and level-up data are forwarded to the third-party components.
			if (roleInfo.getDataType() == GameRoleInfo.COMMIT_START_GAME
					|| roleInfo.getDataType() == GameRoleInfo.COMMIT_CREATE_ROLE
					|| roleInfo.getDataType() == GameRoleInfo.COMMIT_LEVEL_UP){
                    // Uses the stored activity, not the activity argument.
                    ThirdComponentsUtil.getInstance().submitGameRoleInfo(mActivity, roleInfo);
            }
			// Start-game data also starts the BI heartbeat and sets the Bugly user ID to the role ID.
			if (roleInfo.getDataType() == GameRoleInfo.COMMIT_START_GAME) {
				BiTrackingUtil.getInstance().startBeatTracking(activity);
				BuglyUtils.setBuglyUserID(activity,roleInfo.getRoleID());
			}
        }catch(Exception e){
			MkLog.e(e.getMessage(), e);
		}
	}

	@Override
	public void showFloatView(final Activity activity, boolean isShow) {

	}

	@Override
	public void showUserCenter(final Activity activity, boolean isShow) {

	}

	@Override
	public void onCreate(final Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onStart(final Activity activity) {
		// Lifecycle events go to the third-party components only.
		ThirdComponentsUtil.getInstance().onStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {
		ThirdComponentsUtil.getInstance().onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		ThirdComponentsUtil.getInstance().onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		ThirdComponentsUtil.getInstance().onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		// Components are torn down before BI tracking is closed.
		ThirdComponentsUtil.getInstance().onDestroy(activity);
		BiTrackingUtil.getInstance().close();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only the permission helper receives activity results.
		MkPermissionHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
        // Only logs; the intent is not read.
        Log.d("fusion123","onnewIntent");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public ChannelUserInfo getChannelUserInfo() {
		// Default: no channel user info.
		return null;
	}

	@Override
	public boolean isShowLogoutButton() {
		return false;
	}

	@Override
	public void onExtend(int type, Activity activity) {

	}

	@Override
	public boolean isForeign() {
		return false;
	}

	@Override
	public String getChannelFeatureFsUrl() {
		return null;
	}
	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

	}

	@Override
	public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
		
	}

	@Override
	public Context attachBaseContext(Context context) {
		// Default returns null.
		return null;
	}

	@Override
	public boolean isUseAdapterUpdataDialog(){
		return  false;
	}

	@Override
	public void showUpdataDialog(Activity activity, JSONObject jsObject) {

	}


	@Override
	public boolean isHandlePermission(Activity activity) {
		return false;
	}

	@Override
	public boolean isNeedShowPolicy(Activity activity) {
		return false;
	}

	@Override
	public SpannableString setPolicyContent() {
		return null;
	}

}
