/*
 * Base for requests that carry the full device profile. It builds a request body of game, channel
 * and platform IDs plus device details, lets the subclass add its own fields, and passes results
 * and user cancellation to the IFusionRequestCallback given at construction. The loading-tip
 * constructor makes the base class show a waiting dialog at once.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Activity;

import com.welbelix.fusionsdk.constant.MkConstant;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.util.DeviceUtils;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkMD5;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdk.util.UsStatUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**基于SDK接口的网络请求回调*/
public abstract class ApiFusionRequestCallback extends ApiRequestCallback {

	
	private Activity context;
	private IFusionRequestCallback fusionRequestCallback;
	

	public ApiFusionRequestCallback(Activity context, String loadingTip, IFusionRequestCallback fusionRequestCallback) {
		super(context, loadingTip);
		this.context = context;
		this.fusionRequestCallback = fusionRequestCallback;
	}
	
	public ApiFusionRequestCallback(Activity context, IFusionRequestCallback fusionRequestCallback) {
		super(context);
		this.context = context;
		this.fusionRequestCallback = fusionRequestCallback;
	}
	
	/**
	 * A user cancel after a network error is reported as code 10001 with a null data map.
	 */
	@Override
	public void onNetworkErrCancelCallback() {
		MkLog.e("玩家取消了网络操作");
		if (this.fusionRequestCallback != null) {
			this.fusionRequestCallback.onFusionSDKRequestCallback(10001, "调用SDK的API函数发生网络错误", null);
		}
	}

	@Override
	public HashMap<String, Object> getDataMap(FsInitParams params) throws JSONException {
		// Common fields are put first and handleDataMap runs last, so a subclass can overwrite any
		// of these keys because HashMap.put replaces existing values. The device ID is sent
		// MD5-hashed under imei and devId and unhashed under realImei.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("gameId", MkUtil.getFusionSDKGameID());
		data.put("channelId", MkUtil.getFusionSDKChannelID());
		data.put("subGameId", MkUtil.getFusionSDKSubGameID());
		data.put("platformId", 2);
		data.put("imei", MkMD5.stringToMD5(UsStatUtil.getDeviceID(context)));
		data.put("devId", MkMD5.stringToMD5(UsStatUtil.getDeviceID(context)));
		data.put("sdkVersion", MkConstant.FUSIONSDK_VERSION);
		data.put("buildVersion", DeviceUtils.getAppVersionName(context));
		data.put("deviceType", DeviceUtils.getModel());
		data.put("os", DeviceUtils.getSDKVersion());
		data.put("sim", UsStatUtil.isEmulator(context));//模拟器
		data.put("realImei", UsStatUtil.getDeviceID(context));
		data.put("sysVersion", DeviceUtils.getSysVersion());
		data.put("resolution", DeviceUtils.getResolution(context));
		data.put("memorySize", DeviceUtils.getTotalInternalMemorySize());
		data.put("devCountry", Locale.getDefault().getCountry());
		this.handleDataMap(params, data);
		
		return data;
	}
	
	@Override
	public void onApiRequestCallback(int errorCode, String errorMsg, Map<String, Object> map) {
		// With no callback set, results are silently dropped.
		if (this.fusionRequestCallback != null) {
			this.fusionRequestCallback.onFusionSDKRequestCallback(errorCode, errorMsg, map);
		}
	}
	
	
	/** 处理网络请求数据 */
	public abstract void handleDataMap(FsInitParams params, final HashMap<String, Object> data) throws JSONException;
	
}
