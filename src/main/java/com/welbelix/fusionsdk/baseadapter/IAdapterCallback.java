/*
 * Callback through which an adapter hands back a code, a message and a data map.
 */
package com.welbelix.fusionsdk.baseadapter;

import java.util.Map;

/** Adapter向渠道实现回传聚合接口的结果 */
public interface IAdapterCallback {

    void onCallback(int code, String msg, Map<String, Object> data);
}
