/*
 * Receives the OAID lookup result, empty when none was obtained.
 */
package com.pelrivio.tracking.sdk;

/**
 * OAID 查询回调接口。
 *
 * <p>回调始终在主线程执行：调用方已在主线程时直接回调，否则投递到主线程。
 */
public interface OAIDCallback {
    void onComplete(String oaid);
}
