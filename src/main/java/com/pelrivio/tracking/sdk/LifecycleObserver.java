/*
 * Tracks whether the process has any started activity, reporting an automatic startup when it
 * enters the foreground and flushing when it leaves. register installs a single observer on the
 * Application's activity and component callbacks. Started and stopped callbacks keep an identity
 * set; when the set empties, a delayed runnable on the main-looper handler performs the background
 * switch unless a new start cancels it. The delayed path re-checks process importance only when
 * registration happened while the UI was already visible. All mutable state, including the static
 * active observer, sits under one static lock, and callbacks of any instance other than the active
 * observer return early.
 */
package com.pelrivio.tracking.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * 应用进程前后台观察器。
 * <p>
 * 以 {@code onActivityStarted / onActivityStopped} 聚合同一进程内处于 started 状态的 Activity：
 * 第一个 Activity started 时进入前台并上报自动启动事件；全部 stopped 后延迟 300ms 再进入后台并 flush，
 * 延迟期间有 Activity 重新 started 则取消待执行的后台转换。配置变更导致的 stop 不作为后台信号。
 *
 * <p>注册时若进程 UI 已可见，直接按前台处理；此时 started 集合可能不完整，延迟后台转换前会通过
 * RunningAppProcessInfo.importance 再确认一次进程是否仍可见。
 *
 * <p>onTrimMemory 在 TRIM_MEMORY_UI_HIDDEN 及以上级别时立即进入后台。
 *
 * <p>所有状态读写都在 {@code stateLock} 下进行；同一时刻只有一个观察器生效。
 * register 发生异常时，会撤销已注册的 callbacks。
 */
