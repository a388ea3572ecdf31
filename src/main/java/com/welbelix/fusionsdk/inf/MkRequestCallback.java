/*
 * Request contract used by MkNetWorker: getDataMap runs on the network thread to build the
 * parameters, and onRequestCallback later runs on the main thread with the answer.
 */
package com.welbelix.fusionsdk.inf;

import com.welbelix.fusionsdk.entity.FsInitParams;

import java.util.HashMap;

import org.json.JSONException;

/** 网络请求回调: getDataMap gives the request parameters, onRequestCallback takes the answer */
public interface MkRequestCallback {

    /**
     * MkNetWorker ignores the returned boolean.
     */
    boolean onRequestCallback(int requestType, boolean isNetworkSucc, String result);

    HashMap<String, Object> getDataMap(FsInitParams params) throws JSONException;
}
