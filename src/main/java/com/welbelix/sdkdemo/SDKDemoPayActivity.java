/*
 * Landscape screen for test payments. Pressing the button reads the amount and product name fields
 * and builds an FsPayParams order. The order goes to FusionSDK.pay with this activity.
 */
package com.welbelix.sdkdemo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdkdemo.R;

/**
 * Pay test screen: an amount in fen and a product name, paid through FusionSDK.pay.
 */
public class SDKDemoPayActivity extends Activity {

    private EditText moneyEditText;
    private EditText goodsNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for landscape only when it is not already requested, so an activity that is already
        // landscape skips the call.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_sdkdemo_pay_layout);
        setTitle(getString(R.string.app_name) + "：充值测试");

        moneyEditText = findViewById(R.id.pay_money_et);
        goodsNameEditText = findViewById(R.id.pay_goodsname_et);
        Button payButton = findViewById(R.id.pay_btn);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPay();
            }
        });
    }

    /**
     * The amount field takes digits only; an empty one pays 0 fen, which the SDK refuses.
     */
    private void doPay() {
        String goodsName = goodsNameEditText.getText().toString();
        String money = moneyEditText.getText().toString();
        FsPayParams fsPayParams = new FsPayParams();
        // The millisecond timestamp gives each click its own order id, "cp" followed by the
        // current time.
        fsPayParams.setCpOrderId("cp" + System.currentTimeMillis());
        fsPayParams.setGoodsId("goods_001");
        fsPayParams.setGoodsName(goodsName);
        fsPayParams.setGoodsDesc(goodsName);
        // The amount is in fen: typing "600" sends 600, which the tracking test sees as amount 6.0
        // CNY.
        fsPayParams.setPayMoneyLong(money.isEmpty() ? 0 : Long.parseLong(money));
        fsPayParams.setExchangeGoldRate(10);
        FusionSDK.getInstance().pay(this, fsPayParams);
    }
}
