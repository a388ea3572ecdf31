/*
 * Tests the singleton permission handler on the demo's main activity, with the stub server up so
 * the demo can launch. setUp points the handler's start and result life callbacks at the events
 * list. Each request's own callback appends "granted", "refused" or "all" to that same list, so
 * take() returns the exact order in which the handler fired them. Runtime requests are answered
 * through DemoFlow, which grants or denies in the shadow application and dispatches the result as
 * the system would. Overlay requests are answered by returning from the settings screen.
 */
package com.welbelix.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;

import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.sdkdemo.DemoFlow;
import com.welbelix.sdkdemo.SDKDemoMainActivity;
import com.welbelix.stubserver.FusionStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The permission library on the demo's main screen, which forwards the answers to the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MkPermissionHandlerTest {
    /**
     * Prefix that names() strips, so events read as bare names such as "CAMERA".
     */
    private static final String P = "android.permission.";
    /**
     * A singleton, so it outlives each test instance; setUp re-registers its life callbacks so
     * they write to this instance's fresh events list.
     */
    private final MkPermissionHandler handler = MkPermissionHandler.getInstance();
    private final List<String> events = new ArrayList<>();
    private FusionStubServer server;
    private SDKDemoMainActivity main;

    @Before
    public void setUp() {
        // Started before launching, because the launch reaches the policy dialog only after a
        // request to this server.
        server = DemoFlow.startServer(null);
        main = DemoFlow.launchToMain();
        // Drops the intents queued during launch, so later getNextStartedActivity checks see only
        // what the handler starts.
        shadowOf(main).clearNextStartedActivities();
        // The start callback receives a String[], which names() prints through Arrays.toString.
        handler.setPermissionLifeStartCallback(p -> events.add("start " + names(p)));
        // Records the request code, the asked names and the int results, so the exact answer
        // reaching the handler is visible.
        handler.setPermissionLifeResultCallback((code, p, r) -> events.add("result " + code + " " + names(p) + Arrays.toString(r)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestsAnsweredWithMixRefusalAndGrant() {
        // Neither permission is held yet, so both are asked in one request.
        handler.requestSelfPermission(main, new String[]{P + "CAMERA", P + "READ_EXTERNAL_STORAGE"}, null, callback());
        // CAMERA is granted and storage denied, so the results are [0, -1]: 0 is
        // PERMISSION_GRANTED and -1 is PERMISSION_DENIED. The result event comes before the
        // per-request callbacks.
        answer("CAMERA");
        assertEquals(List.of("start [CAMERA, READ_EXTERNAL_STORAGE]", "result 2102 [CAMERA, READ_EXTERNAL_STORAGE][0, -1]",
                "granted [CAMERA]", "refused [READ_EXTERNAL_STORAGE]"), take());
        // The handler's check reads the grants that answer() made in the shadow application.
        assertTrue(handler.checkSelfPermission(main, P + "CAMERA"));
        assertFalse(handler.checkSelfPermission(main, P + "READ_EXTERNAL_STORAGE"));

        // Two tries: the refused one is asked again; the refuse callback hears what stays refused.
        handler.requestSelfPermission(main, new String[]{P + "READ_PHONE_STATE"}, null, false, 2, callback(),
                l -> events.add("still " + names(l)));
        // The first denial starts a second request, because two tries were allowed. Only after
        // this second denial do refused and the refuse callback fire.
        answer();
        answer();
        assertEquals(List.of("start [READ_PHONE_STATE]", "result 2102 [READ_PHONE_STATE][-1]", "start [READ_PHONE_STATE]",
                "result 2102 [READ_PHONE_STATE][-1]", "refused [READ_PHONE_STATE]", "still [READ_PHONE_STATE]"), take());

        // The manifest's dangerous permissions (not INTERNET), less the camera already held. Robolectric
        // knows no platform permission, so they are described here as a device does.
        for (String name : new String[]{"INTERNET", "CAMERA", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE"}) {
            // Each entry is registered with the shadow package manager, so the handler can read
            // its protection level.
            PermissionInfo info = new PermissionInfo();
            info.name = P + name;
            // INTERNET is marked normal, so the handler leaves it out of the request.
            info.protectionLevel = name.equals("INTERNET") ? PermissionInfo.PROTECTION_NORMAL : PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(main.getPackageManager()).addPermissionInfo(info);
        }
        // CAMERA is already granted, so only three permissions are asked. onGranted still lists
        // CAMERA, and then "all" follows. This kind of request reports 2101, while
        // requestSelfPermission reports 2102.
        handler.createPermissionHandler(main, null, callback());
        answer("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE");
        assertEquals(List.of("start [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE]",
                "result 2101 [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE][0, 0, 0]",
                "granted [CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE]", "all"), take());
    }

    @Test
    public void undeclaredPermissionIsNotAsked() {
        // SYSTEM_ALERT_WINDOW is not declared here, so no settings screen is started.
        handler.requestOverlaysPermission4OverOs6(main, callback());
        assertNull(shadowOf(main).getNextStartedActivity());
        // RECORD_AUDIO is not in the manifest, so the request that reaches the activity holds
        // CAMERA alone.
        handler.requestSelfPermission(main, new String[]{P + "RECORD_AUDIO", P + "CAMERA"}, null, callback());
        assertEquals(List.of("start [CAMERA]"), take());
        assertEquals(List.of(P + "CAMERA"), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void overlayRequestAnsweredFromActivityResult() {
        // The package info is edited in place, so the handler sees SYSTEM_ALERT_WINDOW as
        // declared.
        PackageInfo info = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        List<String> declared = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        declared.add(P + "SYSTEM_ALERT_WINDOW");
        info.requestedPermissions = declared.toArray(new String[0]);

        // Overlays are not allowed by default, so returning gives only refused, with no "all".
        handler.requestOverlaysPermission4OverOs6(main, callback());
        returnFromSettings();
        assertEquals(List.of("refused [SYSTEM_ALERT_WINDOW]"), take());

        handler.requestOverlaysPermission4OverOs6(main, callback());
        // Set before the return, so the handler finds overlays allowed when the result arrives.
        ShadowSettings.setCanDrawOverlays(true);
        returnFromSettings();
        assertEquals(List.of("granted [SYSTEM_ALERT_WINDOW]", "all"), take());
        assertTrue(handler.checkSelfPermission(main, P + "SYSTEM_ALERT_WINDOW"));

        // Already allowed: nothing is started, and the callbacks fire at once as "all" then
        // "granted", the reverse of the order after a settings round trip.
        handler.requestOverlaysPermission4OverOs6(main, callback());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(List.of("all", "granted [SYSTEM_ALERT_WINDOW]"), take());
    }

    /** The user leaves the overlay settings screen opened for a result; the host gets it back. */
    private void returnFromSettings() {
        // The result code sent back is always RESULT_CANCELED, so the outcome follows
        // ShadowSettings.setCanDrawOverlays and not this code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
        // Cleared so a later null check of getNextStartedActivity reflects only new starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Runs the callbacks that the result handling posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the last runtime request through the host: the named ones granted, the rest denied. */
    private void answer(String... grant) {
        // Names are given without the prefix; an empty call denies everything asked.
        List<String> granted = new ArrayList<>();
        for (String name : grant) {
            granted.add(P + name);
        }
        DemoFlow.answerPermissions(main, granted);
    }

    private IMkPermissionCallback callback() {
        return new IMkPermissionCallback() {
            @Override public void onGranted(List<String> list) { events.add("granted " + names(list)); }
            @Override public void onRefused(List<String> list) { events.add("refused " + names(list)); }
            @Override public void onAllGranted() { events.add("all"); }
        };
    }

    /**
     * Copies before clearing, so each assertion sees only the events since the last take.
     */
    private List<String> take() {
        List<String> out = new ArrayList<>(events);
        events.clear();
        return out;
    }

    private static String names(Object permissions) {
        // Arrays print through Arrays.toString and lists through String.valueOf, both as "[a, b]".
        // For example, ["android.permission.CAMERA"] becomes "[CAMERA]".
        return (permissions instanceof String[] ? Arrays.toString((String[]) permissions) : String.valueOf(permissions)).replace(P, "");
    }
}
