/*
 * Stores each event in a local database, then uploads ready events one by one through the
 * transport. Events answered with 2xx or 4xx are deleted, and any other outcome starts an
 * exponential backoff. Every trigger (new event, explicit retry, backoff timer) goes through
 * requestUpload. Under uploadLock, requestUpload either starts a cycle on the calling thread or
 * leaves a pending flag for the running cycle or the timer to pick up. All mutable fields are
 * guarded by uploadLock, and close() stops new work while the database is closed either at once or
 * by the running cycle when it ends.
 */
package com.pelrivio.tracking.sdk;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Persists events before attempting upload.
 */
public class EventRepository {
    /**
     * Most records fetched per query; the drain loop fetches again after each fully successful
     * batch.
     */
    private static final int MAX_BATCH_SIZE = 20;
    /**
     * Backoff starts at 5 s, doubles per consecutive failure and is capped at 5 minutes; see
     * calculateBackoffMillis.
     */
    private static final long INITIAL_BACKOFF_MS = 5_000L;
    private static final long MAX_BACKOFF_MS = 5 * 60_000L;
    private final EventDatabaseHelper dbHelper;
    private final Clock clock;
    private final EventTransport transport;
    private final RetryScheduler retryScheduler;
    private final Executor retryExecutor;
    private final Object uploadLock = new Object();
    /**
     * Failures since the last fully successful batch or reset; drives the backoff exponent.
     */
    private int consecutiveFailures;
    /**
     * Clock time before which unforced uploads are deferred; 0 means no window.
     */
    private long nextUploadAllowedAt;
    /**
     * Set by each trigger and consumed when a cycle starts or loops; a cycle that finds it set
     * again after a drain runs another pass instead of returning.
     */
    private boolean uploadRequested;
    private boolean forceUploadRequested;
    /**
     * True while one thread owns the upload cycle; other triggers only set flags while it is true.
     */
    private boolean uploadInProgress;
    private boolean closed;
    /**
     * Incremented on every schedule and cancel so a timer task that already fired for an older
     * schedule recognises itself as stale.
     */
    private long retryGeneration;
    /**
     * Handle of the pending timer, or null when none is pending or its task has started.
     */
    private Cancellable scheduledRetry;

    interface Clock {
        long now();
    }

    interface EventTransport {
        int post(String urlString, String event) throws IOException;
    }

    interface RetryScheduler {
        Cancellable schedule(Runnable task, long delayMs);

        void shutdown();
    }

    interface Cancellable {
        void cancel();
    }

    /**
     * Wires the real database, wall clock, HTTP transport, a daemon timer thread and the SDK
     * executor, which runs timer-fired retries off the timer thread.
     */
    public EventRepository(Context context, int maxCacheEvents) {
        this(
                new EventDatabaseHelper(context, maxCacheEvents),
                () -> System.currentTimeMillis(),
                HttpClient::postJson,
                new ScheduledExecutorRetryScheduler(),
                TrackingSDK::executeOnSdkExecutor
        );
    }

    /**
     * Takes each collaborator directly; nothing is uploaded until a request arrives.
     */
    EventRepository(
            EventDatabaseHelper dbHelper,
            Clock clock,
            EventTransport transport,
            RetryScheduler retryScheduler,
            Executor retryExecutor
    ) {
        this.dbHelper = dbHelper;
        this.clock = clock;
        this.transport = transport;
        this.retryScheduler = retryScheduler;
        this.retryExecutor = retryExecutor;
    }

    /**
     * Null or blank events are dropped with a warning. The insert runs under uploadLock so it
     * cannot overlap close(), and the upload request that follows may run the whole cycle on this
     * thread.
     */
    public void uploadEvent(String event) {
        if (event == null || event.trim().isEmpty()) {
            TrackingSDK.warn("上传事件为空，忽略");
            return;
        }
        synchronized (uploadLock) {
            if (closed) {
                return;
            }
            dbHelper.insertEvent(event, clock.now());
        }
        requestUpload(false);
    }

