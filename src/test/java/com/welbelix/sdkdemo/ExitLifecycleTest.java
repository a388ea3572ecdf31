/*
 * Covers the demo's exit path and the main activity's lifecycle as seen by the channel adapter,
 * which logs each call under the "sdkall" tag. Each test runs against a fresh stub server. The
 * exit test checks the channel's last log entries and Robolectric's record of killed processes.
 * The lifecycle test holds an activity controller, so it can pause, stop and destroy the main
 * screen itself, then counts heartbeat requests on the server to show that destroy stopped them.
 */
package com.welbelix.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.welbelix.fusionsdk.util.DialogUtil;
import com.welbelix.stubserver.FusionStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Exit through the channel SDK, and the main activity's lifecycle reaching the adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ExitLifecycleTest {
    /**
     * Role info as JSON; submitting it with "startGame" is what starts the heartbeat below.
     */
    private static final String ROLE = "{\"roleID\":\"r1\",\"roleName\":\"n1\",\"roleLevel\":\"5\",\"serverID\":\"7\","
            + "\"serverName\":\"s7\"}";
    private FusionStubServer server;

    @Before
    public void startServer() {
        server = DemoFlow.startServer(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the channel SDK stand-in logged, in order. */
    private static List<String> channelLog() {
        // The log keeps every entry from the test, so callers compare only its tail.
        return ShadowLog.getLogsForTag("sdkall").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void exitButtonAndBackKeyEndTheProcessOnceTheChannelConfirms() {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        // Init runs first, so the channel is set up before exit is asked.
        DemoFlow.initDemo(main);

        DemoFlow.click(main, "exit_btn");
        List<String> log = channelLog();
        // Only the last two entries are compared, because launch and init logged earlier.
        assertEquals(List.of("exit", "destroy"), log.subList(log.size() - 2, log.size()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Cleared, so the next check proves the back key killed the process again.
        ShadowProcess.clearKilledProcesses();
        // Only the key-down event is dispatched; that alone must lead to the kill.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void destroyStopsTheHeartbeatAndClosesTheLoadingDialog() {
        SDKDemoLaunchActivity launch = Robolectric.buildActivity(SDKDemoLaunchActivity.class).setup().get();
        DemoFlow.agreePolicy();
        // A controller is kept instead of calling launchToMain, so the test can drive pause, stop
        // and destroy itself.
        ActivityController<SDKDemoMainActivity> controller = Robolectric.buildActivity(SDKDemoMainActivity.class,
                shadowOf(launch).getNextStartedActivity()).setup();
        SDKDemoMainActivity main = controller.get();
        DemoFlow.initDemo(main);
        DemoFlow.loginDemo(main);

        FusionSDKUtils.submitGameRoleInfo(main, "startGame", ROLE);
        // The first beat goes out soon after the role starts the game.
        DemoFlow.idleUntilRequest(server, "/bi/ Beat");
        // Advancing the looper clock 30 seconds makes the next beat due; the wait then needs
        // exactly two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        DemoFlow.idleUntil("second beat", () -> DemoFlow.requestCount(server, "/bi/ Beat") == 2);

        // Shown before destroy, to check that destroy dismisses it.
        DialogUtil.getInstance().showLoadingDialog(main, "");
        Dialog loading = DemoFlow.latestDialog();
        controller.pause().stop().destroy();
        List<String> log = channelLog();
        // Pause and stop reach the channel as its last two entries.
        assertEquals(List.of("onPause", "onStop"), log.subList(log.size() - 2, log.size()));
        assertFalse(loading.isShowing());

        // At the 30-second spacing seen above, 90 seconds would make about three more beats due if
        // the heartbeat were still scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // Requests go out one by one in call order: once this event is in, any beat due would be too.
        long events = DemoFlow.requestCount(server, "reportAction");
        // A marker request; once it arrives, any beat queued before it would have arrived too.
        FusionSDKUtils.sendBiData(main, "afterDestroy", "{}");
        DemoFlow.idleUntil("event after destroy", () -> DemoFlow.requestCount(server, "reportAction") > events);
        // Still two, so no beat was sent after destroy.
        assertEquals(2, DemoFlow.requestCount(server, "/bi/ Beat"));
    }
}
