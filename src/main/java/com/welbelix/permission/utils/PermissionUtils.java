/*
 * Static checks of what the app may do: whether the manifest declares a permission, and whether
 * the install-unknown-apps and overlay special permissions are held. Android versions without
 * those switches count as always allowed.
 */
package com.welbelix.permission.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {

	/**
	 * Whether the app's manifest declares the permission (uses-permission).
	 */
	public static boolean permissionIsExistsManifestFile(Context context, String permission) {
		try {
			String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested != null) {
				for (String item : requested) {
					// Uses an exact, case-sensitive match against the manifest's requested names;
					// a failed package lookup is logged and counts as not declared.
					if (item.equals(permission)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Whether the app may install packages; below Android 8 there is no such switch.
	 */
	public static boolean isHasInstallPermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return true;
		}
		return context.getPackageManager().canRequestPackageInstalls();
	}

	/**
	 * Whether the app may draw over other apps; below Android 6 it is granted at install.
	 */
	public static boolean isHasOverlaysPermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return Settings.canDrawOverlays(context);
	}
}
