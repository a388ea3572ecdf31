/*
 * Turns a bundle of options into a permission request, may show a tip dialog first, asks the
 * system, and reports the outcome through the callbacks held by PermissionHelper. startRequest
 * builds a Request and calls ask. ask either finishes or calls requestPermissions, which stores
 * the Request as pending. onRequestPermissionsResult takes the pending request back, records the
 * grants and calls ask again. The cycle repeats until all are granted or no tries are left, and
 * then finish fires the callbacks once.
 */
package com.welbelix.permission.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.welbelix.permission.constant.PermissionConstant;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.permission.inf.IMkPermissionRefuseCallback;
import com.welbelix.permission.inf.IPermissionsResultCallback;
import com.welbelix.permission.inf.IPermissionsStartCallback;
import com.welbelix.permission.utils.LogUtil;
import com.welbelix.permission.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the runtime permission requests MkPermissionHandler starts. A request asks only the
 * declared, not yet granted permissions; the answer comes back through onRequestPermissionsResult,
 * which the host activity forwards. One request waits at a time; a new one replaces it.
 */
public class MkPermissionHelper {

	private static MkPermissionHelper instance;

	/**
	 * The request waiting for its answer.
	 */
	private Request pending;

	private static class Request {
		int requestCode;
		/** The request's declared permissions. */
		List<String> permissions = new ArrayList<>();
		/** Those of them granted so far. */
		List<String> granted = new ArrayList<>();
		boolean showTips;
		/** How many more times the system dialog may be shown. */
		int timesLeft;
		IMkPermissionCallback callback;
		IMkPermissionRefuseCallback refuseCallback;
		Map<String, String> tipMap;
	}

	public static MkPermissionHelper getInstance() {
		if (instance == null) {
			instance = new MkPermissionHelper();
		}
		return instance;
	}

	/**
	 * The callbacks are taken from PermissionHelper now, so a later request that sets others does
	 * not redirect this one's outcome. The refuse callback belongs to this request only.
	 */
	public void startRequest(Activity activity, Bundle bundle) {
		int requestType = bundle.getInt("request_type", PermissionConstant.AUTO_REQUEST_CODE);
		String[] permissions = requestType == PermissionConstant.SELF_REQUEST_CODE
				? bundle.getStringArray("permissions") : getManifestDangerousPermissions(activity);

		Request request = new Request();
		request.requestCode = bundle.getInt("handler_request_code", requestType);
		request.showTips = bundle.getBoolean("is_show_permission_tips") || bundle.getBoolean("is_show_permission_tips_dialog");
		int times = bundle.getInt("request_times", 0);
		// Example: request_times 0 with is_request_again set gives 2 tries, so the system dialog
		// shows at most twice; without the flag it is 1. A positive request_times overrides the
		// flag.
		if (times < 1) {
			times = bundle.getBoolean("is_request_again") ? 2 : 1;
		}
		request.timesLeft = times;
		request.callback = PermissionHelper.getInstance().getMkPermissionCallback();
		request.tipMap = PermissionHelper.getInstance().getPermissionTipMap();
		request.refuseCallback = PermissionHelper.getInstance().getMkPermissionRefuseCallbak();
		// Cleared right after it is read, so the next request starts with no refuse callback
		// unless its caller sets one again.
		PermissionHelper.getInstance().setMkPermissionRefuseCallbak(null);

		if (permissions != null) {
			for (String permission : permissions) {
				// Permissions the manifest does not declare are logged and left out of the request
				// entirely.
				if (!PermissionUtils.permissionIsExistsManifestFile(activity, permission)) {
					LogUtil.e("权限=" + permission + ", 没有在清单文件中声明，请先在清单文件中声明后再重新申请！");
					continue;
				}
				// Skipping duplicates keeps permissions and granted free of repeats, so each name
				// appears once in the callbacks.
				if (request.permissions.contains(permission)) {
					continue;
				}
				request.permissions.add(permission);
				// Permissions already granted are recorded now, so ask leaves them out of the
				// system dialog while finish still lists them as granted.
				if (PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_GRANTED) {
					request.granted.add(permission);
				}
			}
		}
		// With no permissions at all, ask goes straight to finish, which gives onGranted an empty
		// list and then calls onAllGranted.
		ask(activity, request);
	}

