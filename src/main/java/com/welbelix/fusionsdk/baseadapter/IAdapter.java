/*
 * Contract between the fusion framework and one channel adapter: the framework drives
 * initialization, login, payment, role reporting and exit through it. The adapter then reports
 * outcomes back through the after... methods, in pairs of success and failure. Because it extends
 * IFusionActivitySDK, an implementation such as SDKqianyouAdapter also receives activity lifecycle
 * calls. Flag methods such as isShowExitDialog, isSupportMethod and isChannelhasPri let each
 * channel choose its own behaviour.
 */
package com.welbelix.fusionsdk.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;

import com.welbelix.fusionsdk.entity.ApiLoginAccount;
import com.welbelix.fusionsdk.entity.ChannelUserInfo;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.inf.IFusionActivitySDK;

import org.json.JSONObject;

public interface IAdapter extends IFusionActivitySDK {
    /**
     * SDKqianyouAdapter answers true and forwards permission results to its channel SDK.
     */
    boolean isHandlePermission(Activity context);
    void initSDK(Activity context);
    String getSdkName();//插件携带的sdk的名称
    String getChannelFeatureFsUrl();//获取渠道定制的fs服务器地址
    void setAppActivity(Activity context);//设置游戏Activity
    void setIsLandScape(boolean boo_landscape);//设置游戏的横竖屏属性
    boolean isAdapterLoginDialog();//是否适配器中自己实现自己的登陆界面，如果是，则SDK统一的登录框不展现，由游戏开发回调方法后调用调用接口

    void showUpdataDialog(Activity context, JSONObject jsondata);//统一更新提示框，各个渠道定制
    boolean isUseAdapterUpdataDialog();//是否使用渠道自己的更新提示框,如果是，则覆盖SDK统一的更新提示框

    /**
     * SDKqianyouAdapter returns true only for openGameCenter4OPPO; callExtMethod receives the same
     * method name.
     */
    boolean isSupportMethod(String methodName);//是否支持某个方法
    void callExtMethod(Activity context, String methodName, Object... params);//调用渠道定制扩展方法,有些渠道需要有些特殊的操作
    void afterCallExtMethod(String methodName,boolean boo,Object... result);//扩展方法执行完回调后执行

    Context attachBaseContext(Context newContext);

    String getPayTokens();
    String getLoginAccount();
    boolean isShowLogoutButton();//是否显示退出按钮
    boolean isShowUserCenter();//是否显示个人中心悬浮窗
    void switchLogin(Activity context,String ext);//回到游戏Activity进行切换账号
    void login(Activity context,String ext);
    void logout(Activity context);
    void showUserCenter(Activity context,boolean isshow);//显示用户中心
    void showFloatView(Activity context,boolean isshow);
    boolean isShowExitDialog();

    //初始化结果回调方法集合
    void afterInitSDK();
    /**
     * SDKqianyouAdapter calls this with the channel's non-zero init code and a fixed message.
     */
    void afterInitSDKFailed(int errorcode,String message);
    //下面的方法在客户端的回调中执行
    void afterLoginSDK(ApiLoginAccount loginResult);//登录成功后执行的方法
    void afterLoginSDKFailed(int loginerrorcode,String message);//登录失败后执行的方法
    void afterLogoutSDK();//登出成功后执行的方法
    void afterLogoutSDKFailed(int errorcode,String errorcmessage);//登出失败后执行的方法
    /**
     * Two success forms exist; SDKqianyouAdapter uses the one without arguments below.
     */
    void afterPaySDK(String orderNo, double payAmount,int paystatus);//支付成功后执行的方法
    void afterPaySDK();
    void afterPaySDKFailed(int paycode,String payresult);//支付失败后执行的方法
    void afterExitSDK();//退出游戏时执行释放sdk资源的方法，执行游戏完成自己的退出操作

    void afterExtendSDK(int resultcode,String resultmessage);
    void onExtend(int flag,Activity context);


    void customFsPayLogic(Activity context);
    void submitGameRoleInfo(Activity context, GameRoleInfo gameRoleInfo);//上传角色信息
    boolean isNeedShowPolicy(Activity context);

    int getGameID();
    /**
     * SDKqianyouAdapter reads its appkey and app_id through this.
     */
    String getSdkParam(String paramname);//获取渠道配置的参数值
    ChannelUserInfo getChannelUserInfo();//获取渠道用户信息对象
    boolean isDebugMode();
    boolean isForeign();
    boolean isLandScape();
    String getExtrasConfig(String key);//获取渠道配置的参数值
    boolean isChannelhasPri();
    SpannableString setPolicyContent();
    void adapterInitSuccessStartFsSplash();
    void adapterInitFailedStartFsSplash(int errorCode,String errorMessage);
    /**
     * SDKqianyouAdapter takes the bill number, goods and amount from order and the role ID and
     * name from gameRoleInfo, and does not read jsPayArgs.
     */
    void pay(Activity context, FsOrderInfo order, GameRoleInfo gameRoleInfo,JSONObject jsPayArgs);//调用支付方法
    /**
     * In SDKqianyouAdapter the process is killed only after the channel reports a successful exit.
     */
    void exit(Activity activity);//退出SDK，并退出游戏
}
