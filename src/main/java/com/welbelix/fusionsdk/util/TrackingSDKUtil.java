/*
 * Reports account and payment events to the TrackingSDK library and also, for register, login and
 * payment, to ThirdComponentsUtil. TIInitTrackingIO must run first. The later methods read the
 * account ID from UsLocalSaveHelper when called, so they belong after that ID is stored.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.pelrivio.tracking.sdk.TrackingSDK;

import java.util.HashMap;
import java.util.Map;

public class TrackingSDKUtil {

    /**
     * Init TrackingSDK 统计数据
     */
    public static void TIInitTrackingIO(Activity activity,String host_url,String app_id) {
        // A null or empty host URL or app ID skips initialisation silently, with no log.
        if (!TextUtils.isEmpty(host_url) && !TextUtils.isEmpty(app_id)) {
            try {
                TrackingSDK.setLoggingEnabled(true);
                Map<String, Object> extraParams = new HashMap<String, Object>();
                // The device ID is sent twice: once as returned by MkMD5.stringToMD5 and once raw.
                // preInitialize gets both before initialize receives the sub-game ID as a String.
                extraParams.put("udid", MkMD5.stringToMD5(UsStatUtil.getDeviceID(activity)));
                extraParams.put("raw_udid", UsStatUtil.getDeviceID(activity));
                TrackingSDK.preInitialize(activity, host_url, app_id, extraParams);
                TrackingSDK.initialize(activity, "" + FusionConfigParamsHelper.getInstance().getSubGameID());
            } catch (Throwable Ex) {
                Log.d("TrackingSdk","是否上报媒体：onError"+Ex.getMessage());
                MkLog.e(Ex.getMessage(),Ex);
            }
        }
    }

    public static void trackingSDKRegister(Activity activity) {
        //tracking_io 注册用户
        TrackingSDK.trackRegister("" + UsLocalSaveHelper.getInstance().getAccountID());
        //第三方组件注册事件
        ThirdComponentsUtil.getInstance().onUsersRegister(activity);
    }

    public static void trackingSDKLogin(Activity activity) {
        //第三方组件登陆事件
        ThirdComponentsUtil.getInstance().onUsersLogin(activity);

        //tracking_io 登陆用户
        TrackingSDK.trackLogin("" + UsLocalSaveHelper.getInstance().getAccountID());

    }

    /**
     *
     * @param fsOrderInfo 支付的对象的信息
     * @param order_id 订单id
     * @param pay_type 支付类型
     * @param price 支付金额 单位为元
     */
    public static void trackingSDKPayment(Activity activity, FsOrderInfo fsOrderInfo,String order_id,String pay_type, Double price) {
        // A null order skips both channels. Otherwise price is written into the order before
        // ThirdComponentsUtil sees it. TrackingSDK gets the same amount in yuan, with the currency
        // fixed to CNY.
        if (fsOrderInfo != null){
            fsOrderInfo.setPayMoney(price);
            //第三方组件付费
            ThirdComponentsUtil.getInstance().onPaySuccess(activity,fsOrderInfo);
            //tracking_io
            TrackingSDK.trackPayment("" + UsLocalSaveHelper.getInstance().getAccountID(),order_id,pay_type, "CNY", price, true);
        }
    }

}
