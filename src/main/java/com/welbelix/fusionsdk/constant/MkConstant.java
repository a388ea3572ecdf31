/*
 * Holds the SDK's shared constants: storage names, tracking endpoints, companion-app package
 * names, network-error reconnect modes, backend page paths, and request identifiers, where an
 * action string often has a matching numeric request code. Most values are compile-time literals.
 * The two backend host values are instead read from FusionConfigParamsHelper when this class is
 * first initialized. The page paths built from them are therefore fixed from that moment on.
 */
package com.welbelix.fusionsdk.constant;

import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;

public class MkConstant {
	public static final String SHARED_PREFS = "mk_game_sdk_settings";
	public static final String STRING_FORMAT = "utf-8";
	/** SDK根目录路径 */
	public static final String SAVE_PATH = "MkGameSdk";
	/** 数据库存储根地址 */
	public static final String DB_DIR = SAVE_PATH + "/db";
	
	public static final String URL_KEY = "url_key";

	/** 国内埋点上报的接口请求地址 */
	public static final String BI_TRSCKING_DOMESTIC_URL = "http://tracking.gamesdk.example/tracking/?";
	/** 海外埋点上报接口请求地址 */
	public static final String BI_TRSCKING_FOREIGN_URL = "http://tracking.gamesdk.example/tracking/?";
	
	public static String  WXPackageName = "com.tencent.mm";
	public static String  QQPackageName = "com.tencent.mobileqq";
	public static final String MK_COMPONENTS_FILENAME = "mk_thirdcomponent_config";
	public static final int API_NERWORK_ERR_RECONN_NONE = 0; // 有错误，但不会询问重连
	public static final int API_NERWORK_ERR_RECONN_OKCANCEL = 1; // 有错误，取消重连和确认重连
	public static final int API_NERWORK_ERR_RECONN_ONLYOK = 2; // 有错误，只会确认重连
	
	/**
	 * 接口-后台接口请求地址
	 */
	public static final String FUSION_SDK_URL = FusionConfigParamsHelper.getInstance().getSDKParam("host_sdk");
	/**
	 * Read from the "host_report" parameter only once, when the class loads, in the same way as
	 * FUSION_SDK_URL; later changes to the config do not reach this field.
	 */
	public static final String FUSION_SDK_ACTION_URL = FusionConfigParamsHelper.getInstance().getSDKParam("host_report");
	/**
	 * These four page addresses append a fixed path to FUSION_SDK_URL when the class loads. Java
	 * string concatenation turns a null into the text "null", so a missing host_sdk value still
	 * produces a string here rather than an exception.
	 */
	public static final String FUSION_SDK_PRI = FUSION_SDK_URL+"/Web/pri/";// 隐私政策
	public static final String FUSION_SDK_REG = FUSION_SDK_URL+"/Web/reg/";// 注册弹窗
	public static final String FUSION_SDK_TRD = FUSION_SDK_URL+"/Web/threeSdk/"; //三方SDK
	public static final String FUSION_SDK_CHILD = FUSION_SDK_URL+"/Web/childProtect/"; //儿童防沉迷

	public static final String REQUEST_FUSION_STR_INIT = "init";// 初始化
	public static final String REQUEST_FUSION_STR_PRI = "priPopupSwitch";// 是否弹出隐私政策弹窗界面
	public static final String REQUEST_FUSION_STR_GET_TIMSIG = "/openApi/getTIMUserSig";

	public static final String REQUEST_FUSION_STR_LOGIN = "login";// 登录
	public static final String REQUEST_FUSION_STR_SUBMIT_ROLE = "reportRole";// 提交游戏角色信息
	public static final String REQUEST_FUSION_STR_PAY = "createAndroidOrder";// 支付提交
	public static final String REQUEST_FUSION_STR_BI_DATA = "reportAction";// 提交埋点
	 
	
	public static final String REQUEST_FUSION_STR_GET_CHANNELID = "getChannelUid";// 获取渠道码参数

	public static final String REQUEST_BI_STR_TRACKING_HEST = "Beat";

	/**
	 * The numeric request codes start at 10000 and rise by one. Several pair with the action
	 * strings above, e.g. REQUEST_FUSION_LOGIN with "login" and REQUEST_FUSION_GET_CHANNELID with
	 * "getChannelUid", while 10006 has no matching action string here.
	 */
	public static final int REQUEST_FUSION_INIT = 10000;//初始化
	public static final int REQUEST_FUSION_LOGIN = 10001;//登录
	public static final int REQUEST_FUSION_PAY = 10002;//支付
	public static final int REQUEST_FUSION_SUBMIT_ROLE = 10003;//提交游戏角色信息

	public static final int REQUEST_BI_TRACKING_HEAT = 10004; // 国内埋点
	public static final int REQUEST_FUSION_BI_DATA = 10005; // 自研的埋点逻辑
	public static final int REQUEST_FUSION_PAY_NOTIFY = 10006;//支付结果通知

	public static final int REQUEST_FUSION_GET_CHANNELID = 10007; // 获取渠道码

	public static final String REQUEST_PARAMES = "parames";
	public final static String JH_QRLOGIN_METHOD = "qrLogin";
	public final static String JH_CHANGEQRSTATUS_METHOD = "changeQruuidStatus";
	public static final String FUSIONSDK_VERSION = "1.8.8.4"; //sdk 版本号
}
