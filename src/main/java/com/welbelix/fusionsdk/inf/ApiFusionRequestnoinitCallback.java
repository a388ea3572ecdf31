/*
 * Same request flow as ApiFusionRequestCallback, but the body holds only the game, channel,
 * sub-game and platform IDs, with no device details, before the subclass's handleDataMap adds its
 * own fields. Results and user cancellation go to the IFusionRequestCallback passed in.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Activity;

import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**基于SDK接口的网络请求回调*/
public abstract class ApiFusionRequestnoinitCallback extends ApiRequestCallback {

	
	private Activity context;
	private IFusionRequestCallback fusionRequestCallback;
	

	public ApiFusionRequestnoinitCallback(Activity context, String loadingTip, IFusionRequestCallback fusionRequestCallback) {
		super(context, loadingTip);
		this.context = context;
		this.fusionRequestCallback = fusionRequestCallback;
	}
	
	public ApiFusionRequestnoinitCallback(Activity context, IFusionRequestCallback fusionRequestCallback) {
		super(context);
		this.context = context;
		this.fusionRequestCallback = fusionRequestCallback;
	}
	
	/**
	 * A user cancel is reported as code 10001 with a null map.
	 */
	@Override
	public void onNetworkErrCancelCallback() {
		MkLog.e("玩家取消了网络操作");
		if (this.fusionRequestCallback != null) {
			this.fusionRequestCallback.onFusionSDKRequestCallback(10001, "调用 SDK的API函数发生网络错误", null);
		}
	}

	@Override
	public HashMap<String, Object> getDataMap(FsInitParams params) throws JSONException {
		// Starts with four fixed keys, and handleDataMap runs after them, so subclass values
		// replace any of these on a name clash.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("gameId", MkUtil.getFusionSDKGameID());
		data.put("channelId", MkUtil.getFusionSDKChannelID());
		data.put("subGameId", MkUtil.getFusionSDKSubGameID());
		data.put("platformId", 2);
		this.handleDataMap(params, data);
		return data;
	}
	
	@Override
	public void onApiRequestCallback(int errorCode, String errorMsg, Map<String, Object> map) {
		// Without a callback, results are dropped.
		if (this.fusionRequestCallback != null) {
			this.fusionRequestCallback.onFusionSDKRequestCallback(errorCode, errorMsg, map);
		}
	}
	
	/** 处理网络请求数据 */
	public abstract void handleDataMap(FsInitParams params, final HashMap<String, Object> data) throws JSONException;
	
}
