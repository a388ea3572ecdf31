/*
 * Logs the permission library's errors under one tag; String.valueOf turns a null message into the
 * text "null".
 */
package com.welbelix.permission.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "MkPermission";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
