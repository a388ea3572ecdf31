/*
 * Confirm and cancel button callbacks for a tip dialog.
 */
package com.welbelix.fusionsdk.inf;

/** 提示对话框的按钮回调 */
public interface ICommonTipDialogCallback {

    void onConfirm();

    void onCancel();
}
