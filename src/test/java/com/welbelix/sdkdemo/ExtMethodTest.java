/*
 * Drives two extension features from the main screen against the stub server. One is the agreement
 * dialog, whose WebView switches pages when its titles are clicked. The other is the QR scan
 * login: the explanation dialog, the camera and storage request, the capture screen and its result
 * handed back by hand. A third test shows that cancelling the explanation stops the flow before
 * any request. Views inside the SDK's dialogs are found by tag through DemoFlow.
 */
package com.welbelix.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.welbelix.stubserver.FusionStubServer;
import com.zxing.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Extension methods from the main screen: the policy pages dialog and the QR scan login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ExtMethodTest {
    /**
     * Base of the page URLs the dialog's WebView loads.
     */
    private static final String WEB = "http://127.0.0.1:18633/fusion/Web/";
    private FusionStubServer server;

    @Before
    public void startServer() {
        server = DemoFlow.startServer(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerOpensTheAgreementDialogWhoseTitlesSwitchPages() {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        // In this demo, logout_btn opens the agreement dialog.
        DemoFlow.click(main, "logout_btn");
        Dialog dialog = DemoFlow.latestDialog();
        View root = dialog.getWindow().getDecorView();
        // The SDK dialog's content view, here a WebView.
        WebView web = root.findViewWithTag("tip_dialog_content_tv");
        assertTrue(dialog.isShowing());
        assertTrue(DemoFlow.texts(root).containsAll(Arrays.asList("隐私政策", "用户协议")));
        // The dialog first shows the "reg" page.
        assertEquals(WEB + "reg/3001", shadowOf(web).getLastLoadedUrl());

        // The first title loads the "pri" page, and the second title switches back to "reg".
        DemoFlow.clickTag(dialog, "tip_dialog_title_tv");
        assertEquals(WEB + "pri/3001", shadowOf(web).getLastLoadedUrl());
        DemoFlow.clickTag(dialog, "tip_dialog_title1_tv");
        assertEquals(WEB + "reg/3001", shadowOf(web).getLastLoadedUrl());

        // Cancel only dismisses the dialog.
        DemoFlow.clickTag(dialog, "tip_dialog_content_cancel_btn");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scannedCodeIsSentToQrLoginWithTheToken() {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        DemoFlow.initDemo(main);
        // Init and login come first, so a login token exists for the QR report.
        DemoFlow.loginDemo(main);
        // One click shows the channel toast and also opens the camera explanation dialog.
        DemoFlow.click(main, "getchannel_btn");
        assertEquals("渠道标识是: qianyou", DemoFlow.lastToast());
        Dialog tip = DemoFlow.latestDialog();
        assertTrue(DemoFlow.texts(tip.getWindow().getDecorView()).contains("权限申请说明"));

        // Confirming asks for camera and storage together, in that order.
        DemoFlow.clickTag(tip, "tip_dialog_content_confirm_btn");
        assertFalse(tip.isShowing());
        assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        DemoFlow.answerPermissions(main, true);
        // Skips the permission intent to reach the capture screen.
        CaptureActivity capture = DemoFlow.openStarted(main, CaptureActivity.class);
        // The capture screen's content holds a form: an EditText, then a Button, reached by
        // position.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("qr-uuid-42");
        ((Button) form.getChildAt(1)).performClick();
        // The button sets a result and finishes the capture screen.
        assertTrue(capture.isFinishing());
        // Activities built separately don't pass results to each other, so the capture result is
        // handed to main here.
        shadowOf(main).receiveResult(new Intent(main, CaptureActivity.class),
                shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        DemoFlow.idleUntilToast("扫码登录成功");
        // Exactly one qrLogin report with result 0.
        assertEquals(1, DemoFlow.requestCount(server, "/report qrLogin 0"));
    }

    @Test
    public void refusingTheCameraExplanationOnlyClosesIt() {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        // No init or login is needed to reach the explanation dialog.
        DemoFlow.click(main, "getchannel_btn");
        Dialog tip = DemoFlow.latestDialog();
        DemoFlow.clickTag(tip, "tip_dialog_content_cancel_btn");

        assertFalse(tip.isShowing());
        // Cancel leaves no runtime request and no started screen.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
