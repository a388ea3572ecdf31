/*
 * Robolectric tests of the tracking SDK, run through the demo app. Each test starts a local
 * FusionStubServer and drives screens with DemoFlow. It then checks the tracking events the server
 * received or the SQLite event queue. tearDown undoes every piece of shared state so the next test
 * begins clean.
 */
package com.pelrivio.tracking.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.widget.EditText;

import com.obmebex.sdkall.QYManager;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.sdkdemo.DemoFlow;
import com.welbelix.sdkdemo.SDKDemoMainActivity;
import com.welbelix.sdkdemo.SDKDemoPayActivity;
import com.welbelix.sdkdemo.SDKDemoSubmitGameInfoActivity;
import com.welbelix.stubserver.FusionStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The tracking SDK's events reach the stand-in server, wait in the queue, wait for init. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TrackingSDKTest {

    private FusionStubServer server;

    @Before
    public void setUp() {
        server = DemoFlow.startServer(null);
    }

    /** Each test starts the SDK afresh: its singleton and the lifecycle observer are static. */
    @After
    public void tearDown() {
        server.stop();
        // Resets the pay result that the first test sets to true, so it does not carry into other
        // tests.
        QYManager.setPayResultForTest(false);
        // The repository can still be null when initialization never finished.
        if (TrackingSDK.instance != null && TrackingSDK.instance.repository != null) {
            TrackingSDK.instance.repository.close();
        }
        TrackingSDK.instance = null;
        LifecycleObserver.unregister(DemoFlow.app());
    }

    @Test
    public void demoInitLoginAndPaySendTheirEvents() throws Exception {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        DemoFlow.initDemo(main);
        DemoFlow.loginDemo(main);
        DemoFlow.click(main, "submit_game_info_btn"); // also submits a role, which paying needs
        DemoFlow.openStarted(main, SDKDemoSubmitGameInfoActivity.class);
        // Paying starts only after the server has recorded the role report.
        DemoFlow.idleUntilRequest(server, "reportRole 0");
        // Sets QYManager's test pay result to true before the pay click.
        QYManager.setPayResultForTest(true);
        DemoFlow.click(main, "paytest_btn");
        SDKDemoPayActivity pay = DemoFlow.openStarted(main, SDKDemoPayActivity.class);
        setText(pay, "pay_money_et", "600");
        setText(pay, "pay_goodsname_et", "钻石");
        DemoFlow.click(pay, "pay_btn");
        DemoFlow.idleUntilToast("调用充值成功");
        // Payment is the last event, so its 200 reply means all five events have arrived.
        DemoFlow.idleUntilRequest(server, "/tracking/up payment 200");

        List<JSONObject> events = events();
        assertEquals("[install, startup, register, login, payment]", whats(events).toString());
        String account = String.valueOf(UsLocalSaveHelper.getInstance().getAccountID());
        for (JSONObject e : events) {
            assertEquals("demoapp", e.getString("appid"));
            assertTrue(e.getLong("xwhen") > 0);
            JSONObject ctx = e.getJSONObject("xcontext");
            assertFalse(ctx.getString("install_id").isEmpty());
            assertTrue(ctx.has("android_id") && ctx.has("oaid"));
            assertFalse(ctx.getString("udid").isEmpty());
            assertEquals("3001", ctx.getString("channel"));
        }
        // Indices 2 to 4 are register, login and payment, the events that carry the account id as
        // xwho; install and startup are not checked for it.
        for (JSONObject e : events.subList(2, 5)) {
            assertEquals(account, e.getString("xwho"));
        }
        JSONObject payment = events.get(4).getJSONObject("xcontext");
        // The 600 fen typed on the pay screen arrives as amount 6.0.
        assertEquals(6.0, payment.getDouble("amount"), 0);
        assertEquals("CNY", payment.getString("currency"));
        assertTrue(payment.getString("order_id").startsWith("FS"));
        assertTrue(payment.getBoolean("paid"));
    }

    @Test
    public void serverDownKeepsEventsQueuedUntilTheAppGoesToBackground() throws Exception {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        DemoFlow.initDemo(main);
        DemoFlow.idleUntilRequest(server, "/tracking/up startup 200");
        // Marks the app as in the background, so opening a screen later counts as a return to the
        // foreground and records a new startup event.
        DemoFlow.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        server.stop();

        // Back to the foreground with the server down: the startup event cannot be sent.
        DemoFlow.click(main, "paytest_btn");
        DemoFlow.openStarted(main, SDKDemoPayActivity.class);
        // Lets the SDK finish its failed send before the queue is read, so the assertion does not
        // race it.
        drainSdkExecutor();
        assertEquals("[startup]", queued().toString());

        server = DemoFlow.startServer(null);
        // Going to the background again makes the SDK send its queue, now that the server is back.
        DemoFlow.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        DemoFlow.idleUntilRequest(server, "/tracking/up startup 200");
        drainSdkExecutor();
        // The queue is empty once the send has succeeded.
        assertEquals("[]", queued().toString());
    }

    @Test
    public void eventsTrackedWhileInitializingAreSentAfterItInOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrackingSDK.preInitialize(activity, "http://127.0.0.1:" + FusionStubServer.DEFAULT_PORT + "/tracking",
                "demoapp", null);
        // Channel "3001" is the value every event's xcontext must carry, as the first test checks.
        TrackingSDK.initialize(activity, "3001");
        // These are tracked before initialization completes, so they must wait and go out after
        // install and startup.
        TrackingSDK.trackRegister("42");
        TrackingSDK.trackLogin("42");
        // The OAID answer has not reached the main thread yet, so initialization is still running.
        assertNull(TrackingSDK.getInstance().repository);

        // Login is the last event, so once it arrives the event list is complete.
        DemoFlow.idleUntil("login event", () -> DemoFlow.requestCount(server, "/tracking/up login") > 0);
        List<JSONObject> events = events();
        assertEquals("[install, startup, register, login]", whats(events).toString());
        assertEquals("42", events.get(3).getString("xwho"));
    }

    private List<JSONObject> events() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String json : server.trackingEvents()) {
            out.add(new JSONObject(json));
        }
        return out;
    }

    private static List<String> whats(List<JSONObject> events) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject e : events) {
            out.add(e.getString("xwhat"));
        }
        return out;
    }

    /** The xwhat of each event in the SQLite queue. */
    private static List<String> queued() throws Exception {
        List<String> out = new ArrayList<>();
        // Opens a separate helper on the same database and closes it after reading.
        EventDatabaseHelper db = new EventDatabaseHelper(DemoFlow.app(), 1000);
        for (EventRecord r : db.getAllEvents()) {
            out.add(new JSONObject(r.event).getString("xwhat"));
        }
        db.close();
        return out;
    }

    /** Waits until every task handed to the single SDK executor so far has run. */
    private static void drainSdkExecutor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The executor is single-threaded, so this task runs only after every task queued before
        // it; tasks queued later are not waited for.
        TrackingSDK.executeOnSdkExecutor(done::countDown);
        // A 15-second limit fails the test instead of letting it hang.
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    private static void setText(Activity activity, String idName, String text) {
        // Looks the view id up by name at run time, such as "pay_money_et" in the activity's
        // package.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
