/*
 * Collects attribution events through a lazily made singleton. preInitialize and initialize set
 * its fields, and the single SDK thread reads them later. Events tracked before the OAID callback
 * arrives are held by the coordinator. They are replayed after finishInitialization has built the
 * repository and the device context. Later events go straight to the executor. Each send builds
 * its context from the extra params, the device context, the channel and the event props, in that
 * order, so later keys overwrite earlier ones.
 */
package com.pelrivio.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 买量归因统计入口。
 * <p>
 * preInitialize 保存上报地址、appid 与附加参数；initialize 经 InitializationCoordinator 完成初始化：
 * 注册前后台观察器、异步取 OAID，取到（或超时）后建立事件仓库、读 Android ID 与 install id，
 * 首装时上报 "install"，再按顺序放行初始化期间记录的事件。
 * <p>
 * 每个事件是一个 EventEntity（appid、xwho = 用户 id、xwhen、xwhat、xcontext 含设备标识、渠道与附加参数），
 * 先入 SQLite 队列再由 EventRepository POST 到 baseUrl + "/up"。入库与上传都在唯一的单线程 SDK 执行器上进行。
 */
public class TrackingSDK {
    private static final String TAG = "TrackingSDK";
    /** SQLite 队列最多保留的事件数 */
    private static final int MAX_CACHE_EVENTS = 1000;

    /** Daemon, so a pending upload never keeps the process alive. */
    private static final ExecutorService sdkExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tracking-sdk");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Volatile, so a setLoggingEnabled call from any thread is seen by log on the SDK thread.
     */
    private static volatile boolean loggingEnabled;
    /** Lazily made by getInstance. */
    static TrackingSDK instance;

    /** 上报地址（不含 /up），EventRepository 每次上传时读取 */
    volatile String baseUrl;
    private volatile String appId;
    /**
     * preInitialize replaces the whole map with its own copy, so later edits to the caller's map
     * never reach events. Volatile lets the SDK thread see the new map.
     */
    private volatile Map<String, Object> extraParams = new HashMap<>();
    /**
     * Read by send at send time, so every event carries the channel from the latest initialize.
     */
    private volatile String channel;
    /** 最近一次注册/登录的用户 id，自动事件（install、startup）以它为 xwho */
    private volatile String userId = "";
    /**
     * Stays null until finishInitialization. send treats null as "drop the event", flush as "do
     * nothing", and initialize treats non-null as "already done".
     */
    volatile EventRepository repository;

