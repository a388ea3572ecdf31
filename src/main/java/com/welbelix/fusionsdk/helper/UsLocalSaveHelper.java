/*
 * Holds the SDK's shared runtime state in one lazily created singleton that any class reaches
 * through getInstance(). Stored values include the application and its context, tokens, init and
 * pay parameters, role info, the listener, extension maps and a per-tag record of SDK init
 * results. Values are written with setters and read back later from anywhere, so a getter returns
 * whatever was last set, or the field's default if nothing was. A few getters compute or
 * substitute values: role info, the error-tip flag and the log level fall back to defaults when
 * nothing is stored, and the SDK name and game ID come from FusionConfigParamsHelper.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Application;
import android.content.Context;

import com.welbelix.fusionsdk.entity.ApiLoginAccount;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.inf.IAdapterHelperCallback;
import com.welbelix.fusionsdk.listener.FusionSDKListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Fusion SDK全局临时变量保存
 */

public class UsLocalSaveHelper {

	/**
	 * Private so that getInstance() is the only way to reach the shared instance.
	 */
	private UsLocalSaveHelper() {

	}

	/**
	 * The JVM initializes Holder only when getInstance() first touches it, so INSTANCE is created
	 * once, on first use, without explicit locking.
	 */
	private static class Holder {
		static final UsLocalSaveHelper INSTANCE = new UsLocalSaveHelper();
	}

	public static UsLocalSaveHelper getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Null until setFsApplication is called, and the getter returns it as stored.
	 */
	private Application fsApplication; // 自定义的Application全局变量,整个游戏运行时都会存在
	public Application getFsApplication() {
		return fsApplication;
	}

	public void setFsApplication(Application fusionsdkApplication) {
		this.fsApplication = fusionsdkApplication;
	}

	/**
	 * Starts empty rather than null, like the other String fields here, so readers can call string
	 * methods before any setter runs.
	 */
	private String userToken = "";  // 用户Token
    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

	private Context fsApplicationContext; // 自定义的Application的上下文

	public Context getFsApplicationContext() {
		return fsApplicationContext;
	}

	public void setFsApplicationContext(Context fsApplicationContext) {
		this.fsApplicationContext = fsApplicationContext;
	}

	/**
	 * Null until setUsInitParams runs. isShowErrTip and getLogLevel guard against null, but
	 * getUsInitParams returns it unchecked, and ApiRequestCallback dereferences it on a network
	 * failure.
	 */
	private FsInitParams fsInitParams = null; // 初始化参数

	private FsPayParams fsPayParams = null; // 支付参数

	private boolean isLogoutState = false; // 是否处于登出状态

	private FsOrderInfo usOrderInfo; // 订单信息

	public FsOrderInfo getUsOrderInfo() {
		return usOrderInfo;
	}

	public void setUsOrderInfo(FsOrderInfo usOrderInfo) {
		this.usOrderInfo = usOrderInfo;
	}

	private GameRoleInfo usGameRoleInfo = null; // 游戏角色信息

	public GameRoleInfo getUsGameRoleInfo() {
		// While nothing is stored, each call builds a new GameRoleInfo from two empty strings and
		// does not keep it, so changes made to the returned object are lost on the next call.
		if (usGameRoleInfo == null) {
			return GameRoleInfo.getInstance("", "");
		}
		return this.usGameRoleInfo;
	}

	public void setUsGameRoleInfo(GameRoleInfo usGameRoleInfo) {
		this.usGameRoleInfo = usGameRoleInfo;
	}

	private FusionSDKListener fsListener; // SDK内部监听器

	/**
	 * Null until set, and returned as the same map reference, so callers share and can mutate it.
	 */
	private Map<String, String> gameData = null; // 游戏扩展数据

	public Map<String, String> getGameData() {
		return gameData;
	}

	public void setGameData(Map<String, String> gameData) {
		this.gameData = gameData;
	}

	private String fsRealRequestUrl = ""; // 真实的HTTP请求URL

	private String currentLanguage = ""; // 记录当前系统语言

	public String getCurrentLanguage() {
        return currentLanguage;
    }

	public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

	private IAdapterHelperCallback adapterHelperCallback; // 各类Adapter的助手类回调函数

	public IAdapterHelperCallback getAdapterHelperCallback() {
        return adapterHelperCallback;
    }

    public void setAdapterHelperCallback(IAdapterHelperCallback adapterHelperCallback) {
        this.adapterHelperCallback = adapterHelperCallback;
    }

    private boolean isBuglyInitSuccess = false;

    public boolean isBuglyInitSuccess() {
        return isBuglyInitSuccess;
    }

    public void setBuglyInitSuccess(boolean buglyInitSuccess) {
        isBuglyInitSuccess = buglyInitSuccess;
    }



	private String channelName = "";
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * Separate from userToken and accessToken; each of the three is set and read on its own.
	 */
	private String fusionToken = "";  // Fusion Token
    public String getFusionToken() {
        return fusionToken;
    }

    public void setFusionToken(String fusionToken) {
        this.fusionToken = fusionToken;
    }

	/**
	 * Per-tag init outcome with three states: absent means not reported yet, true means finished
	 * and false means failed. A repeated call for the same tag overwrites the earlier result.
	 */
	private Map<String, Boolean> sdkInitMap = new HashMap<String, Boolean>();

	public void setSdkInitFinished(String tag) {
		sdkInitMap.put(tag, true);
	}

