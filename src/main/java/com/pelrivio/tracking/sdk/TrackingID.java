/*
 * Resolves device identifiers and persists them in one SharedPreferences file, with per-instance
 * memory caches in front. Android ID and install ID load lazily: memory first, then preferences,
 * then the system or generation, with results written back. OAID comes from preferences, from
 * setOAID, or from an asynchronous lookup on a background thread raced against a 3-second
 * main-thread timeout, with its callback delivered once on the main thread. The install ID joins a
 * generation timestamp with the best identifier available at that moment. clearCache wipes both
 * layers, so every value is recomputed afterwards, including a new install ID.
 */
package com.pelrivio.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.Stack;
import com.github.gzuliyujiang.oaid.IGetter;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备身份标识管理类。
 * <p>
 * 对外统一暴露以下设备相关标识，并按"首次读取后持久化"的策略缓存起来：
 * - android_id：settings.Secure 中的 ANDROID_ID；
 * - oaid：中国国内补充设备标识，获取到非空值后落盘缓存；
 * - install_id：自定义的首装唯一标识，格式 {@code installTimestamp_identifier}；
 * - install_tracked：标记首装事件是否已上报。
 * <p>
 * 标识读取均带容错，失败时降级返回空字符串。
 */
public class TrackingID {
    /** SharedPreferences 文件名 */
    public static final String PREFS_NAME = "device_prefs";

    /** 持久化 key：首装唯一 ID */
    public static final String KEY_INSTALL_ID = "install_id";
    /** 持久化 key：Android ID */
    public static final String KEY_ANDROID_ID = "android_id";
    /** 持久化 key：OAID，中国国内补充设备标识 */
    public static final String KEY_OAID = "oaid";
    /** 持久化 key：是否已经上报过首装事件 */
    public static final String KEY_INSTALL_TRACKED = "install_tracked";
    /**
     * Time the asynchronous OAID lookup may take before the callback receives an empty string.
     */
    private static final long OAID_FETCH_TIMEOUT_MS = 3000L;

    /**
     * Null means not yet loaded; empty results are never cached, so every call retries the slower
     * sources.
     */
    private String cachedAndroidId = null;
    private String cachedOAID = null;
    private String cachedInstallId = null;

    /** 获取已缓存的 Android ID，并在无内存缓存的场景下从 SharedPreferences 或系统读取*/
    public String getAndroidId(Context context) {
        try {
            if (cachedAndroidId != null) {
                return cachedAndroidId;
            }

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String storedId = prefs.getString(KEY_ANDROID_ID, null);
            // Example: empty preferences and an empty system value store nothing and return "", so
            // the next call queries the system again.
            if (storedId == null || storedId.isEmpty()) {
                String androidId = Stack.secureGetString( context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null && !androidId.isEmpty()) {
                    // apply writes asynchronously; the value returned below does not wait for the
                    // disk write.
                    prefs.edit().putString(KEY_ANDROID_ID, androidId).apply();
                }
                storedId = androidId;
            }
            if (storedId != null && !storedId.isEmpty()) {
                cachedAndroidId = storedId;
                return storedId;
            }
        } catch (Throwable e) {
            TrackingSDK.warn("Android ID:读取失败，使用空字符串");
            return "";
        }
        return "";
    }

    /** 从内存中读取 OAID*/
    public String getOAID() {
        // No disk access: returns "" until readStoredOAID, setOAID or a finished lookup has filled
        // the cache.
        return cachedOAID == null ? "" : cachedOAID;
    }

    /**
     * 从 SharedPreferences 读取 OAID。首次读取成功后写入内存缓存，后续不再访问磁盘。
     *
     * @param app 应用实例
     */
    @Deprecated
    public String getOAID(Application app) {
        return readStoredOAID(app);
    }

