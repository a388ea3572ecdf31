/*
 * Receives the outcome of an attribution status lookup: onSuccess with an AttributionStatus, or
 * onError with the failure.
 */
package com.pelrivio.tracking.sdk;

public interface AttributionStatusCallback {
    void onSuccess(AttributionStatus status);

    void onError(Throwable error);
}