    public void retryFailedEvents() {
        requestUpload(false);
    }

    /**
     * A forced request clears the backoff window and cancels the timer, so the cycle starts at
     * once even right after failures.
     */
    void retryFailedEventsImmediately() {
        requestUpload(true);
    }

    /**
     * Marks the repository closed and drops pending requests and timers. While a cycle is running
     * the database stays open for it, and the cycle closes it at its next closed check, so a batch
     * in flight can still delete its acknowledged records.
     */
    void close() {
        boolean closeDatabaseNow;
        synchronized (uploadLock) {
            closed = true;
            uploadRequested = false;
            forceUploadRequested = false;
            cancelScheduledRetryLocked();
            closeDatabaseNow = !uploadInProgress;
        }
        retryScheduler.shutdown();
        if (closeDatabaseNow) {
            dbHelper.close();
        }
    }

    /**
     * The cycle runs outside the lock on the caller's thread, so the caller is blocked until no
     * request is pending.
     */
    private void requestUpload(boolean force) {
        boolean shouldRun;
        synchronized (uploadLock) {
            if (closed) {
                return;
            }
            uploadRequested = true;
            if (force) {
                forceUploadRequested = true;
                resetBackoffLocked();
            }
            // The running cycle rechecks uploadRequested after each drain, so leaving the flag set
            // is enough to get another pass.
            if (uploadInProgress) {
                TrackingSDK.log("已有上传任务在执行，合并本次上传触发");
                return;
            }
            shouldRun = beginUploadIfAllowedLocked();
        }

        if (shouldRun) {
            runUploadCycle();
        }
    }

    /**
     * Must hold uploadLock. Example: nextUploadAllowedAt 10000 and now 7000 give waitMs 3000, so
     * an unforced request arms a 3000 ms timer if none is pending and returns false with
     * uploadRequested still set. Otherwise the flags are consumed and the caller owns the cycle.
     */
    private boolean beginUploadIfAllowedLocked() {
        long now = clock.now();
        long waitMs = nextUploadAllowedAt - now;
        if (!forceUploadRequested && waitMs > 0) {
            TrackingSDK.log("退避窗口内，合并本次上传触发");
            ensureRetryScheduledLocked(waitMs);
            return false;
        }

        uploadRequested = false;
        forceUploadRequested = false;
        uploadInProgress = true;
        return true;
    }

    /**
     * An unchecked throwable from the cycle can't leave uploadInProgress stuck, because recovery
     * releases it and may start a new pass if a request is pending. After the loop the first
     * throwable is rethrown with later ones suppressed; nothing is thrown when every pass
     * completed.
     */
    private void runUploadCycle() {
        Throwable uploadFailure = null;
        while (true) {
            try {
                runUploadCycleUntilReleased();
                break;
            } catch (RuntimeException | Error throwable) {
                uploadFailure = preserveFirstFailure(uploadFailure, throwable);
            }

            boolean restarted = false;
            try {
                restarted = recoverUploadStateAfterFailure();
            } catch (RuntimeException | Error recoveryFailure) {
                uploadFailure = preserveFirstFailure(uploadFailure, recoveryFailure);
            }
            if (restarted) {
                continue;
            }
            break;
        }

        rethrowUnchecked(uploadFailure);
    }

    /**
     * Loops drain passes until a release condition below holds; each return clears
     * uploadInProgress under the lock.
     */
    private void runUploadCycleUntilReleased() {
        while (true) {
            boolean hadRetryableFailure = drainReadyEvents();

            synchronized (uploadLock) {
                // close() left the database open because this cycle was in progress, so it is
                // closed here.
                if (closed) {
                    uploadInProgress = false;
                    dbHelper.close();
                    return;
                }

                // After a retryable failure the backoff timer owns the next attempt unless a
                // forced request arrived during the drain. The failure may have set a backoff
                // after that request reset it, so it is reset again.
                if (hadRetryableFailure) {
                    if (!forceUploadRequested) {
                        uploadInProgress = false;
                        return;
                    }

                    resetBackoffLocked();
                }

                // No trigger arrived during the drain, so the cycle ends; otherwise it consumes
                // the request and drains again.
                if (!uploadRequested) {
                    uploadInProgress = false;
                    return;
                }

                uploadRequested = false;
                forceUploadRequested = false;
            }
        }
    }

