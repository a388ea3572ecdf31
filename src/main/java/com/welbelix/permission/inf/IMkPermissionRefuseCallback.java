/*
 * Callback interface that gets the permissions left refused after all tries.
 */
package com.welbelix.permission.inf;

import java.util.List;

/**
 * Hears the permissions still refused when a request ends.
 */
public interface IMkPermissionRefuseCallback {

	void onPermissionRefused(List<String> refusedList);
}
