/*
 * Relays the game Application's lifecycle into the fusion SDK. attachBaseContext first loads the
 * SDK config, so that the SDK name is known. It then builds a channel-specific
 * IApplicationListener proxy by reflection from that name. onCreate creates the adapter through
 * AdapterManager and then forwards to the proxy, and the configuration and terminate hooks forward
 * only when a proxy exists. attachBaseContext must therefore run before the other hooks. The
 * reflectInvoke* methods instead call fs* methods of FusionSDKApplication by name through
 * MkUtil.reflectInvoke.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.baseadapter.AdapterManager;
import com.welbelix.fusionsdk.inf.IApplicationListener;
import com.welbelix.fusionsdk.inf.IFusionApplication;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdk.util.ThirdComponentsUtil;

import java.util.Locale;

/**
 * Application助手类
 */

public class FsApplicationHelper implements IFusionApplication{

    private static FsApplicationHelper instance;

    //保存SDK的Application代理
    private IApplicationListener sdkAppListener;

    //保存Handler句柄
    public static Handler FsHandler;

    //单例方法
    public static FsApplicationHelper getInstance(){
        // The instance is created on the first getInstance call. The check is not synchronized.
        if(instance == null){
            instance = new FsApplicationHelper();
        }
        return instance;
    }

    /**
     * 游戏Application的onCreate的方法
     */
    @Override
    public void onCreate(Application application) {

        // The adapter is stored in FusionSDK before the proxy's onProxyCreate runs.
        initSdkAdapter(application);

        // sdkAppListener is null when attachBaseContext has not run or no proxy class exists for
        // the SDK name.
        if(sdkAppListener != null){
            sdkAppListener.onProxyCreate(application);
        }
    }

    //设置Span超链接
    private static void setSpanString(final Application application, SpannableString spannableString, final String content, int start_index, int end_index) {
        // Makes the characters from start_index up to, but not including, end_index clickable,
        // opening content as a URI.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(content);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // An activity started from an Application context rather than an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
        }, start_index, end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 游戏Application的attachBaseContext的方法
     */
    @Override
    public void attachBaseContext(Context base) {

        //初始化聚合sdk config配置
        initFusionConfig(base);

        // This depends on the config loaded just before. Without it the SDK name is "", and the
        // lookup becomes com.welbelix.fusionsdk.adapter.SDKApplication.
        sdkAppListener = initSdkProxyApplication();

        if(sdkAppListener != null){
            sdkAppListener.onProxyAttachBaseContext(base);
        }
    }

    /**
     * 游戏Application的onConfigurationChanged的方法
     */
    @Override
    public void onConfigurationChanged(Context context, Configuration newconfig) {
        if(sdkAppListener !=null){
            //调到SDK的onCofigurationChanged接口
            sdkAppListener.onProxyConfigurationChanged(newconfig);
        }
    }

    /**
     * 游戏Application退出时调用退出的方法
     */
    @Override
    public void onTerminate(Context context) {
        if(sdkAppListener !=null){
            //调到SDK的onTerminate接口
            sdkAppListener.onTerminate();
        }
    }

    /**
     * 初始化聚合sdk config配置
     */
    private static void initFusionConfig(Context base)
    {
        //读取聚合sdk配置信息
        FusionConfigParamsHelper.getInstance().setFusionConfig(base);
    }

