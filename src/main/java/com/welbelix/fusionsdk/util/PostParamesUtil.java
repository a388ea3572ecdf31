/*
 * Serialises a map of extra fields into one JSON object string for the BI heartbeat request
 * parameters.
 */
package com.welbelix.fusionsdk.util;

import java.util.HashMap;

import org.json.JSONObject;

/** 请求参数拼接 */
public class PostParamesUtil {

    /** BI心跳的extra字段: the map as a JSON object string */
    public static String getBiTrackingJsonStrExtStr(HashMap<String, Object> extMap) {
        return new JSONObject(extMap).toString();
    }
}
