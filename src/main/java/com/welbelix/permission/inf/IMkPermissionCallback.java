/*
 * Receives a request's outcome: the granted list first when there is one, then either all-granted
 * or the list still refused.
 */
package com.welbelix.permission.inf;

import java.util.List;

/**
 * Outcome of a permission request.
 */
public interface IMkPermissionCallback {

	void onGranted(List<String> permissionList);

	void onRefused(List<String> permissionList);

	void onAllGranted();
}