    /**
     * 动态创建sdk适配器
     */
    private static void initSdkAdapter(Context base)
    {
        try {
            // On failure the error is logged and FusionSDK's _adapter keeps its previous value.
            FusionSDK.getInstance()._adapter = AdapterManager.initAdapter(base);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * 初始化多个组件
     */
    private static void initComponents(Context base)
    {
        try {
            //初始化官方渠道组件
            String SDKName = FusionConfigParamsHelper.getInstance().getSDKName();
            // The configured SDK name is passed as the channel name to ThirdComponentsUtil.
            initThirdComponents(base, SDKName);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * 初始化第三方渠道组件
     */
    private static void initThirdComponents(Context base, String channelName)
    {
        ThirdComponentsUtil.getInstance().init4Application(base, channelName);
    }

    /**
     * 读取Bugly日志组件配置
     */
    private static void initBugly()
    {
        String appID = FusionConfigParamsHelper.getInstance().getSDKParam("mk_bugly_appkey");
        String isDebugMode = FusionConfigParamsHelper.getInstance().getSDKParam("mk_bugly_debugmode");
        String channelTag = FusionConfigParamsHelper.getInstance().getSDKParam("mk_bugly_channeltag");

        boolean isDebug = false;

        // Debug mode is on only for the value "true" in any letter case. A missing value leaves it
        // off.
        if(isDebugMode!=null && isDebugMode.toLowerCase(Locale.US).equals("true")){
            isDebug = true;
        }

        // A null or empty app key stops here, before the channel tag fallback.
        if (TextUtils.isEmpty(appID)) {
            //如果AppID为空，则不进行Bugly初始化
            MkLog.d("AppID为空 不进行BuglySDK初始化 ");
            return;
        }

        //如果Channel为空，则使用sdkName
        if (TextUtils.isEmpty(channelTag)) {
            // An empty channel tag falls back to the configured SDK name.
            channelTag = FusionConfigParamsHelper.getInstance().getSDKName();
        }
    }

    /**
     * 反射调用SDK sdkApplication
     */
    private static IApplicationListener initSdkProxyApplication()
    {
        String sdkName = FusionConfigParamsHelper.getInstance().getSDKName();
        if(sdkName==null || sdkName.length()<0){
            return null;
        }
        else{
            // For example, an SDK name of "Demo" gives
            // com.welbelix.fusionsdk.adapter.SDKdemoApplication. An empty name gives SDKApplication.
            String proxySdkApplication = "com.welbelix.fusionsdk.adapter." + "SDK" + sdkName.toLowerCase(Locale.US) + "Application";
            try {
                // The proxy class needs a public no-argument constructor. When the class is
                // absent, null is returned without logging.
                Class<?> proxyClass = Class.forName(proxySdkApplication);
                return (IApplicationListener) proxyClass.newInstance();
            } catch (ClassNotFoundException e) {
                //没有对应的代理Application时忽略
            } catch (java.lang.InstantiationException e) {
                MkLog.e(e.getMessage(), e);
                MkLog.e("创建"+proxySdkApplication+"失败");
            } catch (IllegalAccessException e) {
                MkLog.e(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * 调用FusionSDK 内部 FusionSDKApplication.fsOnCreate()接口
     */
    public void reflectInvokeFsOnCreate() {
        String clsPath = "com.welbelix.fusionsdk.FusionSDKApplication";
        String methodName = "fsOnCreate";
        Object[] args = new Object[]{};
        MkUtil.reflectInvoke(clsPath, methodName, args);
    }

    /**
     * 调用FusionSDK 内部 FusionSDKApplication.fsAttachBaseContext()接口
     */
    public void reflectInvokeFsAttachBaseContext(Application application, Context base) {
        // Each null guard logs and returns without invoking anything or saving the application.
        if(application == null){
            MkLog.e("reflectInvokeFsAttachBaseContext, application is null");
            return;
        }

        if(base == null){
            MkLog.e("reflectInvokeFsAttachBaseContext, base is null");
            return;
        }

        // The application is saved in UsLocalSaveHelper before FusionSDKApplication's attach
        // method is called.
        UsLocalSaveHelper.getInstance().setFsApplication(application);

        String clsPath = "com.welbelix.fusionsdk.FusionSDKApplication";
        String methodName = "fsAttachBaseContext";
        Object[] args = new Object[]{base};
        MkUtil.reflectInvoke(clsPath, methodName, args);
    }

    /**
     * 调用FusionSDK 内部 FusionSDKApplication.fsOnConfigurationChanged()接口
     */
    public void reflectInvokeFsOnConfigurationChanged(Configuration newconfig) {
        // A null configuration is logged and not forwarded.
        if(newconfig == null){
            MkLog.e("reflectInvokeFsOnConfigurationChanged, newConfig is null");
            return;
        }

        String clsPath = "com.welbelix.fusionsdk.FusionSDKApplication";
        String methodName = "fsOnConfigurationChanged";
        Object[] args = new Object[]{newconfig};
        MkUtil.reflectInvoke(clsPath, methodName, args);
    }

    /**
     * 调用FusionSDK 内部 FusionSDKApplication.fsOnTerminate()接口
     */
    public void reflectInvokeFsOnTerminate() {
        String clsPath = "com.welbelix.fusionsdk.FusionSDKApplication";
        String methodName = "fsOnTerminate";
        Object[] args = new Object[]{};
        MkUtil.reflectInvoke(clsPath, methodName, args);
    }
}
