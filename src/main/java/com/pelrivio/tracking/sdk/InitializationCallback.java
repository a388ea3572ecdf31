/*
 * Receives the result of SDK initialization: success, or the failure's throwable.
 */
package com.pelrivio.tracking.sdk;

public interface InitializationCallback {
    void onSuccess();
    void onError(Throwable throwable);
}
