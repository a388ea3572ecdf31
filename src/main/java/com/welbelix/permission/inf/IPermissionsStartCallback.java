/*
 * Callback interface that gets the permission names just before each system request.
 */
package com.welbelix.permission.inf;

/**
 * Hears the permissions of each system permission request just before it is made.
 */
public interface IPermissionsStartCallback {

	void startCallback(String[] permissions);
}
