/*
 * Connects the fusion SDK's adapter calls to the QYManager singleton. doInit reads appkey and
 * app_id from the channel parameters, keeps the activity and hands sdkListener to QYManager.
 * Login, logout, pay, exit, role reporting and the activity lifecycle callbacks are forwarded to
 * QYManager, after the base class handling where the base is called. QYManager reports results
 * through sdkListener, which maps a code of 0 to the base class's success callbacks and any other
 * code to the matching failure callbacks, except logout and exit, which ignore non-zero codes.
 */
package com.welbelix.fusionsdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.welbelix.fusionsdk.baseadapter.BaseAdapter;
import com.welbelix.fusionsdk.entity.ApiLoginAccount;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.obmebex.sdkall.QYManager;
import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.entity.SdkInitInfo;
import com.obmebex.sdkall.listener.SDKListener;

import java.util.HashMap;

import org.json.JSONObject;

public class SDKqianyouAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Static, so these hold the last values read by doInit and stay empty strings until it runs.
     */
    public static String appkey = "";
    public static String appid = "";

    @Override
    public boolean isHandlePermission(Activity context) {
        return true;
    }

    @Override
    public void initSDK(Activity context) {
        doInit(context);
    }

    public void doInit(Activity context) {
        appkey = getSdkParam("appkey");
        appid = getSdkParam("app_id");
        mActivity = context;
        SdkInitInfo info = new SdkInitInfo();
        info.setmCtx(context);
        // The init result arrives later in sdkListener.onInit, not as a return value.
        QYManager.getInstace().init(info, sdkListener);
    }

    @Override
    public void login(Activity context, String ext) {
        // The ext argument is not used; the result comes back through sdkListener.onLogin.
        QYManager.getInstace().login();
    }

    @Override
    public void submitGameRoleInfo(Activity context, GameRoleInfo gameRoleInfo) {
        // The base handling always runs. Only start-game, level-up and create-role data are also
        // sent to QYManager; any other type stops here.
        super.submitGameRoleInfo(context, gameRoleInfo);
        if(gameRoleInfo.getDataType() == GameRoleInfo.COMMIT_START_GAME
                || gameRoleInfo.getDataType() == GameRoleInfo.COMMIT_LEVEL_UP
                || gameRoleInfo.getDataType() == GameRoleInfo.COMMIT_CREATE_ROLE){
            RoleInfos roleBean = new RoleInfos();
            roleBean.setRoleId(gameRoleInfo.getRoleID());
            roleBean.setRoleName(gameRoleInfo.getRoleName());
            // Numeric level, server ID and times are turned into strings by concatenating with "",
            // e.g. level 35 becomes "35".
            roleBean.setRoleLevel(gameRoleInfo.getRoleLevel()+"");
            roleBean.setServerId(gameRoleInfo.getServerID()+"");
            roleBean.setServerName(gameRoleInfo.getServerName());
            // Balance and VIP are always sent as "0", not taken from the role.
            roleBean.setBalance("0");
            roleBean.setFightPower(gameRoleInfo.getRolePower());
            roleBean.setPartyName(gameRoleInfo.getFamilyName());
            roleBean.setVip("0");
            roleBean.setCreateRoleTime(gameRoleInfo.getCreateRoleTime()+"");
            roleBean.setRoleUpLevelTime(gameRoleInfo.getLevelupTime()+"");
            // Start game is info type 1, level up 2 and create role 0.
            if(gameRoleInfo.getDataType() == GameRoleInfo.COMMIT_START_GAME){
                roleBean.setInfoType(1);
            }else if(gameRoleInfo.getDataType() == GameRoleInfo.COMMIT_LEVEL_UP){
                roleBean.setInfoType(2);
            }else if(gameRoleInfo.getDataType() == GameRoleInfo.COMMIT_CREATE_ROLE){
                roleBean.setInfoType(0);
            }
            QYManager.getInstace().sdkRoleInfo(roleBean);
        }
    }

    @Override
    public void logout(Activity context) {
        QYManager.getInstace().logout();
    }

    @Override
    public void pay(Activity context, FsOrderInfo order, GameRoleInfo gameRoleInfo, JSONObject jsPayArgs) {
        QYPayInfo payInfo = new QYPayInfo();
        // The fusion bill number fills the CP order ID, the callback string and the extra string
        // alike.
        payInfo.setCpOrderId(order.getUsBillNo());
        payInfo.setRoleId(gameRoleInfo.getRoleID());
        payInfo.setRoleName(gameRoleInfo.getRoleName());
        payInfo.setCallBackStr(order.getUsBillNo());
        payInfo.setProductId(order.getGoodsId());
        // Integer division drops the remainder, treating the amount as hundredths: 600 gives 6,
        // and 1999 gives 19.
        payInfo.setMoney((int) (order.getPayMoneyLong() / 100));
        payInfo.setPayType(1);
        payInfo.setMoreCharge(0);
        payInfo.setProductName(order.getGoodsName());
        payInfo.setRate(100);
        payInfo.setGameGold("元宝");
        payInfo.setExStr(order.getUsBillNo());
        QYManager.getInstace().pay(payInfo);
    }

    @Override
    public void exit(Activity context) {
        // The process is only ended later, in sdkListener.onExit, when the result code is 0.
        QYManager.getInstace().sdkExit();
    }

    @Override
    public boolean isShowExitDialog() {
        return true;
    }

    @Override
    public boolean isChannelhasPri() {
        return false;
    }

    @Override
    public boolean isSupportMethod(String methodname) {
        // Only this one name is reported as supported; every other name returns false.
        if(methodname.equals("openGameCenter4OPPO")){
            return true;
        }
        return false;
    }

    @Override
    public void callExtMethod(Activity context, String methodname, Object... params) {
        if(methodname.equals("openGameCenter4OPPO")){
        }
    }

    @Override
    public void onStop(Activity activity) {
        // Each lifecycle override runs the base handling first, then the QYManager call.
        super.onStop(activity);
        QYManager.getInstace().onStop(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        QYManager.getInstace().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        // onRestart maps to QYManager's onReStart.
        QYManager.getInstace().onReStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        QYManager.getInstace().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        QYManager.getInstace().onPause(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void startActivity(Intent intent) {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    }

    @Override
    public Resources getResources(Resources newResources) {
        // Returns the passed resources unchanged; getAssets and getClassLoader below do the same.
        return newResources;
    }

    @Override
    public AssetManager getAssets(AssetManager newAssets) {
        return newAssets;
    }

    @Override
    public ClassLoader getClassLoader(ClassLoader newClassLoader) {
        return newClassLoader;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        QYManager.getInstace().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // QYManager receives the request code and results but not the activity.
        QYManager.getInstace().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Built when the adapter is constructed, so it already exists when doInit passes it to
     * QYManager.
     */
    SDKListener sdkListener = new SDKListener() {
        @Override
        public void onInit(int code) {
            if (0 == code) {
                afterInitSDK();
            } else {
                afterInitSDKFailed(code,"init failed");
            }
        }

        @Override
        public void onLogin(Object response, int code) {
            if (0 == code) {
                // The response is cast to CallbackInfo only on success; on failure it is only
                // turned into text.
                CallbackInfo callbackInfo = (CallbackInfo) response;
                // The five QYManager login values are keyed by name for getApiLoginAccount, which
                // builds the account passed to afterLoginSDK.
                HashMap<String,String> tokens = new HashMap<>();
                tokens.put("userId",callbackInfo.userId);
                tokens.put("platfortUserId",callbackInfo.platformUserId);
                tokens.put("platformId",callbackInfo.platformId);
                tokens.put("timestamp",callbackInfo.timestamp);
                tokens.put("sign",callbackInfo.sign);
                ApiLoginAccount apiLoginAccount = getApiLoginAccount(tokens);
                afterLoginSDK(apiLoginAccount);
            } else {
                // The failure code fills both numeric arguments, and the response text becomes the
                // message.
                afterLoginSDKFailed(code,code,response.toString());
            }
        }

        @Override
        public void onLogout(int code) {
            // A non-zero logout code is dropped: no failure callback is made.
            if (0 == code) {
                afterLogoutSDK();
            }
        }

        @Override
        public void onExit(int code) {
            if (0 == code) {
                // QYManager is destroyed before the process kills itself; a non-zero code leaves
                // the game running.
                QYManager.getInstace().sdkDestroy();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        @Override
        public void onPay(int code) {
            // Every pay result code is logged before it is routed to success or failure.
            Log.d("qianyou123", "pay " + code);
			if (0 == code) {
                Log.d("qianyou123", "pay success");
				afterPaySDK();
			} else {
				afterPaySDKFailed(code,"pay failed");
			}
        }
    };
}