	public void setSdkInitFailed(String tag) {
		sdkInitMap.put(tag, false);
	}

	public boolean isSdkInitFinished(String tag) {
		// Boolean.TRUE.equals maps both a missing tag (null) and a failed one (false) to false.
		// For example, a tag that was never reported returns false, just as one passed to
		// setSdkInitFailed does.
		return Boolean.TRUE.equals(sdkInitMap.get(tag));
	}

	public boolean isShowErrTip() {
		// False until init params are stored, so no error tips are shown before init.
		if (fsInitParams != null) {
			return fsInitParams.showErrTip;
		}
		return false;
	}

	public boolean isShowLoadingDialog() {
        // Always true. ApiRequestCallback therefore shows the loading dialog whenever it is built
        // with a loading tip.
        return true;
	}

	public int getLogLevel() {
		if (fsInitParams != null) {
			return fsInitParams.logLevel;
		}
		// Falls back to 1 while no init params are stored.
		return 1;
	}

	public String getSdkName() {
		// Delegates to FusionConfigParamsHelper, so the value comes from that helper and not from
		// this object's own fields.
		return FusionConfigParamsHelper.getInstance().getSDKName();
	}

	public int getGameID() {
		return FusionConfigParamsHelper.getInstance().getGameID();
	}

	public FsInitParams getUsInitParams() {
		return fsInitParams;
	}

	public void setUsInitParams(FsInitParams fsInitParams) {
		this.fsInitParams = fsInitParams;
	}

	public FsPayParams getUsPayParams() {
		return fsPayParams;
	}

	public void setUsPayParams(FsPayParams fsPayParams) {
		this.fsPayParams = fsPayParams;
	}

	public FusionSDKListener getUsListener() {
		return fsListener;
	}

	public void setUsListener(FusionSDKListener fsListener) {
		this.fsListener = fsListener;
	}

	/**
	 * Starts as an empty ApiLoginAccount, so the getter is non-null until a caller sets null.
	 */
	private ApiLoginAccount sdkUserLoginRet = new ApiLoginAccount();


	private String accessToken = "";

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String loginToken) {
		this.accessToken = loginToken;
	}

	public ApiLoginAccount getSdkUserLoginRet() {
		return sdkUserLoginRet;
	}

	public void setSdkUserLoginRet(ApiLoginAccount sdkUserLoginRet) {
		this.sdkUserLoginRet = sdkUserLoginRet;
	}

	private int accountID = 0;

	public int getAccountID() {
		return accountID;
	}

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	private String accountName = "";

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

    /**
     * The pay, login and role extension maps all start as null and are handed out by reference.
     */
    private Map<String, String> fsPayExts = null;

	public Map<String, String> getUsPayExts() {
		return fsPayExts;
	}

	public void setUsPayExts(Map<String, String> fsPayExts) {
		this.fsPayExts = fsPayExts;
	}

    private Map<String, Object> fsLoginExts = null;

	public Map<String, Object> getUsLoginExts() {
		return fsLoginExts;
	}

	public void setUsLoginExts(Map<String, Object> fsLoginExts) {
		this.fsLoginExts = fsLoginExts;
	}

    private Map<String, String> fsRoleExts = null;

	public Map<String, String> getUsRoleExts() {
		return fsRoleExts;
	}

	public void setUsRoleExts(Map<String, String> fsRoleExts) {
		this.fsRoleExts = fsRoleExts;
	}

    public boolean isLogoutState() {
		return isLogoutState;
	}

	public void setLogoutState(boolean isLogoutState) {
		this.isLogoutState = isLogoutState;
	}

	public String getFsRealRequestUrl() {
        return fsRealRequestUrl;
    }

	public void setFsRealRequestUrl(String fsRealRequestUrl) {
        this.fsRealRequestUrl = fsRealRequestUrl;
    }

    private String sdkAdapterUid = "";
    public String getSdkAdapterUid() {
        return sdkAdapterUid;
    }
    public void setSdkAdapterUid(String sdkAdapterUid) {
        this.sdkAdapterUid = sdkAdapterUid;
    }

    private String biCreative = "";

    public String getBiCreative() {
        return biCreative;
    }

    public void setBiCreative(String biCreative) {
        this.biCreative = biCreative;
    }


	private int isReview = 0;
	public int isReview() {
		return isReview;
	}
	public void setReview(int review) {
		isReview = review;
	}

	/**
	 * 客户端支付所需参数
	 */
	private FsPayParams csFsPayParams = null;

	public FsPayParams getCsFsPayParams() {
		return csFsPayParams;
	}

	public void setCsFsPayParams(FsPayParams csFsPayParams) {
		this.csFsPayParams = csFsPayParams;
	}
	/**
	 * 客户端支付回调所需参数
	 */
	private GameRoleInfo csGameRoleInfo = null;

	public GameRoleInfo getCsGameRoleInfo() {
		return csGameRoleInfo;
	}

	public void setCsGameRoleInfo(GameRoleInfo csGameRoleInfo) {
		this.csGameRoleInfo = csGameRoleInfo;
	}

	/**
	 * Defaults to false, and only setInvadeFsPay changes it.
	 */
	private boolean isInvadeFsPay = false;

	public boolean isInvadeFsPay() {
		return isInvadeFsPay;
	}

	public void setInvadeFsPay(boolean isInvadeFsPay) {
		this.isInvadeFsPay = isInvadeFsPay;
	}

}
