/*
 * Represents one tracking event as an app ID, an event name, a user, a timestamp and a context
 * map, and turns it into a JSONObject. The constructor replaces bad inputs with placeholders
 * instead of failing, so toJson always has the four top-level fields to write. toJsonValue
 * flattens context values to JSON-compatible types one level deep.
 */
package com.pelrivio.tracking.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventEntity {
    private final String appid;
    private final String xwhat;
    private final String xwho;
    private final long xwhen;
    private final Map<String, Object> xcontext;

    /**
     * A null or empty appid or xwhat becomes "invalid", a null xcontext becomes an empty HashMap,
     * and a null xwho becomes ""; each replacement except the one for xwho logs a warning.
     */
    public EventEntity(String appid, String xwho, long xwhen,
                       String xwhat, Map<String, Object> xcontext) {
        if (appid == null || appid.isEmpty()) {
            TrackingSDK.warn("Invalid appid: must not be null or empty");
            appid = "invalid";
        }
        if (xwhat == null || xwhat.isEmpty()) {
            TrackingSDK.warn("Invalid xwhat: must not be null or empty");
            xwhat = "invalid";
        }
        if (xcontext == null) {
            TrackingSDK.warn("Invalid xcontext: must not be null");
            xcontext = new HashMap<>();
        }

        this.appid = appid;
        this.xwho = xwho == null ? "" : xwho;
        this.xwhen = xwhen;
        this.xwhat = xwhat;
        // The map is kept by reference, not copied, so later changes by the caller or through
        // getXcontext show up in toJson.
        this.xcontext = xcontext;

    }

    public String getAppid() {
        return appid;
    }

    public String getXwhat() {
        return xwhat;
    }

    public String getXwho() {
        return xwho;
    }

    public long getXwhen() {
        return xwhen;
    }

    public Map<String, Object> getXcontext() {
        return xcontext;
    }

    /**
     * A JSONException, such as one from a NaN or infinite number value, stops filling at that
     * point, and the partly built object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appid);
            json.put("xwhat", xwhat);
            json.put("xwho", xwho);
            json.put("xwhen", xwhen);

            if (xcontext != null) {
                JSONObject contextJson = new JSONObject();
                for (Map.Entry<String, Object> entry : xcontext.entrySet()) {
                    contextJson.put(entry.getKey(), toJsonValue(entry.getValue()));
                }
                json.put("xcontext", contextJson);
            }
        } catch (JSONException e) {
            // 序列化失败时只记录警告，不抛异常
            TrackingSDK.warn("EventEntity JSON serialization error: " + e.getMessage());
        }
        return json;
    }

    // 把 Map/Iterable/基本类型转为合法JSON值，嵌套的非基本类型转为字符串
    private Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Map) {
            JSONObject nested = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getKey() instanceof String) {
                    Object nestedVal = e.getValue();
                    if (isBasicType(nestedVal)) {
                        nested.put((String) e.getKey(), nestedVal);
                    } else {
                        nested.put((String) e.getKey(), String.valueOf(nestedVal));
                    }
                }
            }
            return nested;
        } else if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(isBasicType(item) ? item : String.valueOf(item));
            }
            return array;
        } else if (isBasicType(value)) {
            return value;
        } else {
            return String.valueOf(value);
        }
    }
    private boolean isBasicType(Object obj) {
        return obj instanceof String || obj instanceof Number || obj instanceof Boolean;
    }
    @Override
    public String toString() {
        // Returns the JSON text, so logging an EventEntity prints its serialised form.
        return toJson().toString();
    }
}
