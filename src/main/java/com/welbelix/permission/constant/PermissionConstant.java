/*
 * Holds the permission library's version string and the request codes its helpers pass to the
 * system and match results against. MkPermissionHelper uses AUTO_REQUEST_CODE when a request
 * carries no type.
 */
package com.welbelix.permission.constant;

/**
 * Version and request codes of the permission library. The codes are distinct so each result
 * finds its own request.
 */
public class PermissionConstant {

	public static final String SDK_VERSION = "1.0.0";

	/** Request of the manifest's dangerous permissions (createPermissionHandler). */
	public static final int AUTO_REQUEST_CODE = 2101;

	/** Request of the caller's own permissions (requestSelfPermission). */
	public static final int SELF_REQUEST_CODE = 2102;

	/** Settings screen of the install-unknown-apps permission. */
	public static final int REQUEST_INSTALL_PACKAGES_CODE = 2103;

	/** Settings screen of the overlay permission. */
	public static final int REQUEST_SYSTEM_ALERT_WINDOW_CODE = 2104;
}
