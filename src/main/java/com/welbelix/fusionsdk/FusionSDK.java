/*
 * Acts as the single entry point a game calls into. init loads the fusion config from assets,
 * builds a channel adapter through AdapterManager, and stores the init params, listener and
 * language in UsLocalSaveHelper. It then resolves an OAID and, once the permission step is
 * granted, starts tracking, BI open-app events and third-party components before running the
 * adapter's own initSDK on the UI thread. Later calls such as login, logout, pay, exit, the float
 * view and the user center forward to the inherited _adapter field, mostly posted to the UI
 * thread, and do nothing when init never produced an adapter. State is shared through _adapter and
 * the UsLocalSaveHelper singleton, so init must run before everything else.
 */
package com.welbelix.fusionsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.Stack;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.welbelix.fusionsdk.baseadapter.AdapterManager;
import com.welbelix.fusionsdk.constant.MkConstant;
import com.welbelix.fusionsdk.define.FusionErrType;
import com.welbelix.fusionsdk.entity.ChannelUserInfo;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.BaseAdapterHelper;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.helper.MkPermissionHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.ICommonTipDialogCallback;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.inf.IFusionSDK;
import com.welbelix.fusionsdk.inf.IPermssionRequestCallback;
import com.welbelix.fusionsdk.listener.FusionSDKListener;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;
import com.welbelix.fusionsdk.payment.FusionPayManagament;
import com.welbelix.fusionsdk.util.BiTrackingUtil;
import com.welbelix.fusionsdk.util.DeviceUtils;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdk.util.PolicyUserTipDialog;
import com.welbelix.fusionsdk.util.ThirdComponentsUtil;
import com.welbelix.fusionsdk.util.TrackingSDKUtil;
import com.welbelix.fusionsdk.util.UsStatUtil;
import com.welbelix.permission.MkPermissionHandler;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.zxing.zxinglibrary.android.CaptureActivity;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SDK对外接口类
 */

public class FusionSDK extends FusionActivitySDK implements IFusionSDK {

    /**
     * Private so the only instance is the one Holder creates.
     */
    private FusionSDK() {
    }

    public static String getVersion() {
        return MkConstant.FUSIONSDK_VERSION;
    }

    public static FusionSDK getInstance() {
        // Returns the lazily created singleton; the JVM initializes Holder once, on first access,
        // so no locking is needed.
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final FusionSDK INSTANCE = new FusionSDK();
    }

    // 显示错误提示
    private static void showErrorTip(Context ctx, String errMsg) {
        // Shows a short toast with the raw message. Init failures show it every time; the other
        // public methods show it only when UsLocalSaveHelper.isShowErrTip() is true.
        Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
    }

    private static void safeRunOnUiThread(Activity activity, Runnable runnable) {
        // A null, finishing or destroyed activity makes the runnable be dropped silently, so the
        // posted adapter call never happens and no error is reported.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Activity.isDestroyed() exists only from API 17, so older devices rely on the isFinishing
        // check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }

        // runOnUiThread runs the runnable at once when already on the UI thread, otherwise it
        // queues it.
        activity.runOnUiThread(runnable);
    }

