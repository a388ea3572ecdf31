package com.welbelix.sdkdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.welbelix.stubserver.FusionStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Issue 3: the init button, end to end, and its update and network-failure branches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class InitTest {

    private FusionStubServer server;

    @Before
    public void setUp() {
        server = DemoFlow.startServer(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks init and waits for the permission step to ask for the config's optional permission. */
    private SDKDemoMainActivity clickInit() {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        DemoFlow.click(main, "init_btn");
        DemoFlow.idleUntil("permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        assertArrayEquals(new String[]{"android.permission.READ_PHONE_STATE"},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        return main;
    }

    @Test
    public void initButtonRunsTheWholeInitUpToTheSuccessToast() {
        SDKDemoMainActivity main = clickInit();
        DemoFlow.answerPermissions(main, true);
        DemoFlow.idleUntilToast("调用init函数成功");
        assertTrue(DemoFlow.lastToast(), DemoFlow.lastToast().contains("\"channelName\":\"qianyou\""));
        assertTrue(DemoFlow.lastToast(), DemoFlow.lastToast().contains("\"creative\":\"demo_creative_2001\""));
        assertEquals(1, DemoFlow.requestCount(server, "/fusion init 0"));
        DemoFlow.idleUntilRequest(server, "/report reportAction 0 fsFirstOpenApp");
        DemoFlow.idleUntilRequest(server, "/report reportAction 0 openApp");
    }

    @Test
    public void refusingTheOptionalPhonePermissionStillInits() {
        SDKDemoMainActivity main = clickInit();
        DemoFlow.answerPermissions(main, false);
        DemoFlow.idleUntilToast("调用init函数成功");
        assertTrue(!main.isFinishing());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogInsteadOfSuccess() {
        server.stop();
        server = DemoFlow.startServer("2.0.0");
        SDKDemoMainActivity main = clickInit();
        DemoFlow.answerPermissions(main, true);
        DemoFlow.idleUntilRequest(server, "/fusion init 0");
        DemoFlow.idleUntil("update dialog", () -> DemoFlow.latestDialog() != null
                && DemoFlow.texts(DemoFlow.latestDialog().getWindow().getDecorView()).contains("最新版本：2.0.0"));
        Dialog update = DemoFlow.latestDialog();
        List<String> texts = DemoFlow.texts(update.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.get(0).endsWith("发现新版本") && texts.contains("文件大小：20.5MB")
                && texts.contains("立即下载"));
        assertTrue(update.isShowing() && !shadowOf(update).isCancelable());
        String toast = DemoFlow.lastToast();
        assertTrue(toast, toast == null || !toast.contains("调用init函数成功"));
    }

    @Test
    public void serverDownShowsRetryDialogAndRetrySucceedsOnceItIsUp() {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        server.stop();
        DemoFlow.click(main, "init_btn");
        DemoFlow.idleUntil("permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        DemoFlow.answerPermissions(main, true);
        DemoFlow.idleUntil("network error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接失败", shadowOf(dialog).getTitle().toString());
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, DemoFlow.requestCount(server, "/fusion init"));

        server = DemoFlow.startServer(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DemoFlow.idleUntilToast("调用init函数成功");
        assertEquals(1, DemoFlow.requestCount(server, "/fusion init 0"));
    }
}
