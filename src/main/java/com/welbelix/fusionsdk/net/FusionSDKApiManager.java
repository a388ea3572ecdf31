/*
 * Sends the SDK's backend requests: init, privacy popup switch, login, QR scan and QR login, order
 * creation, role reporting, channel id, BI heartbeat, BI action reports, pay result notices,
 * channel uid, TIM user signature and a caller-chosen URL. Each public method builds an anonymous
 * request callback whose handleDataMap fills the request fields. The method then passes that
 * callback to MkNetWorker with a URL and a request type constant. Every method except the
 * heartbeat overrides onNetworkErrOkCallback to rerun itself with the same arguments. Shared
 * static state links the calls: refreshTips sets the loading texts, and a parsed init response
 * fills the BI fields that the heartbeat needs before it will send anything.
 */
package com.welbelix.fusionsdk.net;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.welbelix.fusionsdk.constant.MkConstant;
import com.welbelix.fusionsdk.entity.ApiLoginAccount;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.ApiBiTrackingRequestCallback;
import com.welbelix.fusionsdk.inf.ApiFusionRequestCallback;
import com.welbelix.fusionsdk.inf.ApiFusionRequestnoinitCallback;
import com.welbelix.fusionsdk.inf.ApiRequestCallback;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.inf.MkRequestCallback;
import com.welbelix.fusionsdk.resource.utils.ResourceString;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkMD5;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdk.util.PostParamesUtil;
import com.welbelix.fusionsdk.util.UsStatUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api相关网络接口的管理类
 */
public class FusionSDKApiManager {
    //接口loading提示语
    private static String TIP_INIT = "";
    /**
     * Loading texts shown while a request runs. They keep their initial values until refreshTips
     * runs, so refreshTips should run before the calls that pass them.
     */
    private static String TIP_LOGIN = "";
    private static String TIP_PAY = "";
    private static String TIP_PAY_NOTIFY = "";
    //心跳接口需要的参数
    private static String BEAT_IP = "";
    /**
     * BI heartbeat settings, written only by the init response parser and read only by
     * callFusionSDKBiBeatTracking.
     */
    private static String GAME_ID = "";
    /**
     * Heartbeat interval in milliseconds. It is 0 until init parses huai_everytime, and any value
     * of 0 or less makes the heartbeat skip sending.
     */
    public static int BI_TIME = 0;
    private static String SN_ID = "";
    private static String BI_URL = "";

    /**
     * Holder idiom: the JVM creates INSTANCE once, when Holder is first loaded by getInstance, and
     * class initialization makes that creation thread-safe without locking.
     */
    private static class Holder{
        static final FusionSDKApiManager INSTANCE = new FusionSDKApiManager();
    }

    /**
     * Gives the single shared manager. All mutable state is static, so any instance would see the
     * same fields.
     */
    public static FusionSDKApiManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Loads the four loading texts from string resources by key. Run it again when the resource
     * language changes so later requests show the new text.
     */
    public static void refreshTips() {
        TIP_INIT = ResourceString.getString("fs_api_init_tip");
        TIP_LOGIN = ResourceString.getString("fs_api_login_tip");
        TIP_PAY = ResourceString.getString("fs_api_pay_tip");
        TIP_PAY_NOTIFY = ResourceString.getString("fs_api_pay_notify_tip");
    }

