/*
 * Drives the demo through Robolectric, step by step, for the tests. The SDK does real network work
 * on background threads and posts its results back, so idleUntil polls a condition while draining
 * the main looper against a wall-clock deadline. launchToMain chains the launch activity, the
 * policy dialog and openStarted to reach the main screen. answerPermissions replays the system's
 * answer to the last runtime request, so a request must already have been made. The click helpers
 * idle after each click, so the handlers' posted work has run before the caller checks anything.
 */
package com.welbelix.sdkdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welbelix.stubserver.FusionStubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the demo app as a user would, for the tests and the start. */
public final class DemoFlow {
    /**
     * Static helpers only; never instantiated.
     */
    private DemoFlow() {
    }

    /**
     * Always on the default port. A non-null latestVersion makes init report that version, as
     * InitTest's update case uses; the tests pass null otherwise.
     */
    public static FusionStubServer startServer(String latestVersion) {
        return FusionStubServer.start(FusionStubServer.DEFAULT_PORT, latestVersion);
    }

    /** Runs the main looper (and real background threads) until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // A 15-second wall-clock limit, since background threads run in real time, not on the
        // paused looper clock.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked first, so a condition that already holds costs only the final
        // idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs whatever the background threads have posted so far; the sleep then gives those
            // threads real time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a silent early return.
                throw new AssertionError(e);
            }
        }
        // Runs any callbacks posted at the moment the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntilRequest(FusionStubServer server, String fragment) {
        idleUntil("request " + fragment, () -> requestCount(server, fragment) > 0);
    }

    public static long requestCount(FusionStubServer server, String fragment) {
        // Substring match, so "/fusion init" also counts a recorded "/fusion init 0".
        return server.requests().stream().filter(r -> r.contains(fragment)).count();
    }

    public static String lastToast() {
        // Null while no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    public static void idleUntilToast(String fragment) {
        // Checks for null first, since no toast may exist yet.
        idleUntil("toast " + fragment, () -> lastToast() != null && lastToast().contains(fragment));
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Empty TextViews are skipped. The walk is depth-first, so a parent's text comes before
        // its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void click(Activity activity, String idName) {
        // The id is resolved by its resource name at runtime.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the demo from its launcher through the splash and the policy dialog to the main screen. */
    public static SDKDemoMainActivity launchToMain() {
        // setup() takes the launch activity through create, start and resume.
        SDKDemoLaunchActivity launch = Robolectric.buildActivity(SDKDemoLaunchActivity.class).setup().get();
        agreePolicy();
        // Returns the main activity built from the intent the launch activity started.
        return openStarted(launch, SDKDemoMainActivity.class);
    }

    public static void agreePolicy() {
        idleUntilPolicyDialog();
        clickTag(latestDialog(), "tip_dialog_content_confirm_btn");
    }

    /** Waits past the request's loading dialog for the policy dialog, which has the confirm button. */
    public static void idleUntilPolicyDialog() {
        // A loading dialog can be the latest one first, so the wait also requires the confirm
        // button's tag.
        idleUntil("policy dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().getWindow().getDecorView().findViewWithTag("tip_dialog_content_confirm_btn") != null);
    }

    /** Clicks the view with that tag in a dialog built from the SDK's layouts. */
    public static void clickTag(Dialog dialog, String tag) {
        // Idles so the click's posted work runs before the caller checks.
        dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the next activity the given one started (an Intent for cls), past the permission requests. */
    public static <T extends Activity> T openStarted(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Permission requests appear among started intents with this action, so they are skipped
        // to reach the real next screen.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        // Fails with the intent actually found, or null, to show what started instead.
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + next);
        }
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Answers the activity's last runtime permission request, as the user would: all granted or all denied. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Reads the activity's last runtime request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Denying everything is an empty granted list.
        answerPermissions(activity, grant ? java.util.Arrays.asList(asked) : new ArrayList<>());
    }

    /** Answers the last runtime request: those in granted are granted, the rest denied. */
    public static void answerPermissions(Activity activity, List<String> granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Entries start at 0, which is PERMISSION_GRANTED, so only denials are written.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (granted.contains(request.requestedPermissions[i])) {
                // Changes the shadow application as well, so later permission checks agree with
                // the results sent.
                shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
            } else {
                shadowOf(app()).denyPermissions(request.requestedPermissions[i]);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // As the system does: through dispatchActivityResult, which also lets the activity ask again.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Uses the request's own code, so the activity matches the answer to its request.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
        // Runs whatever the activity posted while handling the answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The init button, the optional phone permission granted, up to the init success toast. */
    public static void initDemo(SDKDemoMainActivity main) {
        // Init asks for the phone permission first, so the request is awaited and granted before
        // the success toast can come.
        click(main, "init_btn");
        idleUntil("permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        answerPermissions(main, true);
        idleUntilToast("调用init函数成功");
    }

    /** The login button, up to the login success toast. */
    public static void loginDemo(SDKDemoMainActivity main) {
        click(main, "login_btn");
        idleUntilToast("调用login函数成功");
    }

    /**
     * The application Robolectric created for the running test.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