    /**
     * Supplies the OAID, Android ID, install id and the install-tracked check used by
     * initialization.
     */
    private final TrackingID trackingID = new TrackingID();
    private final InitializationCoordinator coordinator =
            new InitializationCoordinator(new Handler(Looper.getMainLooper()));
    /** Written and read only on the SDK executor. */
    private final Map<String, Object> deviceContext = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls still produce a single instance.
     */
    public static synchronized TrackingSDK getInstance() {
        if (instance == null) {
            instance = new TrackingSDK();
        }
        return instance;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void preInitialize(Context context, String hostUrl, String appId, Map<String, Object> extraParams) {
        TrackingSDK sdk = getInstance();
        sdk.baseUrl = hostUrl;
        sdk.appId = appId;
        // A null map becomes an empty one, so send can always copy it.
        sdk.extraParams = extraParams == null ? new HashMap<>() : new HashMap<>(extraParams);
        log("preInitialize host=" + hostUrl + " appid=" + appId);
    }

    /**
     * A second call after success, or during initialization, does nothing.
     */
    public static void initialize(Context context, String channel) {
        TrackingSDK sdk = getInstance();
        if (sdk.repository != null) {
            log("already initialized");
            return;
        }
        if (!sdk.coordinator.startInitialization(null)) {
            return;
        }
        // The application context must be an Application, or this cast throws.
        Application app = (Application) context.getApplicationContext();
        sdk.channel = channel;
        // Registered while initializing, so a startup reported now waits behind the install event.
        LifecycleObserver.register(app);
        // The callback arrives on the main thread (at most 3 s later); the rest runs on the SDK executor.
        sdk.trackingID.getOAID(app, oaid -> executeOnSdkExecutor(() -> sdk.finishInitialization(app, oaid)));
    }

    /**
     * Runs once, on the SDK executor. The coordinator is still initializing here, so tracks made
     * from other threads are held instead of reaching send early. The repository is built first
     * because the replayed events need it in send.
     */
    private void finishInitialization(Application app, String oaid) {
        repository = new EventRepository(app, MAX_CACHE_EVENTS);
        deviceContext.put("oaid", oaid);
        deviceContext.put("android_id", trackingID.getAndroidId(app));
        deviceContext.put("install_id", trackingID.getInstallId(app));
        // When markInstallTrackedIfNeeded reports true, an install event is put ahead of the held
        // events. Its xwho is the userId known at this moment, which may still be empty.
        if (trackingID.markInstallTrackedIfNeeded(app)) {
            // Taken now, so the install's xwhen is the initialization time, not the replay time.
            long when = System.currentTimeMillis();
            coordinator.enqueuePriorityIfInitializing("install", () -> send("install", userId, when, null));
        }
        log("initialized, install_id=" + deviceContext.get("install_id"));
        // Runs the install first, then the events queued meanwhile, in order, on this thread.
        coordinator.finishSuccess();
    }

    /**
     * Besides recording the event, a non-empty uid becomes the userId used by later install and
     * startup events.
     */
    public static void trackRegister(String uid) {
        getInstance().track("register", uid, null);
    }

    public static void trackLogin(String uid) {
        getInstance().track("login", uid, null);
    }

    /**
     * @param amount 金额（单位由调用方决定，融合 SDK 传元）
     */
    public static void trackPayment(String uid, String orderId, String payType, String currency,
                                    Double amount, boolean paid) {
        // LinkedHashMap keeps the keys in this order in the event context. In send these keys
        // override any extra-param or device-context key with the same name.
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("order_id", orderId);
        props.put("pay_type", payType);
        props.put("currency", currency);
        props.put("amount", amount);
        props.put("paid", paid);
        getInstance().track("payment", uid, props);
    }

    /** 进入前台时由 LifecycleObserver 调用 */
    public void trackAutomaticStartup() {
        // Uses the last registered or logged-in id, or the empty string if none has been seen yet.
        track("startup", userId, null);
    }

    /** 立即重试队列中的事件（忽略退避窗口），应用进入后台时调用 */
    public static void flush() {
        TrackingSDK sdk = getInstance();
        // Queued on the SDK executor, so the retry runs after any sends already waiting. Before
        // initialization the repository is null and nothing happens.
        executeOnSdkExecutor(() -> {
            EventRepository repo = sdk.repository;
            if (repo != null) {
                repo.retryFailedEventsImmediately();
            }
        });
    }

    /**
     * Unchecked failures are logged, so an upload error never reaches the thread's uncaught
     * exception handler (which would end the host app).
     */
    public static void executeOnSdkExecutor(Runnable task) {
        // Catches Throwable, so even Errors from a task are logged and the executor thread keeps
        // serving later tasks.
        sdkExecutor.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                error("task failed: " + t);
            }
        });
    }

    public static void log(String msg) {
        // Only debug output depends on the switch; warn and error always log.
        if (loggingEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * While initializing the event is held by the coordinator; otherwise it goes to the SDK
     * executor. xwhen is the time of this call either way.
     */
    private void track(String what, String who, Map<String, Object> props) {
        // who stays the event's own xwho even when it is empty; only a non-empty value updates
        // userId.
        if (who != null && !who.isEmpty()) {
            userId = who;
        }
        // Example: a payment tracked at 10:00 while the OAID is pending and replayed at 10:03
        // still carries xwhen 10:00.
        long when = System.currentTimeMillis();
        Runnable op = () -> send(what, who, when, props);
        // If the coordinator does not hold the event, it goes to the executor right away.
        if (!coordinator.enqueueIfInitializing(what, op)) {
            executeOnSdkExecutor(op);
        }
    }

    /** Runs on the SDK executor. */
    private void send(String what, String who, long when, Map<String, Object> props) {
        // One read of the volatile field, so the null check and the upload use the same
        // repository.
        EventRepository repo = repository;
        if (repo == null) {
            warn("not initialized, event dropped: " + what);
            return;
        }
        // Example of the merge order: extraParams {"channel":"a"} with channel "b" yields channel
        // "b", and a payment's "amount" overrides any extra "amount".
        Map<String, Object> context = new LinkedHashMap<>(extraParams);
        context.putAll(deviceContext);
        context.put("channel", channel);
        if (props != null) {
            context.putAll(props);
        }
        EventEntity event = new EventEntity(appId, who, when, what, context);
        log("track " + what);
        // The repository gets the event as a JSON string, which it queues and POSTs.
        repo.uploadEvent(event.toJson().toString());
    }
}