    //初始化
    public void callFusionSDKInit(final Activity activity, final IFusionRequestCallback fusionRequestCallback){
        // Init request shown with TIP_INIT. Besides the base handling, it also captures the BI
        // heartbeat parameters from the response body.
        ApiRequestCallback initRequest = new ApiFusionRequestCallback(activity, TIP_INIT, fusionRequestCallback){
            @Override
            public void onNetworkErrOkCallback() {
                // Retry builds a fresh callback and sends a new request instead of resending the
                // old one.
                callFusionSDKInit(activity,fusionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                // Only the method name is added here. Any other fields come from the callback base
                // class.
                dataMap.put("method","init");
            }
            @Override
            public boolean onRequestCallback(int requestType, boolean isNetworkSucc, String result) {
                //获取初始化信息中Bi心跳回传数据
                Log.d("resuult1",result);
                try {
                    // Expects a body like
                    // {"data":{"ipStr":..,"bi_keys":{"huai_gameid":..,"huai_snid":..,"huai_everytime":..,"huai_biurl":..}}}.
                    // A missing key throws and is caught below. Fields assigned before the failing
                    // key keep their new values, and later ones keep their old ones.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    BEAT_IP = jsonObject.getString("ipStr");
                    JSONObject jsonObjects = jsonObject.getJSONObject("bi_keys");
                    GAME_ID = jsonObjects.getString("huai_gameid");
                    SN_ID = jsonObjects.getString("huai_snid");
                    // The server value is in seconds. For example, huai_everytime 30 gives BI_TIME
                    // 30 * 1000 = 30000 ms.
                    BI_TIME = jsonObjects.getInt("huai_everytime")*1000;
                    BI_URL = jsonObjects.getString("huai_biurl");
                    Log.d("resuult2",GAME_ID+SN_ID+BI_URL);
                } catch (Exception e) {
                    // Parse failures are only logged. The heartbeat guard later finds the empty
                    // fields and skips sending.
                    Log.d("resuult2",e.toString());
                }
                // Delegation happens after the parse attempt, whether or not it succeeded, so the
                // caller's callback still gets the raw result.
                return super.onRequestCallback(requestType, isNetworkSucc, result);
            }
        };
        //请求数据
        MkNetWorker.requestData(activity, MkUtil.getFusionSDKRealUrl(), initRequest, MkConstant.REQUEST_FUSION_INIT);
    }

    //隐私协议弹窗开关
    public void callFusionSDKPriPopupSwitch(final Activity activity, final IFusionRequestCallback fusionRequestCallback){
        // Uses the noinit callback variant but shares TIP_INIT and the REQUEST_FUSION_INIT request
        // type with init, so the response handling cannot tell the two apart by type.
        ApiRequestCallback priPopupSwitchRequest = new ApiFusionRequestnoinitCallback(activity, TIP_INIT, fusionRequestCallback){
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKPriPopupSwitch(activity,fusionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("method","priPopupSwitch");
            }
            @Override
            public boolean onRequestCallback(int requestType, boolean isNetworkSucc, String result) {
                // Adds nothing beyond the base behaviour.
                return super.onRequestCallback(requestType, isNetworkSucc, result);
            }
        };
        //请求数据
        MkNetWorker.requestData(activity, MkUtil.getFusionSDKRealUrl(), priPopupSwitchRequest, MkConstant.REQUEST_FUSION_INIT);
    }

    //登录通知（包括游客登录）
    public void callFusionSDKLoginNotify(final Activity activity, final ApiLoginAccount loginAccountInfo, final IFusionRequestCallback fusionRequestCallback){
        // Login notice, also used for guest login. The account data comes from loginAccountInfo,
        // captured when the callback is built.
        ApiRequestCallback loginRequest = new ApiFusionRequestCallback(activity, TIP_LOGIN, fusionRequestCallback){
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKLoginNotify(activity, loginAccountInfo, fusionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("method","login");
                dataMap.put("login_type",loginAccountInfo.loginType);
                // Sends the locally saved user token under tpnsToken, which is a different getter
                // from the fusion token used by later calls.
                dataMap.put("tpnsToken", UsLocalSaveHelper.getInstance().getUserToken());
                // The accountDetail map is sent as one JSON string in ext, not as separate fields.
                dataMap.put("ext", MkUtil.getJsonStr4Map(loginAccountInfo.accountDetail));
            }
        };
        //请求数据
        MkNetWorker.requestData(activity, MkUtil.getFusionSDKRealUrl(), loginRequest, MkConstant.REQUEST_FUSION_LOGIN);
    }
    //二维码扫描登陆
    public void callFusionSDKzxingNotify(final Activity activity,final String qr_uuid,final IFusionRequestCallback fusionRequestCallback){
        // Reports that a QR code with this uuid was scanned, authenticated by the saved fusion
        // token.
        ApiRequestCallback qrScanRequest = new ApiFusionRequestCallback(activity, TIP_LOGIN, fusionRequestCallback){
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKzxingNotify(activity,qr_uuid, fusionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("method","changeQruuidStatus");
                dataMap.put("qr_uuid",qr_uuid);
                // The fusion token is read when the request data is built, so a retry picks up any
                // token saved in between.
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
            }
        };
        //请求数据
        MkNetWorker.requestData(activity, MkUtil.getFusionSDKRealUrl(), qrScanRequest, MkConstant.REQUEST_FUSION_LOGIN);
    }
    //二维码码确认登陆
    public void callFusionSDKzxingLoginNotify(final Activity activity,final String qr_uuid,final IFusionRequestCallback fusionRequestCallback){
        // Confirms the QR login for the same uuid. Unlike the scan call, it posts to the fixed
        // FUSION_SDK_ACTION_URL, not to getFusionSDKRealUrl.
        ApiRequestCallback qrLoginRequest = new ApiFusionRequestCallback(activity, TIP_LOGIN, fusionRequestCallback){
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKzxingLoginNotify(activity,qr_uuid, fusionRequestCallback);
            }
            
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("method","qrLogin");
                dataMap.put("qr_uuid",qr_uuid);
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
            }
        };
        //请求数据
        MkNetWorker.requestData(activity, MkConstant.FUSION_SDK_ACTION_URL, qrLoginRequest, MkConstant.REQUEST_FUSION_LOGIN);
    }

    //充值
    public void callFusionSDKPay(final Activity activity, final FsPayParams fsPayParams, final GameRoleInfo gameRoleInfo, final IFusionRequestCallback fusionRequestCallback){
        // Three checks run in order: login token, role info, then amount. Each failing check shows
        // a tip, logs and returns without any request, so fusionRequestCallback is never called in
        // these cases.
        if(MkUtil.usersFusionTokenIsEmpty()){//未获取到聚合SDK用户token
            MkUtil.showTip(activity, "暂未登录不可使用充值功能");
            MkLog.e("fusionsdk 未获取登录数据，请确认是否已经登录");
            return;
        }
        //未调用角色信息数据传递接口  请先传递相关角色信息
        if(gameRoleInfo.getParamsIsEmpty()){
            // Role info must already have been passed in; an empty GameRoleInfo blocks payment.
            MkUtil.showTip(activity, "角色信息为空 请先传递相关角色信息");
            MkLog.e("fusionsdk 角色信息为空 请先传递相关角色信息");
            return;
        }
        // The amount is compared in fen as a long. For example, 0 is rejected and 1, one fen,
        // passes.
        if(fsPayParams.getPayMoneyLong() < 1){//最低充值1分钱sdk层拦截
            MkUtil.showTip(activity, "充值金额不能小于1分");
            MkLog.e("fusionsdk 充值金额不能小于1分");
            //sdk层拦截
            return;
        }
        ApiRequestCallback payRequest = new ApiFusionRequestCallback(activity, TIP_PAY, fusionRequestCallback){
            @Override
            public void onNetworkErrOkCallback() {
                // Retry goes back through the public method, so all three checks run again before
                // resending.
                callFusionSDKPay(activity, fsPayParams, gameRoleInfo, fusionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("method","createAndroidOrder");
                dataMap.put("token",UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("cpOrderId", fsPayParams.getCpOrderId());
                // serverId is sent as a string, while totalFee and the other numeric values go
                // into the map unchanged.
                dataMap.put("serverId", String.valueOf(gameRoleInfo.getServerID()));
                dataMap.put("serverName", gameRoleInfo.getServerName());
                dataMap.put("roleId", gameRoleInfo.getRoleID());
                dataMap.put("roleName", gameRoleInfo.getRoleName());
                dataMap.put("productId", fsPayParams.getGoodsId());
                dataMap.put("productName", fsPayParams.getGoodsName());
                dataMap.put("productDes", fsPayParams.getGoodsDesc());
                dataMap.put("customInfo", fsPayParams.getCpExt());
                dataMap.put("totalFee", fsPayParams.getPayMoneyLong());
                dataMap.put("ratio", fsPayParams.getExchangeGoldRate());
                // Extra payment data saved locally is turned into one JSON string.
                dataMap.put("userInfo", MkUtil.getJsonStr4Map(UsLocalSaveHelper.getInstance().getUsPayExts()));
                dataMap.put("coinNum",gameRoleInfo.getCoinNum());
            }
        };
        //请求数据
        MkNetWorker.requestData(activity, MkUtil.getFusionSDKRealUrl(), payRequest, MkConstant.REQUEST_FUSION_PAY);
    }

    /**
     * 提交角色信息
     * @param activity
     * @param gameRoleInfo
     * @param fusionRequestCallback
     */
    public void callFusionSDKSubmitRoleInfo(final Activity activity, final GameRoleInfo gameRoleInfo, final IFusionRequestCallback fusionRequestCallback){
        // Without a fusion token the role report is dropped with a tip and a log, and the callback
        // is not invoked.
        if(MkUtil.usersFusionTokenIsEmpty()){//未获取到聚合SDK用户token
            MkUtil.showTip(activity, "提交聚合数据失败！未获取登录数据，请确认是否已经登录");
            MkLog.e("提交聚合数据失败！未获取登录数据，请确认是否已经登录");
            return;
        }
        // The two-argument constructor is used, so no loading text is passed for this request.
        ApiRequestCallback submitRequest = new ApiFusionRequestCallback(activity, fusionRequestCallback){
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKSubmitRoleInfo(activity,gameRoleInfo,fusionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("method","reportRole");
                dataMap.put("token",UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("serverId", String.valueOf(gameRoleInfo.getServerID()));
                dataMap.put("serverName", gameRoleInfo.getServerName());
                dataMap.put("roleId", gameRoleInfo.getRoleID());
                dataMap.put("roleName", gameRoleInfo.getRoleName());
                dataMap.put("roleLevel", String.valueOf(gameRoleInfo.getRoleLevel()));
                // The report type is derived from the role info by MkUtil, not taken from a field
                // as it is.
                dataMap.put("type", MkUtil.getFusionSDKRoleRealType(gameRoleInfo));
                dataMap.put("vipLevel", gameRoleInfo.getVipLevel());
                dataMap.put("roleBalance", gameRoleInfo.getCoinNum());
                dataMap.put("guildName", gameRoleInfo.getFamilyName());
                dataMap.put("rolePower", gameRoleInfo.getRolePower());
            }
        };
        //请求数据
        MkNetWorker.requestData(activity, MkConstant.FUSION_SDK_ACTION_URL, submitRequest, MkConstant.REQUEST_FUSION_SUBMIT_ROLE);

    }

    /**
     * 提交渠道id
     * @param activity
     * @param trackId
     * @param fusionRequestCallback
     */
    public void callFusionSDKTrackId(final Activity activity, final String trackId, final IFusionRequestCallback fusionRequestCallback){
        // Sends a channel tracking id without any login check.
        ApiRequestCallback trackIdRequest = new ApiFusionRequestCallback(activity, fusionRequestCallback){
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKTrackId(activity,trackId,fusionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("method","huaweimarket");
                dataMap.put("channelInfo",trackId);
            }
        };
        //请求数据
        MkNetWorker.requestData(activity, MkConstant.FUSION_SDK_URL+"/Notify/huaweimarket", trackIdRequest, MkConstant.REQUEST_FUSION_SUBMIT_ROLE);

    }

    //(bi)统计心跳
    public void callFusionSDKBiBeatTracking(final Activity activity, final GameRoleInfo gameRoleInfo, final IFusionRequestCallback fusionRequestCallback){
        // Heartbeat guards only log and return. No tip is shown and no callback is invoked, so a
        // timer can call this repeatedly without disturbing the user.
        if(UsLocalSaveHelper.getInstance().getAccountID() == 0){//未获取到用户聚合SDK UserId，请确认是否登录
            MkLog.e("当前聚合用户ID为空 暂时不进行Bi心跳报送");
            return;
        }
        if(gameRoleInfo.getParamsIsEmpty()){//当前角色信息为空 暂时不进行Bi心跳报送
            MkLog.e("当前角色信息为空 暂时不进行Bi心跳报送");
            return;
        }
        //发送数据前先检测对应的数据是否有值
        if(TextUtils.isEmpty(SN_ID)||TextUtils.isEmpty(GAME_ID)||TextUtils.isEmpty(BI_URL)||BI_TIME <= 0){
            MkLog.e("Bi参数为空, snID="+ SN_ID +", gameID="+ GAME_ID +",BI_URL=" + BI_URL +",BI_TIME=" + BI_TIME + ", 暂时不进行Bi心跳报送");
            return;
        }
        // This callback has no onNetworkErrOkCallback override, so the heartbeat does not resend
        // itself; the next scheduled beat takes its place.
        MkRequestCallback trackingRequest = new ApiBiTrackingRequestCallback(activity, fusionRequestCallback) {
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                //心跳日志参数拼接
                HashMap<String, String> jsonHashMap = new HashMap<>();
                // Inner record that is serialized into the jsonString query field below.
                jsonHashMap.put("userid", String.valueOf(UsLocalSaveHelper.getInstance().getAccountID()));
                // The device id is hashed with MD5 before sending, not sent raw.
                jsonHashMap.put("udid", MkMD5.stringToMD5(UsStatUtil.getDeviceID(activity)));
                // These five fields and value are always sent as empty strings.
                jsonHashMap.put("kingdom", "");
                jsonHashMap.put("phylum", "");
                jsonHashMap.put("classfield", "");
                jsonHashMap.put("family", "");
                jsonHashMap.put("genus", "");
                jsonHashMap.put("value", "");
                jsonHashMap.put("ip", BEAT_IP);
                //bi创意id
                jsonHashMap.put("creative", UsLocalSaveHelper.getInstance().getBiCreative());
                jsonHashMap.put("date", MkUtil.getCurrentData4Day());
                jsonHashMap.put("time", MkUtil.getCurrentData4seconds());
                //心跳日志内容扩展
                HashMap<String, Object> extHashMap = new HashMap<>();
                extHashMap.put("roleid", gameRoleInfo.getRoleID());
                // Day and seconds strings are joined directly, with nothing added between them by
                // this code.
                extHashMap.put("localtime", MkUtil.getCurrentData4Day() + MkUtil.getCurrentData4seconds());
                // The role id and local time go into a nested extra string built by
                // PostParamesUtil.
                jsonHashMap.put("extra", PostParamesUtil.getBiTrackingJsonStrExtStr(extHashMap));

                // Outer fields of the GET request. clientid carries the server id, and metric is
                // fixed to Beat.
                dataMap.put("snid", SN_ID);
                dataMap.put("gameid", GAME_ID);
                dataMap.put("clientid", String.valueOf(gameRoleInfo.getServerID()));
                dataMap.put("ds", MkUtil.getCurrentData4Day());
                dataMap.put("metric", "Beat");
                dataMap.put("ip", BEAT_IP);
                dataMap.put("jsonString", MkUtil.getJsonStr4Map(jsonHashMap));
                Log.d("心跳datamap",dataMap.toString());
            }
        };
        //Bi请求requestData4Get
        MkNetWorker.requestData4Get(activity, BI_URL+"/?", trackingRequest, MkConstant.REQUEST_BI_TRACKING_HEAT);
    }

    /**
     * 游戏角色相关操作提交
     * @param activity
     * @param metric
     * @param biExtJsonString
     * @param fusionRequestCallback
     */
    public void callFusionSDKSendBiData(final Activity activity, final String metric, final String biExtJsonString, final IFusionRequestCallback fusionRequestCallback) {
        // Reports a role action under the given metric. metric must not be null, since equals is
        // called on it.
        ApiRequestCallback sendRequest = new ApiFusionRequestCallback(activity, fusionRequestCallback) {


            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKSendBiData(activity, metric, biExtJsonString, fusionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("method","reportAction");
                dataMap.put("token",UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("metric",metric);
                // Only the serverChoice metric also sends a device factory number under saveimei.
                if (metric.equals("serverChoice")){
                    dataMap.put("saveimei", UsStatUtil.getFacNo3(activity));
                }
                // The full ext string is sent first. The two fields below are copied from it only
                // if it parses.
                dataMap.put("ext",biExtJsonString);
                try {
                    JSONObject jsonObject = new JSONObject(biExtJsonString);
                    // If ext is not valid JSON or lacks a key, the exception is only logged.
                    // actionStatus may already be set when a later key is the one that fails.
                    dataMap.put("actionStatus",jsonObject.getString("actionStatus"));
                    // code and actionMsg are joined as text. For example, code 0 and actionMsg
                    // "ok" give "0ok".
                    dataMap.put("actionMsg",jsonObject.getInt("code")+jsonObject.getString("actionMsg"));
                }catch (Exception e){
                    Log.d("callFusionSDKSendBiData",e.toString());
                }
            }
        };
        MkNetWorker.requestData(activity, MkConstant.FUSION_SDK_ACTION_URL, sendRequest, MkConstant.REQUEST_FUSION_BI_DATA);
    }
    /**
     * 支付成功后回调
     * @param context
     * @param fsOrderInfo
     * @param jsPayArgs
     */
    public void callFusionSDKPayNotify(final Activity context, final FsOrderInfo fsOrderInfo, final JSONObject jsPayArgs, final IFusionRequestCallback unionRequestCallback) {
        // Payment result notice with the TIP_PAY_NOTIFY loading text. It posts to the notify URL
        // taken from the order, not to a fixed SDK URL.
        ApiRequestCallback payRequest = new ApiFusionRequestCallback(context, TIP_PAY_NOTIFY, unionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKPayNotify(context, fsOrderInfo, jsPayArgs,unionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("token",UsLocalSaveHelper.getInstance().getFusionToken());
                // The JSONObject goes into the map as an object, not as a string, and no method
                // field is added.
                dataMap.put("ext",jsPayArgs);
            }
        };
        // Logs the callback object itself; the log does not contain the request map.
        MkLog.i("afterPayNotifyrequestData"+payRequest.toString());
        //请求数据
        MkNetWorker.requestData(context, fsOrderInfo.getUsNotifyUrl(), payRequest, MkConstant.REQUEST_FUSION_PAY_NOTIFY);
    }
    /**
     * 支付结果通知（无loading提示）
     * @param context
     * @param fsOrderInfo
     * @param jsPayArgs
     */
    public void callFusionSDKPayNotifynotip(final Activity context, final FsOrderInfo fsOrderInfo, final JSONObject jsPayArgs, final IFusionRequestCallback unionRequestCallback) {
        // Same request as callFusionSDKPayNotify, but the two-argument constructor passes no
        // loading text.
        ApiRequestCallback payRequest = new ApiFusionRequestCallback(context,unionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKPayNotifynotip(context, fsOrderInfo, jsPayArgs,unionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("token",UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("ext",jsPayArgs);
            }
        };
        MkLog.i("afterPayNotifyrequestData"+payRequest.toString());

        //请求数据
        MkNetWorker.requestData(context, fsOrderInfo.getUsNotifyUrl(), payRequest, MkConstant.REQUEST_FUSION_PAY_NOTIFY);
    }
    
    /**
     * 渠道登录成功后获取channeluid
     * @param context
     * @param fsAccountID
     * @param unionRequestCallback
     */
    public void callFusionSDKGetChannelUID4FsUID(final Activity context, final String fsAccountID, final IFusionRequestCallback unionRequestCallback) {
        // Gets the channel uid for a fusion account id. An empty tip string is passed explicitly.
        ApiRequestCallback channelUidRequest = new ApiFusionRequestCallback(context,"", unionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKGetChannelUID4FsUID(context, fsAccountID, unionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("method", "getChannelUid");
                dataMap.put("token",UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("uid",fsAccountID);
            }
        };
        // Reuses REQUEST_FUSION_GET_CHANNELID, which the TIM signature and ext calls below also
        // use.
        MkNetWorker.requestData(context, MkUtil.getFusionSDKRealUrl(), channelUidRequest, MkConstant.REQUEST_FUSION_GET_CHANNELID);
    }   
    
    /** 获取TIM用户签名
     * @param context
     * @param fsAccountID
     * @param unionRequestCallback
     */
    public void callFusionSDKGetTIMUserSig(final Activity context, final String fsAccountID, final IFusionRequestCallback unionRequestCallback) {
        // Gets a TIM user signature for the account, using the same token and uid fields as the
        // channel uid call.
        ApiRequestCallback timUserSigRequest = new ApiFusionRequestCallback(context,"", unionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKGetTIMUserSig(context, fsAccountID, unionRequestCallback);
            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                // No method field is set, because the endpoint is chosen by the URL path.
                dataMap.put("token",UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("uid",fsAccountID);
            }
        };
        // The path is appended to getFusionSDKRealUrl instead of being sent as a method field.
        MkNetWorker.requestData(context, MkUtil.getFusionSDKRealUrl() + "/openApi/getTIMUserSig", timUserSigRequest, MkConstant.REQUEST_FUSION_GET_CHANNELID);
    }    
    
    /**
     * The method argument is the request URL itself, not a method field in the map.
     */
    public void callFusionSDKExt(final Activity context, final String method,final String channelUid,final String role_id,final String server_id, final IFusionRequestCallback unionRequestCallback) {
        ApiRequestCallback extRequest = new ApiFusionRequestCallback(context,"", unionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKExt(context, method,channelUid, role_id,server_id, unionRequestCallback);

            }
            @Override
            public void handleDataMap(FsInitParams fsInitParams,HashMap<String, Object> dataMap) throws JSONException {
                // Game id and sub-game id are read from MkUtil when the data is built.
                dataMap.put("gid", MkUtil.getFusionSDKGameID());
                dataMap.put("sgid", MkUtil.getFusionSDKSubGameID());
                // pid is always the integer 2.
                dataMap.put("pid", 2);
                // uid is the locally saved numeric account id, not the fusion token.
                dataMap.put("uid", UsLocalSaveHelper.getInstance().getAccountID());
                dataMap.put("channel_uid",channelUid);
                dataMap.put("role_id",role_id);
                dataMap.put("server_id",server_id);
            }
        };
        // No login check runs first, so the request is sent even when the saved account id is 0.
        MkNetWorker.requestData(context, method, extRequest, MkConstant.REQUEST_FUSION_GET_CHANNELID);
    }
}
