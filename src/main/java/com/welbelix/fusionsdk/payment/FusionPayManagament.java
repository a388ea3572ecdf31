/*
 * Runs a payment either through the adapter's own flow or through the fusion flow. The fusion flow
 * first creates an order on the fusion server, then stores it and hands it to the channel
 * adapter's pay. A failed order creation shows a tip and reports to the game's listener, and the
 * channel is never called.
 */
package com.welbelix.fusionsdk.payment;

import android.app.Activity;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.baseadapter.IAdapter;
import com.welbelix.fusionsdk.define.FusionErrType;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.listener.FusionSDKListener;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 聚合支付流程：先向聚合服务端下单，再调起渠道支付。
 */
public class FusionPayManagament {

    /**
     * When the adapter takes over payment (isInvadeFsPay), the params and role are stored as the
     * client pay params and the adapter's customFsPayLogic runs; otherwise the fusion order flow.
     */
    public static void fusionSDKPay(Activity activity, String sdkName, FsPayParams fsPayParams, GameRoleInfo gameRoleInfo) {
        MkLog.i("fusionSDKPay sdkName=" + sdkName);
        if (UsLocalSaveHelper.getInstance().isInvadeFsPay()) {
            // Stored before customFsPayLogic runs, so the adapter can read the payment and role
            // back from UsLocalSaveHelper.
            UsLocalSaveHelper.getInstance().setCsFsPayParams(fsPayParams);
            UsLocalSaveHelper.getInstance().setCsGameRoleInfo(gameRoleInfo);
            FusionSDK.getInstance()._adapter.customFsPayLogic(activity);
        } else {
            fsPayLogic(activity, fsPayParams, gameRoleInfo);
        }
    }

    /**
     * Creates the order on the fusion server; on code 0 the order is stored and the channel pay
     * is called with the answer's data as pay args, else the failure goes to the listener as a
     * fusion server error (type 3).
     */
    public static void fsPayLogic(final Activity activity, final FsPayParams fsPayParams, final GameRoleInfo gameRoleInfo) {
        // The callback runs on the main thread, so it can show tips and start the channel pay
        // directly.
        FusionSDKApiManager.getInstance().callFusionSDKPay(activity, fsPayParams, gameRoleInfo, new IFusionRequestCallback() {
            @Override
            public void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> map) {
                if (code == 0) {
                    // String.valueOf accepts a numeric or string orderId; if the key is missing,
                    // the id becomes the text "null".
                    String orderId = String.valueOf(map.get("orderId"));
                    String notifyUrl = (String) map.get("notifyUrl");
                    // The amount is sent in fen and kept in the order in yuan.
                    FsOrderInfo orderInfo = new FsOrderInfo(fsPayParams.getPayMoneyLong() / 100.0,
                            fsPayParams.getGoodsName(), fsPayParams.getGoodsDesc(), fsPayParams.getGoodsId(),
                            1, orderId, notifyUrl, fsPayParams.getCpExt(), 0,
                            fsPayParams.getExchangeGoldRate(), "", 0);
                    // Saved before the channel pay starts, so the current order can be read back
                    // from UsLocalSaveHelper while it is in progress.
                    UsLocalSaveHelper.getInstance().setUsOrderInfo(orderInfo);
                    MkLog.i("fsPayLogic order: " + orderInfo);
                    IAdapter adapter = FusionSDK.getInstance()._adapter;
                    // The answer's data object is the adapter's extra pay arguments.
                    adapter.pay(activity, orderInfo, gameRoleInfo, (JSONObject) map.get("data"));
                } else {
                    MkLog.e("fsPayLogic 下单失败 code=" + code + ", msg=" + msg);
                    // The server message is shown to the player before the listener hears of the
                    // failure.
                    MkUtil.showTip(activity, msg);
                    FusionSDKListener listener = UsLocalSaveHelper.getInstance().getUsListener();
                    // With no listener set, the failure is only logged and shown as a tip.
                    if (listener != null) {
                        listener.onPayFailed(FusionErrType.FUSION_SERVER_ERR, code, msg);
                    }
                }
            }
        });
    }
}
