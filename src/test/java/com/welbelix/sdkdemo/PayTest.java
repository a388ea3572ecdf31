/*
 * Exercises the demo's pay test screen after a setup that launches, initialises, logs in, submits
 * a role and opens that screen. Each test types an amount and goods name and taps pay, then reads
 * the order the SDK saved locally, the toast and the server's request log. Whether the channel
 * answers paid is set through QYManager's static switch, which the teardown resets.
 */
package com.welbelix.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obmebex.sdkall.QYManager;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdkdemo.R;
import com.welbelix.stubserver.FusionStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The pay job: the pay test screen, the fusion order, the channel's billing answer, the tracked payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PayTest {
    private FusionStubServer server;
    private SDKDemoPayActivity pay;

    /** Signed in with a role submitted (both needed to pay), then on the pay test screen. */
    @Before
    public void openPayScreen() {
        server = DemoFlow.startServer(null);
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        DemoFlow.initDemo(main);
        DemoFlow.loginDemo(main);
        DemoFlow.click(main, "submit_game_info_btn");
        // The role report must reach the server before the demo leaves the main screen.
        DemoFlow.idleUntilRequest(server, "reportRole 0");
        DemoFlow.openStarted(main, SDKDemoSubmitGameInfoActivity.class);
        DemoFlow.click(main, "paytest_btn");
        pay = DemoFlow.openStarted(main, SDKDemoPayActivity.class);
    }

    @After
    public void stopServer() {
        // QYManager keeps the paid switch in a static field, so it is set back to unpaid here or
        // the paid test would carry into the next one.
        QYManager.setPayResultForTest(false);
        server.stop();
    }

    private void payOnScreen(String fen, String goods) {
        ((EditText) pay.findViewById(R.id.pay_money_et)).setText(fen);
        ((EditText) pay.findViewById(R.id.pay_goodsname_et)).setText(goods);
        // fen is typed as given; the saved order divides it by 100, so 1234 becomes payMoney 12.34
        // and 650 is tracked as 6.5.
        DemoFlow.click(pay, "pay_btn");
    }

    @Test
    public void orderIsMadeAndTheChannelAnswersUnpaid() {
        payOnScreen("1234", "月卡");
        DemoFlow.idleUntilToast("调用充值失败");

        assertEquals(1, DemoFlow.requestCount(server, "/fusion createAndroidOrder 0"));
        // By default QYManager.pay answers PAY_UNPAID, which the demo reports as a channel SDK
        // error.
        assertTrue(DemoFlow.lastToast(), DemoFlow.lastToast().contains("type=渠道SDK错误,errCode=" + QYManager.PAY_UNPAID));
        FsOrderInfo order = UsLocalSaveHelper.getInstance().getUsOrderInfo();
        assertTrue(order.getUsBillNo(), order.getUsBillNo().startsWith("FS"));
        assertEquals("http://127.0.0.1:18633/fusion/Notify/pay", order.getUsNotifyUrl());
        assertEquals(12.34, order.getPayMoney(), 0);
        assertEquals("月卡", order.getGoodsName());
        // An unpaid answer tracks no payment.
        assertEquals(0, DemoFlow.requestCount(server, "/tracking/up payment"));
    }

    @Test
    public void paidAnswerReachesTheGameAndTracksTheOrdersMoney() {
        QYManager.setPayResultForTest(true);
        payOnScreen("650", "礼包");
        DemoFlow.idleUntilToast("调用充值成功");
        DemoFlow.idleUntilRequest(server, "/tracking/up payment 200");

        String bill = UsLocalSaveHelper.getInstance().getUsOrderInfo().getUsBillNo();
        // The tracked event must carry the saved bill number as order_id and the order's money,
        // 650 fen as 6.5.
        assertTrue(ShadowLog.getLogsForTag("TrackingSDK").stream().anyMatch(l -> l.msg.contains("\"xwhat\":\"payment\"")
                && l.msg.contains("\"order_id\":\"" + bill + "\"") && l.msg.contains("\"amount\":6.5")));
    }

    @Test
    public void zeroAmountIsStoppedBeforeAnyOrder() {
        payOnScreen("0", "月卡");

        // 0 is rejected on the screen itself, so no request containing createAndroidOrder is sent.
        assertEquals("充值金额不能小于1分", DemoFlow.lastToast());
        assertEquals(0, DemoFlow.requestCount(server, "createAndroidOrder"));
    }

    @Test
    public void serverRefusesATokenItNeverGave() {
        // A fresh server after login does not know the token the SDK still holds, so order
        // creation is answered 10401.
        server.stop();
        server = DemoFlow.startServer(null);
        payOnScreen("100", "月卡");
        DemoFlow.idleUntilToast("调用充值失败");

        assertEquals(1, DemoFlow.requestCount(server, "/fusion createAndroidOrder 10401"));
        assertTrue(DemoFlow.lastToast(), DemoFlow.lastToast().contains("type=聚合服务器错误,errCode=10401"));
    }
}