    /**
     * 异步获取 OAID。缓存命中时立即回调；缓存未命中时最多等待 3 秒，超时回调空字符串。
     */
    public void getOAID(Application app, OAIDCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback 不能为空");
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        String storedOAID = readStoredOAID(app);
        // Cache or preference hit: no thread or timeout is started.
        if (!storedOAID.isEmpty()) {
            dispatchOAIDCallback(mainHandler, callback, storedOAID);
            return;
        }

        // Shared between the timeout and the lookup so that exactly one of them invokes the
        // callback.
        AtomicBoolean completed = new AtomicBoolean(false);
        // The timeout passes a null timeoutRunnable, which completeOAIDFetch uses to tell a
        // timeout from a real result.
        Runnable timeoutRunnable = () -> completeOAIDFetch(app, mainHandler, null, completed, callback, "");
        mainHandler.postDelayed(timeoutRunnable, OAID_FETCH_TIMEOUT_MS);

        // Runs on its own named thread; the result may arrive on any thread, and
        // dispatchOAIDCallback moves it to the main thread.
        new Thread(() -> {
            try {
                Stack.getOAID(app, new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String oaid) {
                        completeOAIDFetch(app, mainHandler, timeoutRunnable, completed, callback, oaid);
                    }

                    @Override
                    public void onOAIDGetError(Exception error) {
                        TrackingSDK.warn("OAID:获取OAID失败");
                        completeOAIDFetch(app, mainHandler, timeoutRunnable, completed, callback, "");
                    }
                });
            } catch (Throwable e) {
                TrackingSDK.warn("OAID:读取失败，使用空字符串");
                // A throw from starting the lookup takes the same completion path as an empty
                // result.
                completeOAIDFetch(app, mainHandler, timeoutRunnable, completed, callback, "");
            }
        }, "TrackingSDK-OAID").start();
    }

    /**
     * 设置 OAID。传入 null 或空字符串时忽略，避免把已有缓存覆盖为空。
     */
    public void setOAID(Application app, String oaid) {
        // Keeps an empty result from a failed or timed-out lookup from erasing a stored OAID.
        if (oaid == null || oaid.isEmpty()) {
            return;
        }
        // Memory is updated before the write, so the value stays usable even when persisting
        // fails.
        this.cachedOAID = oaid;
        try {
            SharedPreferences pref = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            pref.edit().putString(KEY_OAID, oaid).apply();
        } catch (Throwable e) {
            TrackingSDK.warn("OAID:缓存失败，继续使用内存值");
        }
    }

    /**
     * Caches only non-empty values; read errors are logged and return "".
     */
    private String readStoredOAID(Application app) {
        try {
            if (cachedOAID != null) {
                return cachedOAID;
            }

            SharedPreferences preferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String oaid = preferences.getString(KEY_OAID, null);
            if (oaid != null && !oaid.isEmpty()) {
                cachedOAID = oaid;
                return oaid;
            }
        } catch (Throwable e) {
            TrackingSDK.warn("OAID:读取缓存失败，使用空字符串");
        }
        return "";
    }

    private void completeOAIDFetch(
            Application app,
            Handler mainHandler,
            Runnable timeoutRunnable,
            AtomicBoolean completed,
            OAIDCallback callback,
            String rawOAID
    ) {
        String oaid = rawOAID == null ? "" : rawOAID;
        // Losing the race still stores the value: if the lookup returns after 3.5 s, the callback
        // already got "", but the late OAID is saved for later calls; an empty late value is
        // ignored by setOAID.
        if (!completed.compareAndSet(false, true)) {
            setOAID(app, oaid);
            return;
        }

        // A real result cancels the pending timeout; a null runnable means this call is the
        // timeout itself.
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        } else {
            TrackingSDK.warn("OAID:获取超时，使用空字符串");
        }
        setOAID(app, oaid);
        dispatchOAIDCallback(mainHandler, callback, oaid);
    }

    private void dispatchOAIDCallback(Handler mainHandler, OAIDCallback callback, String rawOAID) {
        String oaid = rawOAID == null ? "" : rawOAID;
        // Called directly on the main thread, otherwise posted, so callers always run on the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onComplete(oaid);
        } else {
            mainHandler.post(() -> callback.onComplete(oaid));
        }
    }

    /**
     * 判断当前是否需要上报首装事件，并在首次调用时标记为已上报。
     *
     * @return true：首次进入且标记成功；false：已经标记过
     */
    public boolean markInstallTrackedIfNeeded(Application app) {
        SharedPreferences preferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean tracked = preferences.getBoolean(KEY_INSTALL_TRACKED, false);
        if (tracked) {
            return false;
        }
        // The in-memory preferences change immediately with apply, so a second call returns false;
        // clearCache removes the flag and makes this return true again.
        preferences.edit().putBoolean(KEY_INSTALL_TRACKED, true).apply();
        return true;
    }

    /** @return 首装唯一 ID，格式 {@code 时间戳_标识符}；首次生成后缓存 */
    public String getInstallId(Application app) {
        try {
            if (cachedInstallId != null) {
                return cachedInstallId;
            }

            SharedPreferences sharedPreferences = app.getSharedPreferences(
                    PREFS_NAME,
                    Context.MODE_PRIVATE
            );
            String storedInstallId = sharedPreferences.getString(KEY_INSTALL_ID, null);
            if (storedInstallId == null || storedInstallId.isEmpty()) {
                // The time the ID is first generated, which after clearCache is no longer the
                // install time.
                long installTimestamp = System.currentTimeMillis();
                String oaid = readStoredOAID(app);
                String androidId = getAndroidId(app);
                // Preference order is OAID, then Android ID, then a random UUID; e.g. OAID "" and
                // Android ID "abc" give "<millis>_abc".
                String identifier = isValidDeviceIdentifier(oaid)
                        ? oaid
                        : (isValidDeviceIdentifier(androidId) ? androidId : UUID.randomUUID().toString());
                storedInstallId = installTimestamp + "_" + identifier;
                sharedPreferences.edit().putString(KEY_INSTALL_ID, storedInstallId).apply();
            }

            cachedInstallId = storedInstallId;
            return cachedInstallId;
        } catch (Throwable e) {
            TrackingSDK.warn("Install ID:读取失败，使用空字符串");
            // Nothing is cached on failure, so the next call retries generation.
            return "";
        }
    }

    private static boolean isValidDeviceIdentifier(String identifier) {
        if (identifier == null) {
            return false;
        }
        // Trimming only affects the check; the identifier chosen by getInstallId keeps its
        // original text.
        String normalized = identifier.trim();
        return !normalized.isEmpty() && !isAllZeroIdentifier(normalized);
    }

    /**
     * Example: "0-0" returns true and is rejected; "---" has no zero and returns false, so it
     * passes; "0a" returns false at 'a'.
     */
    private static boolean isAllZeroIdentifier(String identifier) {
        boolean hasZero = false;
        for (int i = 0; i < identifier.length(); i++) {
            char current = identifier.charAt(i);
            if (current == '0') {
                hasZero = true;
                continue;
            }
            if (current != '-') {
                return false;
            }
        }
        return hasZero;
    }

    /** 清除所有缓存（含内存与持久化） */
    public void clearCache(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        // Clears every key in the file, including install_tracked; the memory caches are reset
        // below so the next reads reload.
        editor.clear().apply();
        cachedAndroidId = null;
        cachedOAID = null;
        cachedInstallId = null;
    }
}
