/*
 * Forwards Activity lifecycle events to the channel adapter, with per-channel rules chosen by
 * platformName, the SDK name read from FusionConfigParamsHelper when the object is built. onCreate
 * builds the adapter through AdapterManager and runs channel-specific start-up (extension calls or
 * SDK init). onResume reports init success to the helper callback, and onNewIntent forwards
 * intents for two channels. The other hooks do nothing or hand back the host's resources, assets
 * and class loader unchanged.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.welbelix.fusionsdk.baseadapter.AdapterManager;
import com.welbelix.fusionsdk.baseadapter.IAdapter;
import com.welbelix.fusionsdk.inf.IAdapterHelperCallback;
import com.welbelix.fusionsdk.inf.IFusionActivitySDK;
import com.welbelix.fusionsdk.resource.utils.ResourceString;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.ThirdComponentsUtil;

public class SDKAdapterHelper implements IFusionActivitySDK {

    private String platformName = "";
    private IAdapterHelperCallback helperCallback;
    /**
     * getInstance creates one shared instance on first use; the constructor is public, so other
     * instances with their own state can also be made.
     */
    private static SDKAdapterHelper instance;
    /**
     * Replaced on every onCreate; null before onCreate or when AdapterManager gives none, and
     * every use below checks for null.
     */
    private IAdapter adapter;
    /**
     * 上一次onCreate传入的Activity，用于判断应用宝渠道的Activity是否发生变化
     */
    private  Activity mActivity = null;

    public SDKAdapterHelper() {
        //获取渠道名称
        platformName = FusionConfigParamsHelper.getInstance().getSDKName();
    }

    public static SDKAdapterHelper getInstance() {
        if (instance == null) {
            instance = new SDKAdapterHelper();
        }
        return instance;
    }

    /**
     * The same callback also goes to UsLocalSaveHelper, so both report to the host through it.
     */
    public void setHelperCallback(IAdapterHelperCallback callback) {
        UsLocalSaveHelper.getInstance().setAdapterHelperCallback(callback);
        this.helperCallback = callback;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Runs on each onCreate, replacing the adapter that onNewIntent uses.
        adapter = AdapterManager.initAdapter(activity);

        try {
            if (platformName.equals("yingyongbao") && adapter != null) {
                //应用宝渠道在onCreate中调用渠道扩展方法
                if (mActivity != null && !mActivity.equals(activity)) {
                    adapter.onExtend(0, activity);
                } else {
                    adapter.onExtend(1, activity);
                }
                mActivity = activity;
            }
            if (platformName.equals("baidu")) {
                //百度渠道在onCreate中初始化渠道SDK
                if (adapter != null) {
                    adapter.initSDK(activity);
                }
            }
            if (platformName.equals("weiyou")) {
                //微游渠道在onCreate中初始化渠道SDK
                if (adapter != null) {
                    adapter.initSDK(activity);
                }
            }

            if (platformName.equals("uc")) {
                 if(null != adapter) {
                     adapter.onExtend(0, activity);
                 }
            }
        } catch (Exception e) {
            // Channel start-up exceptions are only logged, so they do not leave onCreate.
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * Called on every onResume, so the init-success message can be sent more than once.
     */
    private void onHelperCallback() {
        //百度渠道不在此回报初始化成功
        if(platformName.equals("baidu")) {
            return;
        }
        if(null != helperCallback) {
            helperCallback.onInitSuccess(ResourceString.getString("fs_init_success"));
        }else {
            MkLog.e("SDKAdapterHelper, helperCallback is null");
        }
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        ThirdComponentsUtil.getInstance().onResume4LaunchAct(activity);

        onHelperCallback();
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the yingyongbao and tt channels receive new intents; other channels ignore them.
        if(platformName.equals("yingyongbao")) {
            if(null != adapter) {
                adapter.onNewIntent(intent);
            }
        }

        if(platformName.equals("tt")) {
            if(null != adapter) {
                adapter.onNewIntent(intent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void startActivity(Intent intent) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public Resources getResources(Resources hostResource) {
        return hostResource;
    }

    @Override
    public AssetManager getAssets(AssetManager hostAssetManager) {
        return hostAssetManager;
    }

    @Override
    public ClassLoader getClassLoader(ClassLoader hostClassLoader) {
        return hostClassLoader;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
