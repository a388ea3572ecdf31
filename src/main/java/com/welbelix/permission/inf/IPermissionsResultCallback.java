/*
 * Callback interface that gets each raw system result: request code, names and grant codes.
 */
package com.welbelix.permission.inf;

/**
 * Hears each answer of the system permission dialog, as the activity received it.
 */
public interface IPermissionsResultCallback {

	void resultCallback(int requestCode, String[] permissions, int[] grantResults);
}