    /**
     * Releases the cycle after a throwable, closing the database if close() left it open, and
     * restarts only when a pending request passes the backoff check.
     */
    private boolean recoverUploadStateAfterFailure() {
        boolean closeDatabaseNow;
        boolean shouldContinue;
        synchronized (uploadLock) {
            closeDatabaseNow = closed;
            uploadInProgress = false;
            shouldContinue = !closed && uploadRequested && beginUploadIfAllowedLocked();
        }
        if (closeDatabaseNow) {
            dbHelper.close();
        }
        return shouldContinue;
    }

    /**
     * Keeps the first throwable; the identity check is needed because addSuppressed rejects a
     * throwable suppressing itself.
     */
    private Throwable preserveFirstFailure(Throwable primary, Throwable secondary) {
        if (primary == null) {
            return secondary;
        }
        if (primary != secondary) {
            primary.addSuppressed(secondary);
        }
        return primary;
    }

    /**
     * A null throwable returns normally, which is the case when every pass completed.
     */
    private void rethrowUnchecked(Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
    }

    /**
     * Returns true only when a batch hit a retryable failure; an empty batch or a closed
     * repository returns false. Each fully successful batch resets the backoff before the next
     * fetch, so ready events drain in groups of up to 20.
     */
    private boolean drainReadyEvents() {
        while (true) {
            List<EventRecord> batch;
            synchronized (uploadLock) {
                if (closed) {
                    return false;
                }
                // The query runs under the lock so it cannot overlap close().
                batch = dbHelper.getReadyEvents(clock.now(), MAX_BATCH_SIZE);
            }
            if (batch.isEmpty()) {
                return false;
            }

            boolean hasFailure = uploadBatch(batch);
            if (hasFailure) {
                return true;
            }

            synchronized (uploadLock) {
                if (closed) {
                    return false;
                }
                resetBackoffLocked();
            }
        }
    }

    /**
     * Posts records one at a time in batch order. A record answered with 2xx or 4xx is marked for
     * deletion. Any other code, such as 3xx or 5xx, or an IOException stops the batch and leaves
     * that record and the rest stored. Deletion is one call after the loop, and the database is
     * still open even if close() ran meanwhile, because closing waits while this cycle is in
     * progress.
     */
    private boolean uploadBatch(List<EventRecord> batch) {
        List<Long> idsToDelete = new ArrayList<>();
        boolean hasFailure = false;
        for (EventRecord record : batch) {
            // Stops posting once close() has run; records already acknowledged are still deleted
            // below.
            if (!claimUploadRequest()) {
                break;
            }

            try {
                String urlString = buildUploadUrl();
                TrackingSDK.log("上传请求 /up body: " + record.event);
                int responseCode = transport.post(urlString, record.event);
                TrackingSDK.log("上传返回状态码: " + responseCode);
                if (isSuccessful(responseCode)) {
                    idsToDelete.add(record.id);
                } else if (isTerminalClientError(responseCode)) {
                    TrackingSDK.warn("事件因终态 4xx 响应被丢弃，状态码: " + responseCode);
                    idsToDelete.add(record.id);
                } else {
                    hasFailure = true;
                    break;
                }
            } catch (IOException e) {
                TrackingSDK.warn("上传事件失败: " + e.getMessage());
                hasFailure = true;
                break;
            }
        }

        if (!idsToDelete.isEmpty()) {
            dbHelper.deleteEventsByIds(idsToDelete);
        }

        // Each failed batch counts as one consecutive failure.
        if (hasFailure) {
            synchronized (uploadLock) {
                if (!closed) {
                    scheduleBackoffLocked(clock.now());
                }
            }
        }
        return hasFailure;
    }

    private boolean claimUploadRequest() {
        synchronized (uploadLock) {
            return !closed;
        }
    }