public class LifecycleObserver implements Application.ActivityLifecycleCallbacks,
        ComponentCallbacks2 {

    // 待处理的后台转换与状态修改共用同一把锁。
    private static final Object stateLock = new Object();

    // 后台转换的去抖窗口。
    private static final long BACKGROUND_DELAY_MS = 300L;

    /**
     * Bound to the main looper, so the delayed background runnable always runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static LifecycleObserver activeObserver;

    /**
     * Identity-based membership, so an activity is tracked by reference rather than equals, and
     * starting the same instance twice still leaves one entry.
     */
    private final Set<Activity> startedActivities =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private final Application registeredApplication;
    /**
     * Stored once because removeCallbacks matches by runnable identity; a fresh method reference
     * per post could never be cancelled.
     */
    private final Runnable backgroundRunnable;

    /** 当前是否处于前台；以同一进程内的 Activity started/stopped 聚合结果为准 */
    private boolean isInForeground;

    /** 注册时进程已在前台，started 集合可能缺少注册前已启动的 Activity。 */
    private boolean startedActivitiesMayBeIncomplete;

    /**
     * Instances built here are never published as the active observer (register creates its own),
     * so their callbacks do nothing.
     */
    public LifecycleObserver() {
        this(null);
    }

    private LifecycleObserver(Application application) {
        this.registeredApplication = application;
        this.backgroundRunnable = this::handleDelayedBackgroundTransition;
    }

    /**
     * 把生命周期观察器注册到宿主 {@link Application}。
     *
     * @param app 宿主应用实例
     */
    public static void register(Application app) {
        LifecycleObserver observer;
        synchronized (stateLock) {
            if (activeObserver != null) {
                return;
            }
            observer = new LifecycleObserver(app);
            // Activity callbacks go in before the try; if component registration fails, the catch
            // removes both and rethrows the original failure.
            app.registerActivityLifecycleCallbacks(observer);
            try {
                app.registerComponentCallbacks(observer);
                // Publish only after both owner callback chains are fully installed.
                activeObserver = observer;
            } catch (RuntimeException | Error t) {
                rollbackRegistration(app, observer, t);
                throw t;
            }
        }

        // 注册时应用已在前台，则立即按前台处理并上报启动事件。
        if (isAppProcessUiVisible()) {
            // The importance query above runs without the lock, so activeObserver is re-checked in
            // case unregister or a re-registration ran in between.
            synchronized (stateLock) {
                if (activeObserver != observer) return;
                // Set even when a start already made the observer foreground, so the later delayed
                // background switch still confirms with the process importance.
                observer.startedActivitiesMayBeIncomplete = true;
                if (!observer.isInForeground) {
                    observer.isInForeground = true;
                    handler.removeCallbacks(observer.backgroundRunnable);
                    TrackingSDK.log("LifecycleObserver register while foreground");
                    TrackingSDK.getInstance().trackAutomaticStartup();
                }
            }
        }
    }

    /** 反注册当前生效的观察器 */
    public static void unregister(Application app) {
        LifecycleObserver observer;
        synchronized (stateLock) {
            observer = activeObserver;
            if (observer == null) return;
            // Cleared and reset under the lock first so callbacks arriving during unregistration
            // return early; callback removal then happens outside the lock.
            activeObserver = null;
            observer.resetStateLocked();
        }
        // 优先使用注册时的 Application 解绑。
        Application owner = observer.registeredApplication != null ?
                observer.registeredApplication : app;
        if (owner != null) unregisterCallbacks(owner, observer);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (stateLock) {
            if (activeObserver != this) return;
            // Cancels a pending background switch, so a stop followed by a start within 300 ms
            // never flushes.
            handler.removeCallbacks(backgroundRunnable);
            startedActivities.add(activity);
            if (!isInForeground) {
                isInForeground = true;
                TrackingSDK.log("LifecycleObserver onResume");
                TrackingSDK.getInstance().trackAutomaticStartup();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (stateLock) {
            if (activeObserver != this) return;
            startedActivities.remove(activity);
            // Any earlier post is removed before reposting, so at most one switch is pending and
            // the 300 ms window restarts from the latest stop.
            handler.removeCallbacks(backgroundRunnable);
            // 如果是配置变更导致的 stop，Activity 会在配置变更后立即重建，不能作为后台信号。
            if (!activity.isChangingConfigurations() && startedActivities.isEmpty()) {
                // Nothing is posted for a configuration-change stop, so an empty set after that
                // keeps the foreground state until the recreated activity starts.
                handler.postDelayed(backgroundRunnable, BACKGROUND_DELAY_MS);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (stateLock) {
            // Only drops the reference; no background switch is posted here, so only a stop or
            // trim-memory moves the state to background.
            if (activeObserver == this) startedActivities.remove(activity);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            synchronized (stateLock) {
                // Passing true clears the set and any pending runnable, forcing background even
                // while activities are still recorded.
                transitionToBackgroundLocked(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    private void handleDelayedBackgroundTransition() {
        boolean shouldConfirm;
        synchronized (stateLock) {
            // State may have changed since the post, so the switch is abandoned if this observer
            // was replaced, is already background, or an activity has started.
            if (activeObserver != this || !isInForeground || !startedActivities.isEmpty()) return;
            shouldConfirm = startedActivitiesMayBeIncomplete;
        }
        // Queried outside the lock; if still visible the observer stays foreground and nothing is
        // reposted, so a later stop or trim-memory drives background.
        if (shouldConfirm && isAppProcessUiVisible()) return;
        synchronized (stateLock) {
            // transitionToBackgroundLocked repeats the active and empty-set checks, covering a
            // start that arrived between the two lock sections.
            transitionToBackgroundLocked(false);
        }
    }

    private void transitionToBackgroundLocked(boolean cancelPendingStop) {
        if (activeObserver != this) return;
        if (cancelPendingStop) {
            handler.removeCallbacks(backgroundRunnable);
            startedActivities.clear();
            startedActivitiesMayBeIncomplete = false;
        }
        // Flushes only on the foreground-to-background edge, so repeated trim-memory calls flush
        // once.
        if (isInForeground && startedActivities.isEmpty()) {
            isInForeground = false;
            startedActivitiesMayBeIncomplete = false;
            TrackingSDK.log("LifecycleObserver onPause");
            TrackingSDK.flush();
        }
    }

    private void resetStateLocked() {
        // Cancels the pending switch without flushing.
        handler.removeCallbacks(backgroundRunnable);
        startedActivities.clear();
        isInForeground = false;
        startedActivitiesMayBeIncomplete = false;
    }

    private static void rollbackRegistration(
            Application app,
            LifecycleObserver observer,
            Throwable failure) {
        // Each unregistration is attempted independently, and any secondary failure is attached as
        // suppressed to the original registration error.
        try {
            app.unregisterComponentCallbacks(observer);
        } catch (RuntimeException | Error t) {
            failure.addSuppressed(t);
        }
        try {
            app.unregisterActivityLifecycleCallbacks(observer);
        } catch (RuntimeException | Error t) {
            failure.addSuppressed(t);
        }
    }

    private static void unregisterCallbacks(Application app, LifecycleObserver observer) {
        try {
            // Component callbacks go first; if that throws, activity callbacks are still removed
            // before rethrowing, with a cleanup failure suppressed onto it.
            app.unregisterComponentCallbacks(observer);
        } catch (RuntimeException | Error t) {
            try {
                app.unregisterActivityLifecycleCallbacks(observer);
            } catch (RuntimeException | Error cleanupFailure) {
                t.addSuppressed(cleanupFailure);
            }
            throw t;
        }
        app.unregisterActivityLifecycleCallbacks(observer);
    }

    private static boolean isAppProcessUiVisible() {
        try {
            ActivityManager.RunningAppProcessInfo info =
                    new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            // Only FOREGROUND or VISIBLE importance counts as visible.
            return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        } catch (Throwable ignored) {
            // Any failure reads as not visible, so register skips the foreground path and the
            // delayed switch proceeds to background.
            return false;
        }
    }
}
