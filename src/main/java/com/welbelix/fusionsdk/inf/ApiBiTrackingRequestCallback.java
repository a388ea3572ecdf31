/*
 * Base for BI heartbeat requests: a subclass supplies the request fields, and this class turns the
 * reply into a code, a message and a map for the fusion callback.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Activity;

import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * BI心跳请求的回调: the answer is plain JSON {"errorCode":..,"errorMsg":..,...}; no retry dialog.
 * A network failure or an answer that cannot be read is reported as code 10000.
 */
public abstract class ApiBiTrackingRequestCallback implements MkRequestCallback {

	private Activity context;
	private IFusionRequestCallback fusionRequestCallback;

	public ApiBiTrackingRequestCallback(Activity context, IFusionRequestCallback fusionRequestCallback) {
		this.context = context;
		this.fusionRequestCallback = fusionRequestCallback;
	}

	/**
	 * Gives the subclass a fresh empty map to fill, then returns it as the request parameters.
	 */
	@Override
	public HashMap<String, Object> getDataMap(FsInitParams params) throws JSONException {
		HashMap<String, Object> data = new HashMap<String, Object>();
		this.handleDataMap(params, data);
		return data;
	}

	@Override
	public boolean onRequestCallback(int requestType, boolean isNetworkSucc, String result) {
		MkLog.d("requestType=" + requestType + " 返回内容:\n" + result);
		// 10000 together with the raw result is what reaches the callback when the network failed;
		// that result is then the error text from MkNetWorker.
		int code = 10000;
		String msg = result;
		Map<String, Object> resultMap = null;
		if (isNetworkSucc) {
			try {
				resultMap = MkUtil.getMap4RequestResponseJsonStr(result);
				// A null map keeps code 10000 and the raw result as the message.
				if (resultMap != null) {
					// If errorCode is missing or not a number, the cast or unboxing throws, and
					// the catch reports 10000 with the exception message.
					code = ((Number) resultMap.get("errorCode")).intValue();
					msg = (String) resultMap.get("errorMsg");
				}
			} catch (Exception e) {
				MkLog.e("Bi心跳返回解析失败:" + e.getMessage(), e);
				code = 10000;
				msg = e.getMessage();
			}
		}
		if (this.fusionRequestCallback != null) {
			this.fusionRequestCallback.onFusionSDKRequestCallback(code, msg, resultMap);
		}
		// Always true, whatever the outcome.
		return true;
	}

	/** 处理网络请求数据 */
	public abstract void handleDataMap(FsInitParams params, HashMap<String, Object> data) throws JSONException;
}