    /**
     * A blank base URL yields the relative path "/up". One trailing slash is trimmed, so "base/"
     * and "base" both give "base/up".
     */
    private String buildUploadUrl() {
        String baseUrl = TrackingSDK.getInstance().baseUrl;
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            return "/up";
        }
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + "/up";
    }

    /**
     * The timer is replaced rather than kept so it fires when the new window ends, not at an
     * earlier scheduled time.
     */
    private void scheduleBackoffLocked(long now) {
        consecutiveFailures++;
        long delayMs = calculateBackoffMillis(consecutiveFailures);
        nextUploadAllowedAt = now + delayMs;
        replaceScheduledRetryLocked(delayMs);
    }

    /**
     * The exponent is failureCount-1, clamped to 0..30 so the shift stays within a long. Example:
     * 1 failure gives 5000 ms, 3 give 20000 ms and 6 give 160000 ms. At 7 failures the multiplier
     * is 64, above 300000/5000 = 60, so 300000 ms is returned without multiplying.
     */
    private long calculateBackoffMillis(int failureCount) {
        int exponent = Math.min(Math.max(0, failureCount - 1), 30);
        long multiplier = 1L << exponent;
        if (multiplier > MAX_BACKOFF_MS / INITIAL_BACKOFF_MS) {
            return MAX_BACKOFF_MS;
        }
        return Math.min(INITIAL_BACKOFF_MS * multiplier, MAX_BACKOFF_MS);
    }

    /**
     * An existing timer is kept so repeated triggers inside the window don't push the retry later.
     */
    private void ensureRetryScheduledLocked(long delayMs) {
        if (scheduledRetry == null) {
            scheduleRetryLocked(delayMs);
        }
    }

    private void replaceScheduledRetryLocked(long delayMs) {
        cancelScheduledRetryLocked();
        scheduleRetryLocked(delayMs);
    }

    /**
     * The timer task only hands off to retryExecutor, so the upload cycle never runs on the single
     * timer thread. The captured generation lets runScheduledRetry ignore the task if it was
     * cancelled or replaced after firing.
     */
    private void scheduleRetryLocked(long delayMs) {
        long generation = ++retryGeneration;
        scheduledRetry = retryScheduler.schedule(
                () -> retryExecutor.execute(() -> runScheduledRetry(generation)),
                delayMs
        );
    }

    /**
     * Clearing scheduledRetry lets a later deferral arm a new timer; the request itself still goes
     * through the backoff check.
     */
    private void runScheduledRetry(long generation) {
        synchronized (uploadLock) {
            if (closed || generation != retryGeneration) {
                return;
            }
            scheduledRetry = null;
        }
        requestUpload(false);
    }

    private void resetBackoffLocked() {
        consecutiveFailures = 0;
        nextUploadAllowedAt = 0L;
        cancelScheduledRetryLocked();
    }

    /**
     * The generation is bumped even with no handle, since a fired task may already be queued on
     * retryExecutor where cancel cannot reach it.
     */
    private void cancelScheduledRetryLocked() {
        retryGeneration++;
        if (scheduledRetry != null) {
            scheduledRetry.cancel();
            scheduledRetry = null;
        }
    }

    private boolean isSuccessful(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * 4xx responses are treated as permanent, so the event is deleted instead of retried.
     */
    private boolean isTerminalClientError(int responseCode) {
        return responseCode >= 400 && responseCode < 500;
    }

    /**
     * A single daemon thread, so pending retries don't keep the process alive. cancel passes
     * false, so a task that is already running is not interrupted.
     */
    private static final class ScheduledExecutorRetryScheduler implements RetryScheduler {
        private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "tracking-sdk-retry");
            thread.setDaemon(true);
            return thread;
        });

        @Override
        public Cancellable schedule(Runnable task, long delayMs) {
            ScheduledFuture<?> future = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
            return () -> future.cancel(false);
        }

        @Override
        public void shutdown() {
            executor.shutdown();
        }
    }
}
