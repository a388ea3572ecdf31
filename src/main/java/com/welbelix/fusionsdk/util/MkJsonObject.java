package com.welbelix.fusionsdk.util;

import java.util.Map;

import org.json.JSONObject;

/** 请求参数的JSON对象, made from the request map (what ACryptUtils.requestParamsEncrypt takes) */
public class MkJsonObject extends JSONObject {

    public MkJsonObject(Map<String, Object> params) {
        super(params);
    }
}
