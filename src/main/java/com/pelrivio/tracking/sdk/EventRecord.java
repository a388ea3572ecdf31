/*
 * Holds one row read from the events table: its row id, the event JSON text, its creation and
 * expiry times, its retry count and its next retry time.
 */
package com.pelrivio.tracking.sdk;

public class EventRecord {
    public final long id;
    public final String event;
    public final long createdAt;
    public final long expiresAt;
    public final int retryCount;
    public final long nextRetryAt;

    /**
     * Sets createdAt, expiresAt, retryCount and nextRetryAt to 0.
     */
    public EventRecord(long id, String event) {
        this(id, event, 0, 0, 0, 0);
    }

    public EventRecord(long id, String event, long createdAt, long expiresAt,
                       int retryCount, long nextRetryAt) {
        this.id = id;
        this.event = event;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.retryCount = retryCount;
        this.nextRetryAt = nextRetryAt;
    }
}
