/*
 * Receives a fusion API result as code, message and parsed data map, which may be null on failure.
 */
package com.welbelix.fusionsdk.inf;

import java.util.Map;

/** 聚合SDK接口请求结果回调 */
public interface IFusionRequestCallback {

    void onFusionSDKRequestCallback(int code, String msg, Map<String, Object> data);
}
