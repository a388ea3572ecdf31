/*
 * Lets only one initialization run at a time and holds the work that arrives meanwhile. Callbacks,
 * priority operations and ordinary operations are queued under one lock while initializing is
 * true. finishSuccess runs the queued priority operations and then the ordinary ones on the
 * calling thread, then posts each callback's onSuccess to the main handler. finishError drops the
 * operations with a warning each and posts onError instead. Queues are copied and cleared under
 * the lock but run outside it, so queued work can call back into the coordinator.
 */
package com.pelrivio.tracking.sdk;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

final class InitializationCoordinator {
    private final Object lock = new Object();
    private final List<InitializationCallback> pendingInitializationCallbacks = new ArrayList<>();
    private final List<PendingOperation> pendingPriorityOperations = new ArrayList<>();
    private final List<PendingOperation> pendingOperations = new ArrayList<>();
    private final Handler mainHandler;
    private boolean initializing;
    /**
     * Set by finishSuccess so that a second call before the next start returns without running
     * anything.
     */
    private boolean initializationCallbackCompleted;

    InitializationCoordinator(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    /**
     * Returns true only to the caller that starts initialization, which then must call
     * finishSuccess or finishError. A caller arriving during initialization gets false, and its
     * callback is queued for that same outcome. Null callbacks are ignored.
     */
    boolean startInitialization(InitializationCallback callback) {
        synchronized (lock) {
            if (initializing) {
                if (callback != null) {
                    pendingInitializationCallbacks.add(callback);
                }
                return false;
            }
            initializing = true;
            if (callback != null) {
                pendingInitializationCallbacks.add(callback);
            }
            initializationCallbackCompleted = false;
            return true;
        }
    }

    /**
     * A null callback returns false without touching state.
     */
    boolean registerCallbackIfInitializing(InitializationCallback callback) {
        if (callback == null) {
            return false;
        }
        synchronized (lock) {
            if (!initializing) {
                return false;
            }
            pendingInitializationCallbacks.add(callback);
            return true;
        }
    }

    /**
     * Returns false and queues nothing when no initialization is running.
     */
    boolean enqueueIfInitializing(String description, Runnable operation) {
        synchronized (lock) {
            if (!initializing) {
                return false;
            }
            pendingOperations.add(new PendingOperation(description, operation));
            return true;
        }
    }

    /**
     * Priority operations run before every ordinary one on success, whatever order they were
     * enqueued in.
     */
    boolean enqueuePriorityIfInitializing(String description, Runnable operation) {
        synchronized (lock) {
            if (!initializing) {
                return false;
            }
            pendingPriorityOperations.add(new PendingOperation(description, operation));
            return true;
        }
    }

    boolean isInitializing() {
        synchronized (lock) {
            return initializing;
        }
    }

    /**
     * Operations run synchronously in enqueue order within each queue. Callbacks are posted last,
     * so they run after the queued operations have finished.
     */
    void finishSuccess() {
        List<PendingOperation> priorityOperations;
        List<PendingOperation> operations;
        List<InitializationCallback> callbacks;
        synchronized (lock) {
            if (initializationCallbackCompleted) {
                return;
            }
            initializing = false;
            initializationCallbackCompleted = true;
            priorityOperations = new ArrayList<>(pendingPriorityOperations);
            pendingPriorityOperations.clear();
            operations = new ArrayList<>(pendingOperations);
            pendingOperations.clear();
            callbacks = new ArrayList<>(pendingInitializationCallbacks);
            pendingInitializationCallbacks.clear();
        }
        for (PendingOperation pending : priorityOperations) {
            pending.action.run();
        }
        for (PendingOperation pending : operations) {
            pending.action.run();
        }
        for (InitializationCallback callback : callbacks) {
            dispatchSuccess(callback);
        }
    }

    /**
     * Has no completed guard and clears initializationCallbackCompleted, so a later finishSuccess
     * still runs. Queued operations never run; each one is only logged by its description.
     */
    void finishError(Throwable throwable) {
        List<PendingOperation> priorityOperations;
        List<PendingOperation> operations;
        List<InitializationCallback> callbacks;
        synchronized (lock) {
            initializing = false;
            initializationCallbackCompleted = false;
            priorityOperations = new ArrayList<>(pendingPriorityOperations);
            pendingPriorityOperations.clear();
            operations = new ArrayList<>(pendingOperations);
            pendingOperations.clear();
            callbacks = new ArrayList<>(pendingInitializationCallbacks);
            pendingInitializationCallbacks.clear();
        }
        for (PendingOperation pending : priorityOperations) {
            TrackingSDK.warn("drop pending priority operation after initialization failure: " + pending.description);
        }
        for (PendingOperation pending : operations) {
            TrackingSDK.warn("drop pending operation after initialization failure: " + pending.description);
        }
        for (InitializationCallback callback : callbacks) {
            dispatchError(callback, throwable);
        }
    }

    /**
     * Posts rather than calls, so onSuccess runs later on the handler's thread even when this is
     * called from that thread.
     */
    void dispatchSuccess(InitializationCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(callback::onSuccess);
    }

    void dispatchError(InitializationCallback callback, Throwable throwable) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.onError(throwable));
    }

    /**
     * Discards everything queued without running operations or notifying callbacks.
     */
    void reset() {
        synchronized (lock) {
            initializing = false;
            initializationCallbackCompleted = false;
            pendingInitializationCallbacks.clear();
            pendingPriorityOperations.clear();
            pendingOperations.clear();
        }
    }

    /**
     * The description is used only in the warning logged when the operation is dropped.
     */
    private static final class PendingOperation {
        private final String description;
        private final Runnable action;

        private PendingOperation(String description, Runnable action) {
            this.description = description;
            this.action = action;
        }
    }
}