	/**
	 * Asks the request's permissions not granted yet; when none is left, reports at once.
	 */
	private void ask(final Activity activity, final Request request) {
		List<String> toAsk = new ArrayList<>();
		for (String permission : request.permissions) {
			if (!request.granted.contains(permission)) {
				toAsk.add(permission);
			}
		}
		if (toAsk.isEmpty() || request.timesLeft < 1) {
			finish(request);
			return;
		}
		final String[] askArray = toAsk.toArray(new String[0]);
		// Tips cover only the permissions about to be asked; an empty result (tips off, no map, or
		// no text for them) skips the dialog.
		String tips = getTips(request, toAsk);
		if (TextUtils.isEmpty(tips)) {
			requestPermissions(activity, request, askArray);
			return;
		}
		// The dialog cannot be cancelled and has one button, so the only way out leads on to the
		// system request.
		new AlertDialog.Builder(activity)
				.setMessage(tips)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(activity, request, askArray);
					}
				})
				.show();
	}

	private void requestPermissions(Activity activity, Request request, String[] permissions) {
		// Stored before the call, so the result that comes back later through the activity finds
		// its request.
		pending = request;
		// Each system dialog uses one try; with 2 tries, the first ask and one re-ask of the
		// refused permissions can happen.
		request.timesLeft--;
		IPermissionsStartCallback startCallback = PermissionHelper.getInstance().getStartCallback();
		if (startCallback != null) {
			startCallback.startCallback(permissions);
		}
		activity.requestPermissions(permissions, request.requestCode);
	}

	/**
	 * Results of other request codes are not this library's and are ignored.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		Request request = pending;
		// A result with another code leaves pending untouched, so this library's own result can
		// still arrive later.
		if (request == null || requestCode != request.requestCode) {
			return;
		}
		pending = null;
		// Receives the raw arrays before any grant is recorded, including refusals.
		IPermissionsResultCallback resultCallback = PermissionHelper.getInstance().getResultCallback();
		if (resultCallback != null) {
			resultCallback.resultCallback(requestCode, permissions, grantResults);
		}
		if (permissions != null && grantResults != null) {
			// Walks both arrays up to the shorter length; only answers for this request's
			// permissions count, and each grant is added once.
			for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED
						&& request.permissions.contains(permissions[i])
						&& !request.granted.contains(permissions[i])) {
					request.granted.add(permissions[i]);
				}
			}
		}
		// Asks the refused ones again while the request has tries left, else reports.
		ask(activity, request);
	}

	/**
	 * onGranted lists the request's permissions held now; it is heard whenever any is held, and
	 * also when all are (even none). Then onAllGranted, or onRefused with those still refused.
	 */
	private void finish(Request request) {
		// Example: for permissions [A, B] with only A granted, onGranted([A]) and onRefused([B])
		// are called, and the refuse callback gets [B]; if none is granted, onGranted is skipped.
		List<String> refused = new ArrayList<>();
		for (String permission : request.permissions) {
			if (!request.granted.contains(permission)) {
				refused.add(permission);
			}
		}
		if (request.callback != null) {
			if (!request.granted.isEmpty() || refused.isEmpty()) {
				request.callback.onGranted(new ArrayList<>(request.granted));
			}
			if (refused.isEmpty()) {
				request.callback.onAllGranted();
			} else {
				request.callback.onRefused(refused);
			}
		}
		if (!refused.isEmpty() && request.refuseCallback != null) {
			request.refuseCallback.onPermissionRefused(refused);
		}
	}

	/**
	 * The tip map's texts (keyed by permission) of the permissions about to be asked, one a line.
	 */
	private String getTips(Request request, List<String> permissions) {
		if (!request.showTips || request.tipMap == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (String permission : permissions) {
			String tip = request.tipMap.get(permission);
			if (!TextUtils.isEmpty(tip)) {
				if (builder.length() > 0) {
					builder.append("\n");
				}
				builder.append(tip);
			}
		}
		return builder.toString();
	}

	/**
	 * The permissions the manifest declares whose protection level is dangerous.
	 */
	private String[] getManifestDangerousPermissions(Activity activity) {
		List<String> list = new ArrayList<>();
		try {
			PackageManager packageManager = activity.getPackageManager();
			String[] requested = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested != null) {
				for (String permission : requested) {
					try {
						PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
						// protectionLevel also carries flag bits, so masking with
						// PROTECTION_MASK_BASE compares only the base level; a dangerous
						// permission with extra flags still matches.
						if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
							list.add(permission);
						}
					} catch (PackageManager.NameNotFoundException e) {
						// A name the system does not know is logged and skipped, and the remaining
						// permissions are still checked.
						LogUtil.e("未知权限=" + permission);
					}
				}
			}
		} catch (Exception e) {
			// Any other failure is logged, and whatever was found so far is returned, possibly an
			// empty array, which makes the request finish at once as all granted.
			LogUtil.e(e.getMessage(), e);
		}
		return list.toArray(new String[0]);
	}
}
