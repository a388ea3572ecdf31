/*
 * Holds the permission library's callbacks and tip map for the whole process. MkPermissionHelper
 * copies the main callback, the tip map and the refuse callback into a request when it starts. It
 * reads the start and result callbacks afresh at every system request and result, so setting those
 * during a request still takes effect.
 */
package com.welbelix.permission.helper;

import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.permission.inf.IMkPermissionRefuseCallback;
import com.welbelix.permission.inf.IPermissionsResultCallback;
import com.welbelix.permission.inf.IPermissionsStartCallback;

import java.util.Map;

/**
 * Holds the callbacks and the tip map that MkPermissionHandler sets for the next request.
 */
public class PermissionHelper {

	private static PermissionHelper instance;

	/**
	 * Copied into each request at start, so replacing it later changes only later requests.
	 */
	private IMkPermissionCallback mkPermissionCallback;
	/**
	 * Maps a permission name to its tip text; the request keeps this same map object.
	 */
	private Map<String, String> permissionTipMap;
	/**
	 * Cleared by MkPermissionHelper.startRequest right after it is read, so it must be set again
	 * before each request that wants it.
	 */
	private IMkPermissionRefuseCallback mkPermissionRefuseCallbak;
	private IMkPermissionCallback permissionInstallCallback;
	private IMkPermissionCallback permissionWindowCallback;
	private IPermissionsResultCallback resultCallback;
	private IPermissionsStartCallback startCallback;

	/**
	 * Created on first use and shared by every caller.
	 */
	public static PermissionHelper getInstance() {
		if (instance == null) {
			instance = new PermissionHelper();
		}
		return instance;
	}

	public IMkPermissionCallback getMkPermissionCallback() {
		return mkPermissionCallback;
	}

	public void setMkPermissionCallback(IMkPermissionCallback mkPermissionCallback) {
		this.mkPermissionCallback = mkPermissionCallback;
	}

	public Map<String, String> getPermissionTipMap() {
		return permissionTipMap;
	}

	public void setPermissionTipMap(Map<String, String> permissionTipMap) {
		this.permissionTipMap = permissionTipMap;
	}

	public IMkPermissionRefuseCallback getMkPermissionRefuseCallbak() {
		return mkPermissionRefuseCallbak;
	}

	public void setMkPermissionRefuseCallbak(IMkPermissionRefuseCallback mkPermissionRefuseCallbak) {
		this.mkPermissionRefuseCallbak = mkPermissionRefuseCallbak;
	}

	public IMkPermissionCallback getPermissionInstallCallback() {
		return permissionInstallCallback;
	}

	public void setPermissionInstallCallback(IMkPermissionCallback permissionInstallCallback) {
		this.permissionInstallCallback = permissionInstallCallback;
	}

	public IMkPermissionCallback getPermissionWindowCallback() {
		return permissionWindowCallback;
	}

	public void setPermissionWindowCallback(IMkPermissionCallback permissionWindowCallback) {
		this.permissionWindowCallback = permissionWindowCallback;
	}

	public IPermissionsResultCallback getResultCallback() {
		return resultCallback;
	}

	public void setResultCallback(IPermissionsResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public IPermissionsStartCallback getStartCallback() {
		return startCallback;
	}

	public void setStartCallback(IPermissionsStartCallback startCallback) {
		this.startCallback = startCallback;
	}
}
