/*
 * Runs the demo's launch activity under Robolectric in a 640x360 landscape configuration, with a
 * fusion server started before each test and stopped after it. One path agrees to the privacy
 * policy and follows the finishing splash to the main screen. The other cancels the policy dialog
 * and checks that the app shuts down without starting anything.
 */
package com.welbelix.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.welbelix.fusionsdk.adapter.SDKqianyouAdapter;
import com.welbelix.fusionsdk.baseadapter.AdapterManager;
import com.welbelix.stubserver.FusionStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

/** The start job: splash, the server's privacy switch, the policy dialog, then the main screen or the exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LaunchTest {
    private FusionStubServer server;

    @Before
    public void startServer() {
        server = DemoFlow.startServer(null);
    }

    @After
    public void stopServer() {
        // Runs after every test, failed ones too, so no test's server stays running into the next.
        server.stop();
    }

    @Test
    public void agreeingLeadsFromSplashToTheMainScreen() {
        SDKDemoLaunchActivity launch = Robolectric.buildActivity(SDKDemoLaunchActivity.class).setup().get();
        // setup() already leaves the qianyou adapter as the active one, before any policy choice.
        assertTrue(AdapterManager.getAdapter() instanceof SDKqianyouAdapter);
        ImageView frame = launch.getWindow().getDecorView().findViewWithTag("image_view_splash");
        assertNotNull(frame.getDrawable());

        DemoFlow.agreePolicy();
        assertEquals(1, DemoFlow.requestCount(server, "/fusion priPopupSwitch 0"));
        assertTrue(launch.isFinishing());
        SDKDemoMainActivity main = DemoFlow.openStarted(launch, SDKDemoMainActivity.class);
        // Compared as a list, so the labels and their order must both match.
        assertEquals(Arrays.asList("初始化", "登录", "注册", "分享", "提交游戏信息", "充值测试", "渠道标识", "退出"),
                DemoFlow.texts(main.findViewById(android.R.id.content)));
    }

    @Test
    public void refusingThePolicyClosesTheApp() {
        SDKDemoLaunchActivity launch = Robolectric.buildActivity(SDKDemoLaunchActivity.class).setup().get();
        DemoFlow.idleUntilPolicyDialog();
        DemoFlow.clickTag(DemoFlow.latestDialog(), "tip_dialog_content_cancel_btn");

        assertTrue(launch.isFinishing());
        // Robolectric's ShadowProcess records the kill for this pid rather than ending the test
        // JVM, which is why it can be checked here.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(shadowOf(launch).getNextStartedActivity());
    }
}
