/*
 * Tests the init button end to end against the stub server: the optional phone permission, the
 * init request, the reports that follow, and the success toast. Other tests restart the server
 * with a newer version for the update dialog, stop it to reach the retry dialog, and shadow the
 * OAID lookup so it throws, checking that init is sent only once. The last test calls the
 * permission helper directly, with a channel adapter that leaves permissions to the SDK. Each test
 * gets its own server, stopped in tearDown.
 */
package com.welbelix.sdkdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.Stack;
import com.github.gzuliyujiang.oaid.IGetter;
import com.welbelix.fusionsdk.adapter.SDKqianyouAdapter;
import com.welbelix.fusionsdk.helper.MkPermissionHelper;
import com.welbelix.fusionsdk.inf.IPermssionRequestCallback;
import com.welbelix.stubserver.FusionStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The init button, end to end, and its update and network-failure branches. */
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
        // Launching needs the server, so it runs before any test stops it.
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        DemoFlow.click(main, "init_btn");
        DemoFlow.idleUntil("permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        // The config asks for READ_PHONE_STATE and nothing else.
        assertArrayEquals(new String[]{"android.permission.READ_PHONE_STATE"},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        return main;
    }

    @Test
    public void initButtonRunsTheWholeInitUpToTheSuccessToast() {
        SDKDemoMainActivity main = clickInit();
        DemoFlow.answerPermissions(main, true);
        DemoFlow.idleUntilToast("调用init函数成功");
        // The success toast carries the init result, including the channel name and creative
        // fields.
        assertTrue(DemoFlow.lastToast(), DemoFlow.lastToast().contains("\"channelName\":\"qianyou\""));
        assertTrue(DemoFlow.lastToast(), DemoFlow.lastToast().contains("\"creative\":\"demo_creative_2001\""));
        // An exact count of 1, so init must not be sent twice.
        assertEquals(1, DemoFlow.requestCount(server, "/fusion init 0"));
        // The open-app reports follow init, so they are awaited instead of asserted at once.
        DemoFlow.idleUntilRequest(server, "/report reportAction 0 fsFirstOpenApp");
        DemoFlow.idleUntilRequest(server, "/report reportAction 0 openApp");
    }

    @Test
    public void refusingTheOptionalPhonePermissionStillInits() {
        SDKDemoMainActivity main = clickInit();
        // Denying the optional permission doesn't block init.
        DemoFlow.answerPermissions(main, false);
        DemoFlow.idleUntilToast("调用init函数成功");
        assertTrue(!main.isFinishing());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogInsteadOfSuccess() {
        // Stopped first, so the new server can take the same port.
        server.stop();
        server = DemoFlow.startServer("2.0.0");
        SDKDemoMainActivity main = clickInit();
        DemoFlow.answerPermissions(main, true);
        DemoFlow.idleUntilRequest(server, "/fusion init 0");
        // Waits for the update dialog's own version text, since other dialogs come and go before
        // it.
        DemoFlow.idleUntil("update dialog", () -> DemoFlow.latestDialog() != null
                && DemoFlow.texts(DemoFlow.latestDialog().getWindow().getDecorView()).contains("最新版本：2.0.0"));
        Dialog update = DemoFlow.latestDialog();
        List<String> texts = DemoFlow.texts(update.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.get(0).endsWith("发现新版本") && texts.contains("文件大小：20.5MB")
                && texts.contains("立即下载"));
        // The update dialog can't be cancelled.
        assertTrue(update.isShowing() && !shadowOf(update).isCancelable());
        String toast = DemoFlow.lastToast();
        // No toast at all also passes; only the success toast is ruled out.
        assertTrue(toast, toast == null || !toast.contains("调用init函数成功"));
    }

    @Test
    public void serverDownShowsRetryDialogAndRetrySucceedsOnceItIsUp() {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        // Stopped after launch, so only init meets the dead server.
        server.stop();
        DemoFlow.click(main, "init_btn");
        DemoFlow.idleUntil("permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        DemoFlow.answerPermissions(main, true);
        DemoFlow.idleUntil("network error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接失败", shadowOf(dialog).getTitle().toString());
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // The stopped server recorded no init request.
        assertEquals(0, DemoFlow.requestCount(server, "/fusion init"));

        // Restarted before the retry click, so the retry reaches a live server.
        server = DemoFlow.startServer(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DemoFlow.idleUntilToast("调用init函数成功");
        // The new server sees exactly one successful init.
        assertEquals(1, DemoFlow.requestCount(server, "/fusion init 0"));
    }

    /** A device whose OAID lookup itself throws, instead of reporting an error. */
    @Implements(Stack.class)
    public static class ShadowThrowingOaidStack {
        @Implementation
        protected static void getOAID(Context context, IGetter getter) {
            throw new IllegalStateException("identity service died");
        }
    }

    @Test
    @Config(shadows = ShadowThrowingOaidStack.class, instrumentedPackages = "com.Stack")
    public void oaidLookupThatThrowsStillInitsOnlyOnce() throws InterruptedException {
        // Granted in advance, so init asks for nothing and no answer step is needed.
        shadowOf(DemoFlow.app()).grantPermissions("android.permission.READ_PHONE_STATE");
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        DemoFlow.click(main, "init_btn");
        DemoFlow.idleUntilToast("调用init函数成功");
        DemoFlow.idleUntilRequest(server, "/report reportAction 0 fsSdkInit");
        // One second of real time lets any repeated init on a background thread be sent before
        // counting.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Matches every init result code, so any second init would fail this.
        assertEquals(1, DemoFlow.requestCount(server, "/fusion init"));
    }

    /** A channel that leaves permissions to the SDK: the explanation dialog, then the storage pair. */
    @Test
    public void refusingTheStoragePairAfterTheExplanationGoesOnToTheCustomList() {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        List<String> outcome = new ArrayList<>();
        // Overriding isHandlePermission to false makes the helper handle permissions itself.
        MkPermissionHelper.getInstance().handlerFsFacNoPermission(main, new SDKqianyouAdapter() {
            @Override
            public boolean isHandlePermission(Activity context) {
                return false;
            }
        }, new IPermssionRequestCallback() {
            @Override
            public void onGranted() {
                outcome.add("granted");
            }

            @Override
            public void onRefused() {
                outcome.add("refused");
            }
        });
        // Idles to show the explanation dialog before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        DemoFlow.clickTag(DemoFlow.latestDialog(), "tip_dialog_content_confirm_btn");
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Denying the storage pair doesn't end the flow; the helper goes on to ask for the phone
        // permission.
        DemoFlow.answerPermissions(main, false);
        assertArrayEquals(new String[]{"android.permission.READ_PHONE_STATE"},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        DemoFlow.answerPermissions(main, true);
        // Granting the phone permission gives one onGranted, even after the storage pair was
        // denied.
        assertEquals(List.of("granted"), outcome);
    }
}
