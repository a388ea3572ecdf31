/*
 * Entry point to the permission library: one shared handler puts each request's options into a
 * Bundle, hands the caller's callbacks to PermissionHelper and passes the bundle to
 * MkPermissionHelper.startRequest. Runtime requests are tagged AUTO_REQUEST_CODE, or
 * SELF_REQUEST_CODE with an explicit permission array. The install-unknown-apps and overlay
 * permissions instead open the matching system settings screen and are resolved in
 * onActivityResult. The host activity must forward its onActivityResult and
 * onRequestPermissionsResult to this handler. The settings flows report to their callbacks only
 * from there.
 */
package com.welbelix.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.welbelix.permission.constant.PermissionConstant;
import com.welbelix.permission.helper.MkPermissionHelper;
import com.welbelix.permission.helper.PermissionHelper;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.permission.inf.IMkPermissionRefuseCallback;
import com.welbelix.permission.inf.IPermissionsResultCallback;
import com.welbelix.permission.inf.IPermissionsStartCallback;
import com.welbelix.permission.utils.LogUtil;
import com.welbelix.permission.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MkPermissionHandler {

	/**
	 * Created lazily by getInstance and then returned to every caller. Callbacks go to
	 * PermissionHelper's shared setters, so each request sets them again.
	 */
	private static MkPermissionHandler instance;

	public static MkPermissionHandler getInstance() {
		if (instance == null) {
			instance = new MkPermissionHandler();
		}
		return instance;
	}

	public String getVersion(){
		return PermissionConstant.SDK_VERSION;
	}

	/**
	 * Automatic request: only request_type goes into the bundle, and the tips and request-again
	 * flags stay unset. The callback and tip map are stored before startRequest runs.
	 */
	public void createPermissionHandler(Activity activity, Map<String, String> permissionTipMap, IMkPermissionCallback permissionCallback) {
		Bundle bundle = new Bundle();
		bundle.putInt("request_type", PermissionConstant.AUTO_REQUEST_CODE);
		PermissionHelper.getInstance().setMkPermissionCallback(permissionCallback);
		PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
		MkPermissionHelper.getInstance().startRequest(activity,bundle);
	}

	/**
	 * Same as the shorter overload, but also puts the is_show_permission_tips and is_request_again
	 * flags into the bundle.
	 */
	public void createPermissionHandler(Activity activity, Map<String, String> permissionTipMap, boolean isShowTips, boolean requestAgain, IMkPermissionCallback permissionCallback) {
		Bundle bundle = new Bundle();
		bundle.putInt("request_type", PermissionConstant.AUTO_REQUEST_CODE);
		bundle.putBoolean("is_show_permission_tips",isShowTips);
		bundle.putBoolean("is_request_again",requestAgain);
		PermissionHelper.getInstance().setMkPermissionCallback(permissionCallback);
		PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
		MkPermissionHelper.getInstance().startRequest(activity,bundle);
	}

	/**
	 * Also puts handler_request_code into the bundle so the caller picks the request code;
	 * request_type stays AUTO_REQUEST_CODE.
	 */
	public void createPermissionHandler(Activity activity, int requestCode, Map<String, String> permissionTipMap,boolean isShowTips, boolean requestAgain, IMkPermissionCallback permissionCallback) {
		Bundle bundle = new Bundle();
		bundle.putInt("request_type", PermissionConstant.AUTO_REQUEST_CODE);
		bundle.putBoolean("is_show_permission_tips",isShowTips);
		bundle.putBoolean("is_request_again",requestAgain);
		bundle.putInt("handler_request_code", requestCode);
		PermissionHelper.getInstance().setMkPermissionCallback(permissionCallback);
		PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
		MkPermissionHelper.getInstance().startRequest(activity,bundle);
	}

	/**
	 * Requests the given permissions with SELF_REQUEST_CODE. This overload uses the key
	 * is_show_permission_tips_dialog instead of is_show_permission_tips and adds request_times. It
	 * is the only method here that registers a refuse callback.
	 */
	public void requestSelfPermission(Activity activity, String[] permissions, Map<String, String> permissionTipMap, boolean isShowTipDialog, int requestTimes, IMkPermissionCallback permissionCallback, IMkPermissionRefuseCallback permissionRefuseCallback){
		Bundle bundle = new Bundle();
		bundle.putInt("request_type", PermissionConstant.SELF_REQUEST_CODE);
		bundle.putStringArray("permissions",permissions);
		bundle.putBoolean("is_show_permission_tips_dialog",isShowTipDialog);
		bundle.putInt("request_times",requestTimes);
		PermissionHelper.getInstance().setMkPermissionCallback(permissionCallback);
		PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
		PermissionHelper.getInstance().setMkPermissionRefuseCallbak(permissionRefuseCallback);
		MkPermissionHelper.getInstance().startRequest(activity,bundle);
	}

	/**
	 * Minimal self request: the bundle holds only the type and the permission array.
	 */
	public void requestSelfPermission(Activity activity, String[] permissions, Map<String, String> permissionTipMap, IMkPermissionCallback permissionCallback){
		Bundle bundle = new Bundle();
		bundle.putInt("request_type", PermissionConstant.SELF_REQUEST_CODE);
		bundle.putStringArray("permissions",permissions);
		PermissionHelper.getInstance().setMkPermissionCallback(permissionCallback);
		PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
		MkPermissionHelper.getInstance().startRequest(activity,bundle);
	}

	/**
	 * Self request that also carries the is_show_permission_tips and is_request_again flags read
	 * by the automatic overloads.
	 */
	public void requestSelfPermission(Activity activity, String[] permissions, Map<String, String> permissionTipMap,boolean isShowTips, boolean requestAgain, IMkPermissionCallback permissionCallback){
		Bundle bundle = new Bundle();
		bundle.putInt("request_type", PermissionConstant.SELF_REQUEST_CODE);
		bundle.putBoolean("is_show_permission_tips",isShowTips);
		bundle.putBoolean("is_request_again",requestAgain);
		bundle.putStringArray("permissions",permissions);
		PermissionHelper.getInstance().setMkPermissionCallback(permissionCallback);
		PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
		MkPermissionHelper.getInstance().startRequest(activity,bundle);
	}

	/**
	 * This runs outside the runtime request path. If INSTALL_PACKAGES is not declared in the
	 * manifest, it only logs and returns, and the callback is never invoked. If the permission is
	 * already held, the callback fires at once with onAllGranted before onGranted. Otherwise the
	 * callback is stored as the install callback and the unknown-sources settings screen for this
	 * package opens; the outcome comes back through onActivityResult with
	 * REQUEST_INSTALL_PACKAGES_CODE.
	 */
	public void requestInstallPermission4OverOs8(Activity activity, IMkPermissionCallback permissionCallback){
		boolean permissionState = PermissionUtils.permissionIsExistsManifestFile(activity,"android.permission.INSTALL_PACKAGES");
		if (!permissionState){
			LogUtil.e("权限=android.permission.INSTALL_PACKAGES, 没有在清单文件中声明，请先在清单文件中声明后再重新申请！");
			return;
		}
		if (PermissionUtils.isHasInstallPermission(activity)){
			if (permissionCallback != null){
				List<String> callBackList  = new ArrayList<>();
				callBackList.add("android.permission.INSTALL_PACKAGES");
				permissionCallback.onAllGranted();
				permissionCallback.onGranted(callBackList);
			}
			return;
		}
		PermissionHelper.getInstance().setPermissionInstallCallback(permissionCallback);
		Uri packageURI = Uri.parse("package:" + activity.getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		activity.startActivityForResult(intent, PermissionConstant.REQUEST_INSTALL_PACKAGES_CODE);
	}

	/**
	 * Same steps as requestInstallPermission4OverOs8 for the overlay permission. The callback is
	 * stored as the window callback, and the overlay settings screen for this package opens under
	 * REQUEST_SYSTEM_ALERT_WINDOW_CODE.
	 */
	public void requestOverlaysPermission4OverOs6(Activity activity, IMkPermissionCallback permissionCallback){
		boolean permissionState = PermissionUtils.permissionIsExistsManifestFile(activity,"android.permission.SYSTEM_ALERT_WINDOW");
		if (!permissionState){
			LogUtil.e("权限=android.permission.SYSTEM_ALERT_WINDOW, 没有在清单文件中声明，请先在清单文件中声明后再重新申请！");
			return;
		}
		if (PermissionUtils.isHasOverlaysPermission(activity)){
			if (permissionCallback != null){
				List<String> callBackList  = new ArrayList<>();
				callBackList.add("android.permission.SYSTEM_ALERT_WINDOW");
				permissionCallback.onAllGranted();
				permissionCallback.onGranted(callBackList);
			}
			return;
		}
		PermissionHelper.getInstance().setPermissionWindowCallback(permissionCallback);
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivityForResult(intent, PermissionConstant.REQUEST_SYSTEM_ALERT_WINDOW_CODE);
	}

	/**
	 * The two settings-granted permissions are routed to PermissionUtils. Any other name goes
	 * through PermissionChecker with this process's pid, uid and package, and only
	 * PERMISSION_GRANTED returns true. A null name throws inside the try, and any exception yields
	 * false.
	 */
	public boolean checkSelfPermission(Activity activity, String permissionDesc){
		try{
			if (permissionDesc.equals("android.permission.INSTALL_PACKAGES")) {
				return PermissionUtils.isHasInstallPermission(activity);
			} else if (permissionDesc.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
				return PermissionUtils.isHasOverlaysPermission(activity);
			} else {
				int checkSelfPermission = PermissionChecker.checkPermission(activity, permissionDesc, Process.myPid(), Process.myUid(), activity.getPackageName());
				return checkSelfPermission == PackageManager.PERMISSION_GRANTED;
			}
		}catch (Exception e){
			LogUtil.e(e.getMessage(),e);
			return false;
		}
	}

	/**
	 * resultCode and data are ignored; the real permission state is read again after the user
	 * returns from settings. Request codes matching neither constant do nothing.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
		// 处理安装权限跳转后的回调
		if (requestCode == PermissionConstant.REQUEST_INSTALL_PACKAGES_CODE) {
			IMkPermissionCallback permissionCallback = PermissionHelper.getInstance().getPermissionInstallCallback();
			onInstallPermissionResult(activity,"android.permission.INSTALL_PACKAGES",permissionCallback);
		}
		// 处理窗口权限跳转后的回调
		if (requestCode == PermissionConstant.REQUEST_SYSTEM_ALERT_WINDOW_CODE) {
			IMkPermissionCallback permissionCallback = PermissionHelper.getInstance().getPermissionWindowCallback();
			onOverlaysPermissionResult(activity,"android.permission.SYSTEM_ALERT_WINDOW",permissionCallback);
		}
	}

	/**
	 * Lifecycle callbacks are kept in PermissionHelper and shared by all requests.
	 */
	public void setPermissionLifeResultCallback(IPermissionsResultCallback resultCallback){
		PermissionHelper.getInstance().setResultCallback(resultCallback);
	}

	public void setPermissionLifeStartCallback(IPermissionsStartCallback startCallback){
		PermissionHelper.getInstance().setStartCallback(startCallback);
	}

	/**
	 * Without a stored callback nothing is reported. A grant calls onGranted and then
	 * onAllGranted, the reverse of the already-granted shortcut. Otherwise onRefused gets the
	 * one-item list.
	 */
	private void onOverlaysPermissionResult(Activity activity,String permission, IMkPermissionCallback permissionCallback){
		if (permissionCallback == null) {
			return;
		}
		List<String> permissionList = new ArrayList<>();
		permissionList.add(permission);
		if (PermissionUtils.isHasOverlaysPermission(activity)) {// 用户允许了，回调授权
			permissionCallback.onGranted(permissionList);
			permissionCallback.onAllGranted();
		}else{// 用户拒绝了，就直接回调拒绝
			permissionCallback.onRefused(permissionList);
		}
	}

	/**
	 * Same reporting order as onOverlaysPermissionResult, decided by whether the install
	 * permission is now held.
	 */
	private void onInstallPermissionResult(Activity activity,String permission, IMkPermissionCallback permissionCallback){
		if (permissionCallback == null) {
			return;
		}
		List<String> permissionList = new ArrayList<>();
		permissionList.add(permission);
		if (PermissionUtils.isHasInstallPermission(activity)) {
			permissionCallback.onGranted(permissionList);
			permissionCallback.onAllGranted();
		}else{
			permissionCallback.onRefused(permissionList);
		}
	}

	/**
	 * The activity's own onRequestPermissionsResult must call this, so MkPermissionHelper receives
	 * results for requests started through startRequest.
	 */
	public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults){
		MkPermissionHelper.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
	}
}
