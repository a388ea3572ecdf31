/*
 * Keeps tracking events as JSON text in a local SQLite table, with expiry and retry bookkeeping.
 * insertEvent stamps each event with a three-day expiry and an immediate retry time, then trims
 * the table to maxCacheSize by deleting the oldest rows. getReadyEvents first purges expired and
 * blank rows, then returns due events oldest first as EventRecord objects. deleteEventsByIds
 * removes rows by id.
 */
package com.pelrivio.tracking.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class EventDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tracking_events.db";
    /**
     * Raising this runs onUpgrade, which drops the table, so every queued event is lost on a
     * schema change.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String TABLE_NAME = "events";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EVENT = "event";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_EXPIRES_AT = "expires_at";
    public static final String COLUMN_RETRY_COUNT = "retry_count";
    public static final String COLUMN_NEXT_RETRY_AT = "next_retry_at";

    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
     */
    private static final long EVENT_TTL_MS = 3 * 24 * 60 * 60 * 1000L;

    /**
     * Upper bound on stored rows, enforced by trimToMaxRows after each insert; a value of 0 or
     * less leaves the table empty after every insert.
     */
    private final int maxCacheSize;

    public EventDatabaseHelper(Context context, int maxCacheSize) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.maxCacheSize = maxCacheSize;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_EVENT + " TEXT NOT NULL, " +
                COLUMN_CREATED_AT + " INTEGER NOT NULL, " +
                COLUMN_EXPIRES_AT + " INTEGER NOT NULL, " +
                COLUMN_RETRY_COUNT + " INTEGER NOT NULL DEFAULT 0, " +
                COLUMN_NEXT_RETRY_AT + " INTEGER NOT NULL DEFAULT 0" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void insertEvent(String eventJson) {
        insertEvent(eventJson, System.currentTimeMillis());
    }

    /**
     * Taking now as a parameter lets the caller fix the timestamps; for example, now = 1000 gives
     * expires_at = 259,201,000.
     */
    public void insertEvent(String eventJson, long now) {
        if (eventJson == null) {
            TrackingSDK.warn("EventDatabaseHelper Attempted to insert null event, skipped.");
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Insert and trim share one transaction; if anything throws, setTransactionSuccessful is
        // skipped and endTransaction rolls both back.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT, eventJson);
            values.put(COLUMN_CREATED_AT, now);
            values.put(COLUMN_EXPIRES_AT, now + EVENT_TTL_MS);
            values.put(COLUMN_RETRY_COUNT, 0);
            // 为 0 表示可立即发送
            values.put(COLUMN_NEXT_RETRY_AT, 0);
            long result = db.insert(TABLE_NAME, null, values);
            // insert reports failure as -1 instead of throwing, and the trim and commit still run
            // after it.
            if (result == -1) {
                TrackingSDK.warn("EventDatabaseHelper Failed to insert event into database.");
            }
            trimToMaxRows(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            TrackingSDK.error("EventDatabaseHelper DB insertWithLimit failed: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds one placeholder per ID and binds the IDs as strings; for example, [4, 7] gives "id IN
     * (?, ?)" with args "4" and "7". A null or empty list returns without opening the database.
     */
    public void deleteEventsByIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) return;
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder(COLUMN_ID + " IN (");
        for (int i = 0; i < ids.size(); i++) {
            where.append("?");
            if (i < ids.size() - 1) where.append(", ");
        }
        where.append(")");
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        db.delete(TABLE_NAME, where.toString(), args);
    }


    /**
     * Despite its name, it returns only unexpired events whose next_retry_at has passed, with no
     * row limit, and it also deletes expired and blank rows first.
     */
    public List<EventRecord> getAllEvents() {
        return getReadyEvents(System.currentTimeMillis(), Integer.MAX_VALUE);
    }

    // 读取已到重试时间的事件，读取前先清理过期和空事件
    public List<EventRecord> getReadyEvents(long now, int limit) {
        List<EventRecord> events = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        cleanupExpiredEvents(db, now);
        // Event字段为空，删除改条记录
        cleanupMalformedEvents(db);
        // Limits below 1 are raised to 1, so a limit of 0 still returns up to one event.
        String safeLimit = String.valueOf(Math.max(1, limit));
        // Rows inserted with next_retry_at 0 qualify for any non-negative now, and ordering by id
        // returns them in insertion order.
        try (Cursor cursor = db.query(
                TABLE_NAME,
                null,
                COLUMN_NEXT_RETRY_AT + " <= ?",
                new String[] { String.valueOf(now) },
                null,
                null,
                COLUMN_ID + " ASC",
                safeLimit)) {
            while (cursor.moveToNext()) {
                String eventStr = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT));
                if (eventStr == null || eventStr.trim().isEmpty()) {
                    // 防御：清理空 event
                    db.delete(
                            TABLE_NAME,
                            COLUMN_ID + " = ?",
                            new String[] { String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID))) }
                    );
                    continue;
                }
                EventRecord record = new EventRecord(
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                        eventStr,
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_CREATED_AT)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_EXPIRES_AT)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RETRY_COUNT)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NEXT_RETRY_AT))
                );
                events.add(record);
            }
        }
        return events;
    }
    /**
     * A row whose expires_at equals now counts as expired.
     */
    private void cleanupExpiredEvents(SQLiteDatabase db, long now) {
        db.delete(TABLE_NAME,
                COLUMN_EXPIRES_AT + " <= ?",
                new String[] { String.valueOf(now) });
    }

    private void cleanupMalformedEvents(SQLiteDatabase db) {
        // SQLite TRIM strips only spaces, so a value made only of tabs or newlines survives here;
        // the String.trim check in getReadyEvents removes those.
        db.delete(TABLE_NAME,
                COLUMN_EVENT + " IS NULL OR TRIM(" + COLUMN_EVENT + ") = ''",
                null);
    }

    /**
     * Deletes the oldest rows, lowest id first, until at most maxCacheSize remain. For example,
     * 105 rows with maxCacheSize 100 gives LIMIT 5, and 80 rows gives LIMIT MAX(-20, 0) = 0, which
     * deletes nothing.
     */
    private void trimToMaxRows(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_NAME +
                " WHERE " + COLUMN_ID + " IN (" +
                "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME +
                " ORDER BY " + COLUMN_ID + " ASC " +
                "LIMIT MAX((SELECT COUNT(*) FROM " + TABLE_NAME + ") - " + maxCacheSize + ", 0)" +
                ")");
    }

}