    @Override
    public void init(final Activity activity, FsInitParams fsInitParams, FusionSDKListener fusionSDKListener) {
        MkLog.i("FusionSDK init");
        // On failure checkLoadFusionConfig has already shown the toast and notified the listener,
        // so init just stops.
        if (!checkLoadFusionConfig(activity, fusionSDKListener)) {
            return;
        }
        // Every init call replaces the inherited _adapter; all later public calls depend on this
        // field being non-null.
        _adapter = AdapterManager.initAdapter(activity);
        if (_adapter == null) {
            String errMsg = "初始化SDK适配器失败";
            MkLog.e(errMsg);
            showErrorTip(activity, errMsg);
            doUsListenerFailed(fusionSDKListener, errMsg);
            return;
        }
        // Anything thrown from here on ends in a toast plus onInitFailed carrying the exception
        // message, which may be null.
        try {
            UsLocalSaveHelper.getInstance().setUsInitParams(fsInitParams);
            UsLocalSaveHelper.getInstance().setUsListener(fusionSDKListener);
            UsLocalSaveHelper.getInstance().setCurrentLanguage(MkUtil.getSettingsLanguage(activity));
            FusionSDKApiManager.refreshTips();

            _adapter.setAppActivity(activity);
            // Only the exact SCREEN_ORIENTATION_LANDSCAPE value counts as landscape; other
            // landscape constants such as sensor landscape give false. setIsLandScape can override
            // it later.
            _adapter.setIsLandScape(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // Runs before handleInit so a cached OAID is already set for the events that follow;
            // the asynchronous branch may finish later.
            getOaid(activity);
            handleInit(activity);

        } catch (Exception e) {
            MkLog.e("fusioninit exception=" + e.getMessage(), e);
            showErrorTip(activity, "初始化聚合SDK失败");
            doUsListenerFailed(fusionSDKListener, e.getMessage());
        }
    }

    private final Object oaidLock = new Object();

    private boolean hasRequestedOaid = false;

    /**
     * Every path ends in UsStatUtil.setOaid with either a usable ID or "unknown". A cached ID from
     * DeviceIdentifier is used directly; otherwise Stack.getOAID is asked and its callback
     * decides. An ID is rejected when it is empty, shorter than 4 characters or starts with
     * "0000": "abc" gives "unknown", while "a1b2c3d4" is stored as is.
     */
    public void getOaid(Activity activity) {
        Log.d("fusiongetoaid", "getoaid");
        //主动获取一次
        if (DeviceIdentifier.getOAID(activity).isEmpty()) {
            try {
                // Errors thrown synchronously land in the catch below, and errors reported later
                // arrive through onOAIDGetError; both store "unknown".
                Stack.getOAID(activity, new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String result) {
                        if (TextUtils.isEmpty(result) || result.length() < 4 || result.startsWith("0000")) {
                            UsStatUtil.setOaid("unknown");
                        } else {
                            UsStatUtil.setOaid(result);
                        }
                    }

                    @Override
                    public void onOAIDGetError(Exception error) {
                        Log.d("handleInit", "6");
                        UsStatUtil.setOaid("unknown");
                    }
                });
            } catch (Exception e) {
                Log.d("handleInit", "5");
                UsStatUtil.setOaid("unknown");
            }
        } else {
            String saveOAID = DeviceIdentifier.getOAID(activity);
            if (TextUtils.isEmpty(saveOAID) || saveOAID.length() < 4 || saveOAID.startsWith("0000")) {
                UsStatUtil.setOaid("unknown");
            } else {
                UsStatUtil.setOaid(saveOAID);
            }
        }

    }

    private void handleInit(Activity activity) {

        // MkPermissionHelper decides whether a prompt is needed. Only a grant continues init, and
        // the steps run in this order: tracking, BI open-app events, third-party components, then
        // the adapter's initSDK.
        MkPermissionHelper.getInstance().handlerFsFacNoPermission(activity, _adapter, new IPermssionRequestCallback() {
            @Override
            public void onGranted() {
                // 初始化买量归因SDK
                initTrackingIO(activity);

                // 上报事件
                sendBiData4OpenApp(activity);

                // 初始化第三方组件
                initThirdComponents(activity, FusionConfigParamsHelper.getInstance().getSDKName());

                // The adapter's initSDK is the only step posted to the UI thread; if the activity
                // is finishing by then, it is dropped and the adapter is never initialized.
                safeRunOnUiThread(activity, new Runnable() {

                    @Override
                    public void run() {
                        _adapter.initSDK(activity);
                    }
                });
            }

            // A refusal exits the whole app through MkUtil.exitApp rather than reporting an init
            // failure to the listener.
            @Override
            public void onRefused() {
                // 未授权，直接退出应用
                MkUtil.exitApp(activity);
            }
        });
    }


    // 初始化Bugly
    public static void initBugly(Context context) {
        // All three values come from the fusion config, so the config must already be loaded.
        // login calls this method on every invocation, so Bugly is initialized again each time the
        // game logs in.
        String AppID = FusionConfigParamsHelper.getInstance().getSDKParam("mk_bugly_appkey");
        String bDebugMode = FusionConfigParamsHelper.getInstance().getSDKParam("mk_bugly_debugmode");
        String ChannelTag = FusionConfigParamsHelper.getInstance().getSDKParam("mk_bugly_channeltag");

        boolean isDebugMode = false;
        if (bDebugMode != null) {
            // Debug mode is on only for "true" in any letter case; null or any other text keeps it
            // off. Locale.US keeps the lowercasing independent of the device language.
            isDebugMode = bDebugMode.toLowerCase(Locale.US).equals("true");
        }

        // Without an app key, Bugly is skipped and setBuglyInitSuccess is never set to true.
        if (TextUtils.isEmpty(AppID)) {
            MkLog.d("AppID为空 不进行BuglySDK初始化 ");
            return;
        }

        if (TextUtils.isEmpty(ChannelTag)) {
            // An empty channel tag falls back to the configured SDK name.
            ChannelTag = FusionConfigParamsHelper.getInstance().getSDKName();
        }

        if (!TextUtils.isEmpty(AppID)) {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(ChannelTag);
            strategy.setAppVersion(DeviceUtils.getAppVersionName(context));
            strategy.setAppPackageName(context.getPackageName());

            // 初始化SDK
            CrashReport.initCrashReport(context, AppID, isDebugMode, strategy);
            // Set only after initCrashReport returns, so a throw from it leaves the flag unset.
            UsLocalSaveHelper.getInstance().setBuglyInitSuccess(true);
            MkLog.d("BuglySDK 初始化成功 ");
        }
    }

    private void initThirdComponents(Context context, String fsName) {
        ThirdComponentsUtil.getInstance().init(context, fsName);
    }

    private void doUsListenerFailed(FusionSDKListener fusionSDKListener, String msg) {
        if (fusionSDKListener != null) {
            // Every init failure reports the same fixed values FUSION_SDK_ERR and 21001, with only
            // the message differing. A null listener gets nothing.
            fusionSDKListener.onInitFailed(FusionErrType.FUSION_SDK_ERR, 21001, msg);
        }
    }

    private boolean checkLoadFusionConfig(Activity activity, FusionSDKListener fusionSDKListener) {
        // setFusionConfig returns false when the config cannot be loaded. The result is handed
        // back so init can stop before any adapter is built.
        boolean result = FusionConfigParamsHelper.getInstance().setFusionConfig(activity);
        if (result == false) {
            String errMsg = "找不到SDK配置,请检查assets文件夹下是否存在mk_fusionsdk_config文件!";
            showErrorTip(activity, errMsg);
            doUsListenerFailed(fusionSDKListener, errMsg);
        }
        return result;
    }

    //初始化Tracking IO
    private void initTrackingIO(Activity activity) {

        // Only the app ID is required; an empty host URL is passed on to TrackingSDKUtil
        // unchanged.
        String TrackingIOHostUrl = FusionConfigParamsHelper.getInstance().getSDKParam("mk_trackingsdk_hosturl");
        String TrackingIOAppID = FusionConfigParamsHelper.getInstance().getSDKParam("mk_trackingsdk_appid");
        if (TextUtils.isEmpty(TrackingIOAppID)) {
            MkLog.d("AppKey为空 不进行买量归因SDK初始化 ");
            return;
        }
        TrackingSDKUtil.TIInitTrackingIO(activity, TrackingIOHostUrl, TrackingIOAppID);
    }

    private void sendBiData4OpenApp(Activity activity) {

        // The Fs open event is sent only when the first-open tag is set, while the SA open event
        // below is sent on every granted init.
        if (MkUtil.getIsFirstOpenAppTag(activity)) {
            BiTrackingUtil.getInstance().sendOpenApp4Fs(activity);
        }

        BiTrackingUtil.getInstance().sendOpenApp4SA(activity);
    }

    @Override
    public void login(final Activity activity) {
        MkLog.i("FusionSDK login");
        initBugly(activity);
        try {
            if (_adapter != null) {
                // Points the adapter at the activity passed to login, so later adapter work uses
                // this one rather than the one given to init.
                _adapter.setAppActivity(activity);
                final String platformName = FusionConfigParamsHelper.getInstance().getSDKName();
                safeRunOnUiThread(activity, new Runnable() {

                    @Override
                    public void run() {
                        // The logout state is read when the runnable runs on the UI thread, not
                        // when login is called. It picks switchLogin over a plain login.
                        if (UsLocalSaveHelper.getInstance().isLogoutState()) {
                            _adapter.switchLogin(activity, platformName);
                        } else {
                            _adapter.login(activity, platformName);
                        }

                    }
                });

                // Sent right after posting, so the login-page event can be recorded before the
                // adapter's login actually runs.
                BiTrackingUtil.getInstance().sendLoginPage4Fs(activity);

            }
        } catch (Exception e) {
            MkLog.e("fusionlogin exception=" + e.getMessage(), e);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "登录聚合SDK失败，" + e.getMessage());
            }
        }
    }

    @Override
    public void logout(final Activity activity) {
        MkLog.i("FusionSDK logout");
        try {
            if (_adapter != null) {
                safeRunOnUiThread(activity, new Runnable() {

                    @Override
                    public void run() {
                        _adapter.logout(activity);
                    }
                });

            }
        } catch (Exception e) {
            MkLog.e("fusionlogout exception=" + e.getMessage(), e);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "切换聚合SDK账号失败，" + e.getMessage());
            }
        }
    }

    @Override
    public void pay(final Activity activity, final FsPayParams fsPayParams) {
        MkLog.i("FusionSDK pay");
        try {
            if (_adapter != null) {
                // Pay params are stored and the last role info is read at call time. A
                // submitGameData whose runnable has not run yet does not affect this payment. The
                // payment goes through FusionPayManagament rather than the adapter; the adapter
                // check only gates it.
                UsLocalSaveHelper.getInstance().setUsPayParams(fsPayParams);
                final String sdkName = FusionConfigParamsHelper.getInstance().getSDKName();
                final GameRoleInfo gameRoleInfo = UsLocalSaveHelper.getInstance().getUsGameRoleInfo();
                safeRunOnUiThread(activity, new Runnable() {

                    @Override
                    public void run() {
                        FusionPayManagament.fusionSDKPay(activity, sdkName, fsPayParams, gameRoleInfo);
                    }
                });
            }
        } catch (Exception e) {
            MkLog.e("fusionpay exception=" + e.getMessage(), e);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "聚合SDK充值失败，" + e.getMessage());
            }
        }
    }

    @Override
    public void exit(final Activity activity) {
        MkLog.i("FusionSDK exit");
        try {
            if (_adapter != null) {
                safeRunOnUiThread(activity, new Runnable() {

                    @Override
                    public void run() {
                        _adapter.exit(activity);
                    }
                });

            }
        } catch (Exception e) {
            MkLog.e("fusionexit exception=" + e.getMessage(), e);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "聚合SDK退出游戏失败，" + e.getMessage());
            }
        }
    }

    @Override
    public void setIsLandScape(boolean isLandScape) {
        // Replaces the orientation flag that init derived from the activity's requested
        // orientation.
        if (_adapter != null) {
            _adapter.setIsLandScape(isLandScape);
        }
    }

    @Override
    public boolean isShowExitDialog() {
        // Without an adapter there is no channel exit dialog, so false is returned.
        boolean bRet = false;
        if (_adapter != null) {
            bRet = _adapter.isShowExitDialog();
        }

        return bRet;
    }

    /**
     * Reports false before init. callExtMethod uses it to decide whether the SDK shows its own
     * policy dialogs.
     */
    public boolean isChannelhasPri() {
        boolean bRet = false;
        if (_adapter != null) {
            bRet = _adapter.isChannelhasPri();
        }
        return bRet;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // methodName must be non-null. scanQrCode, privacy, register and threeSdk are reported as
        // supported even before init. childProtect is supported only once an adapter exists, and
        // any other name is delegated to the adapter. For example, "childProtect" gives false
        // before init and true after.
        if (methodName.equals("scanQrCode")) {
            return true;
        }
        if (methodName.equals("privacy")) {
            return true;
        }
        if (methodName.equals("register")) {
            return true;
        }
        if (methodName.equals("threeSdk")) {
            return true;
        }
        if (_adapter != null) {
            if (methodName.equals("scanQrCode")) {
                return true;
            }
            if (methodName.equals("privacy")) {
                return true;
            }
            if (methodName.equals("register")) {
                return true;
            }
            if (methodName.equals("childProtect")) {
                return true;
            }
            if (methodName.equals("threeSdk")) {
                return true;
            }
            return _adapter.isSupportMethod(methodName);
        } else {
            return false;
        }

    }

    @Override
    public String getSdkName() {
        // Null until init has built an adapter.
        String _sdkName = null;
        if (_adapter != null) {
            _sdkName = _adapter.getSdkName();
        }

        return _sdkName;
    }

    /**
     * Reads straight from the loaded fusion config, so it needs the config but not the adapter.
     */
    public String getFsConfig(String paramName) {
        return FusionConfigParamsHelper.getInstance().getSDKParam(paramName);
    }

    @Override
    public void callExtMethod(final Activity activity, String methodName, Object... paramObjects) {
        MkLog.i("FusionSDK callExtMethod, methodName=" + methodName + ", paramObjects：" + MkUtil.getExtPatamObjectsStr(paramObjects));
        try {
            if (MkUtil.getFusionSDKIsDebug()) {
                MkUtil.showTip(activity, "调用扩展方法=" + methodName
                        + ", 成功");
            }
            //扫一扫登录方法
            if (methodName.equals("scanQrCode")) {
                // With camera permission the scanner opens at once with request code 111, and its
                // result comes back through onActivityResult below. Without it, an explanation
                // dialog is shown first.
                if (MkPermissionHandler.getInstance().checkSelfPermission(activity, "android.permission.CAMERA") == true) {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    activity.startActivityForResult(intent, 111);
                } else {
                    PolicyUserTipDialog policyUserTipDialog = new PolicyUserTipDialog(activity, false, new ICommonTipDialogCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            String[] permissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};
                            // Asks for camera and storage together. Only onAllGranted opens the
                            // scanner; a partial grant, a refusal or a cancel leaves nothing open.
                            MkPermissionHandler.getInstance().requestSelfPermission(activity, permissions, null, false, false, new IMkPermissionCallback() {
                                @Override
                                public void onGranted(List<String> perms) {
                                }

                                @Override
                                public void onRefused(List<String> perms) {
                                }

                                @Override
                                public void onAllGranted() {
                                    Intent intent = new Intent(activity, CaptureActivity.class);
                                    activity.startActivityForResult(intent, 111);
                                }
                            });
                        }
                    });
                    // Both buttons close the dialog by themselves, so the callbacks need not
                    // dismiss it.
                    policyUserTipDialog.setConfirmAutoDismissDialog();
                    policyUserTipDialog.setCancelAutoDismissDialog();
                    policyUserTipDialog.setContent("是否允许获取相机权限，存储权限以用于开启扫一扫功能");
                    policyUserTipDialog.setConfirmBtnTxt("同意申请");
                    policyUserTipDialog.setCancelVBtnTxt("拒绝申请");
                    policyUserTipDialog.setTitle("权限申请说明");
                    policyUserTipDialog.show();
                }
            }

            // The SDK shows its own privacy, register, share, threeSdk and childProtect UI only
            // when the channel reports no privacy handling of its own. This is also the case when
            // no adapter exists.
            if (!FusionSDK.getInstance().isChannelhasPri()) {
                if (methodName.equals("privacy")) {
                    // Posted directly with runOnUiThread, without the finishing and destroyed
                    // checks that safeRunOnUiThread applies.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MkUtil.showPolicyRegDialog(activity, methodName);
                        }
                    });
                }
                if (methodName.equals("register")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MkUtil.showPolicyRegDialog(activity, methodName);
                        }
                    });
                }
                // Opens the system chooser for a plain-text ACTION_SEND with a fixed title and
                // text.
                if (methodName.equals("jhshare")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TITLE, "测试一下");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.baidu.com/");
                            activity.startActivity(Intent.createChooser(shareIntent, "请选择一个应用进行分享"));
                        }
                    });
                }

                if (methodName.equals("threeSdk")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MkUtil.showPolicyDialog(activity, methodName);
                        }
                    });
                }

                if (methodName.equals("childProtect")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MkUtil.showPolicyDialog(activity, methodName);
                        }
                    });

                }
            }
            // Runs even if the name was already handled above.
            if (_adapter != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        _adapter.callExtMethod(activity, methodName, paramObjects);
                    }
                });
            }
        } catch (Exception e) {
            // Failures here are only logged and never shown to the user.
            MkLog.e("fusion ExtMethod exception=" + e.getMessage(), e);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The base class handles every result first; the QR handling below is extra.
        super.onActivityResult(activity, requestCode, resultCode, data);
        //扫码页返回的结果码，回调获到的qrcode
        if (resultCode == -953548612) {
            if (data == null) {
                MkLog.e("zxing result data is null");
                return;
            }
            // The scanned text is read from the "codedContent" extra. A missing intent or empty
            // text is logged and dropped without calling the server.
            String qrcode = data.getStringExtra("codedContent");
            Log.d("mkzxing", "" + qrcode);
            if (TextUtils.isEmpty(qrcode)) {
                MkLog.e("zxing codedContent is empty");
                return;
            }
            // The scanned code is sent to the server as a login notification, and whatever message
            // comes back is shown as a long toast.
            FusionSDKApiManager.getInstance().callFusionSDKzxingLoginNotify(activity, qrcode, new IFusionRequestCallback() {
                @Override
                public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> results) {
                    Toast.makeText(activity, "" + msg, Toast.LENGTH_LONG).show();
                    Log.d("zxing123", "" + code + msg + results.toString());
                }
            });
        }
    }

    @Override
    public String getExtrasConfig(String key) {
        // Null before init or when the adapter has no such key.
        String _extrasConfig = null;
        if (_adapter != null) {
            _extrasConfig = _adapter.getExtrasConfig(key);
        }
        return _extrasConfig;
    }

    //提交角色信息
    @Override
    public void submitGameData(final Activity activity, final String metric, final String jsonString) {
        MkLog.i("FusionSDK submitGameData");
        try {
            if (_adapter != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Built and cached on the UI thread, so UsLocalSaveHelper holds the new
                        // role only after this runnable runs. pay reads this cached role.
                        GameRoleInfo gameRoleInfo = GameRoleInfo.getInstance(metric, jsonString);
                        UsLocalSaveHelper.getInstance().setUsGameRoleInfo(gameRoleInfo);
                        _adapter.submitGameRoleInfo(activity, gameRoleInfo);
                    }
                });

            }
        } catch (Exception e) {
            MkLog.e("fusionsub exception=" + e.getMessage(), e);
        }
    }

    @Override
    public void showFloatView(final Activity activity, final boolean isShow) {
        MkLog.i("FusionSDK showFloatView");
        try {
            if (_adapter != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        _adapter.showFloatView(activity, isShow);
                    }
                });

            }
        } catch (Exception e) {
            MkLog.e("fusion showfloatview exception=" + e.getMessage(), e);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "显示聚合SDK悬浮框失败，" + e.getMessage());
            }
        }
    }

    @Override
    public void reportExceptionData(Activity activity, String type, String name, String reason) {
        MkLog.i("FusionSDK reportExceptionData");
        try {
            BaseAdapterHelper.reportExceptionData4Bugly(activity, type, name, reason);
        } catch (Exception e) {
            MkLog.e("fusion reportexception exception=" + e.getMessage(), e);
        }
    }

    @Override
    public void reportExceptionUserData(Activity activity, String key, String value) {
        MkLog.i("FusionSDK reportExceptionUserData");
        try {
            BaseAdapterHelper.reportExceptionUserData4Bugly(activity, key, value);
        } catch (Exception e) {
            MkLog.e("fusion reportexception exception=" + e.getMessage(), e);
        }
    }

    @Override
    public void removeExceptionUserData(Activity activity, String key, String value) {
        MkLog.i("FusionSDK reportExceptionUserData");
        try {
            // Removes the Bugly user data entry by key through BaseAdapterHelper.
            BaseAdapterHelper.removeExceptionUserData4Bugly(activity, key);
        } catch (Exception e) {
            MkLog.e("fusion reportexception exception=" + e.getMessage(), e);
        }
    }

    @Deprecated
    @Override
    public void sendBiData(final Activity activity, final String metric, final String jsonString) {
        // Only logs; BI events are sent through trackEvent.
        MkLog.i("FusionSDK sendBiData");
    }

    @Override
    public void trackEvent(final Activity activity, final String event, final String params) {
        MkLog.i("FusionSDK trackEvent");
        try {
            // Events are sent by BiTrackingUtil, but only once an adapter exists; before init they
            // are dropped without notice.
            if (_adapter != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        BiTrackingUtil.getInstance().sendBiData(activity, event, params);
                    }
                });

            }
        } catch (Exception e) {
            MkLog.e("fusionsendbidata exception=" + e.getMessage(), e);
        }
    }

    @Override
    public boolean isShowUserCenter() {

        // False before init.
        return _adapter != null ? _adapter.isShowUserCenter() : false;
    }

    @Override
    public void showUserCenter(final Activity activity, final boolean isShow) {
        // Not wrapped in try/catch, unlike most forwarding methods, so failures reach the caller.
        if (_adapter != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _adapter.showUserCenter(activity, isShow);
                }
            });
        }
    }

    @Override
    public ChannelUserInfo getChannelUserInfo() {
        // Null before init.
        return _adapter != null ? _adapter.getChannelUserInfo() : null;
    }

    @Override
    public boolean isShowLogoutButton() {
        return _adapter != null ? _adapter.isShowLogoutButton() : false;
    }


    @Override
    public Context attachBaseContext(Context base) {
        try {
            // The adapter may wrap the base context. When no adapter exists yet, or it returns
            // null or throws, the base context is returned unchanged.
            if (_adapter != null) {
                Context context = _adapter.attachBaseContext(base);
                if (context != null) {
                    return context;
                }
            }
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
        return base;
    }

    @Override
    public Application getApplication() {
        // Returns whatever UsLocalSaveHelper holds, independent of the adapter.
        return UsLocalSaveHelper.getInstance().getFsApplication();
    }

    @Override
    public Context getApplicationContext() {
        return UsLocalSaveHelper.getInstance().getFsApplicationContext();
    }

}
