/*
 * Checks fusion login on a demo that each test brings to the main screen and initialises first.
 * Logins go through the demo's login button or, for the refused case, straight into the adapter's
 * afterLoginSDK with a hand-built channel account. Results are read from Robolectric's recorded
 * toasts, the SDK's local store and the server's request log. The logout test steps the main
 * looper itself so it can see the state between logout and the login the SDK then starts on its
 * own.
 */
package com.welbelix.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmebex.sdkall.utils.DeviceUtils2;
import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.baseadapter.AdapterManager;
import com.welbelix.fusionsdk.entity.ApiLoginAccount;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.stubserver.FusionStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Login through the demo button, a second login, a server refusal, logout to re-login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LoginTest {

    /**
     * Toast the demo shows once logout has succeeded; the loop in the logout test stops on it.
     */
    private static final String LOGOUT_TIP = "调用Logout函数成功，接下来调用login函数";

    private FusionStubServer server;
    private SDKDemoMainActivity main;

    @Before
    public void setUp() {
        server = DemoFlow.startServer(null);
        main = DemoFlow.launchToMain();
        DemoFlow.initDemo(main);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginTwiceKeepsAccountAndRegistersOnce() {
        DemoFlow.loginDemo(main);
        String tip = DemoFlow.lastToast();
        // channelUid must be the device id because QYManager.login signs the device in with that
        // id as the channel userId.
        assertTrue(tip, tip.contains("platformName=qianyou") && tip.contains("accountID=10001")
                && tip.contains("accountName=fs10001") && tip.contains("channelUid=" + DeviceUtils2.getDeviceId(main)));
        assertFalse(UsLocalSaveHelper.getInstance().getFusionToken().isEmpty());
        DemoFlow.idleUntilRequest(server, "reportAction 0 fsLogin");
        DemoFlow.idleUntilRequest(server, "/tracking/up login");
        assertEquals(1, DemoFlow.requestCount(server, "/tracking/up register"));

        // Clearing Robolectric's recorded toasts keeps the first login's toast from being read as
        // the second's.
        ShadowToast.reset();
        DemoFlow.loginDemo(main);
        assertTrue(DemoFlow.lastToast(), DemoFlow.lastToast().contains("accountID=10001"));
        DemoFlow.idleUntil("second tracking login", () -> DemoFlow.requestCount(server, "/tracking/up login") == 2);
        // Register stays at one even though login reached both the fusion server and tracking
        // twice.
        assertEquals(1, DemoFlow.requestCount(server, "/tracking/up register"));
        assertEquals(2, DemoFlow.requestCount(server, "/fusion login 0"));
    }

    @Test
    public void unverifiableChannelAccountIsRefused() {
        // The channel SDK answers an account whose sign does not match, as a forged one would.
        HashMap<String, String> account = new HashMap<>();
        account.put("userId", DeviceUtils2.getDeviceId(main));
        account.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Same keys as the CallbackInfo QYManager.login fills, but "forged" is not a 32-character
        // hex digest as QYManager.sign makes, so a sign check on userId + timestamp cannot pass.
        account.put("sign", "forged");
        AdapterManager.getAdapter().afterLoginSDK(new ApiLoginAccount(account));
        DemoFlow.idleUntilToast("调用login函数失败");
        assertTrue(DemoFlow.lastToast(), DemoFlow.lastToast().endsWith("type=聚合服务器错误,errCode=12002,errMsg=渠道账号校验失败"));
        assertEquals(1, DemoFlow.requestCount(server, "/fusion login 12002"));
    }

    @Test
    public void logoutLogsInAgainThroughSwitchLogin() {
        DemoFlow.loginDemo(main);
        ShadowToast.reset();
        // nanoTime times the logout for the half-second check below; currentTimeMillis only sets
        // the 15 s deadline.
        long start = System.nanoTime();
        FusionSDK.getInstance().logout(main);
        // One main-looper task at a time, so the state is seen right after onLogoutSuccess.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!ShadowToast.showedToast(LOGOUT_TIP)) {
            assertTrue("timed out waiting for the logout tip", System.currentTimeMillis() < end);
            // An idle looper means the next step is not queued yet, so the thread yields and polls
            // until the deadline; otherwise exactly one task runs before the toast is checked
            // again.
            if (looper.isIdle()) {
                Thread.yield();
            } else {
                looper.runOneTask();
            }
        }
        // At least 500 ms (500_000_000 ns) must pass between the logout call and the tip.
        assertTrue(System.nanoTime() - start >= 500_000_000L);
        assertTrue(UsLocalSaveHelper.getInstance().isLogoutState());
        DemoFlow.idleUntilToast("调用login函数成功");
        // The re-login then clears logout state and makes a second fusion login and a second
        // fsLogin report without the test pressing login.
        assertFalse(UsLocalSaveHelper.getInstance().isLogoutState());
        assertTrue(DemoFlow.lastToast(), DemoFlow.lastToast().contains("accountID=10001"));
        assertEquals(2, DemoFlow.requestCount(server, "/fusion login 0"));
        DemoFlow.idleUntil("second fsLogin", () -> DemoFlow.requestCount(server, "reportAction 0 fsLogin") == 2);
    }
}
