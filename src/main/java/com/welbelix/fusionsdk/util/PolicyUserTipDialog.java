/*
 * Subclasses CommonTipDialog with no changes, so policy and permission tips look and act exactly
 * like common tips; the constructor passes every argument straight through.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;

import com.welbelix.fusionsdk.inf.ICommonTipDialogCallback;

/** The tip dialog used for policy and permission explanations; the same dialog as CommonTipDialog. */
public class PolicyUserTipDialog extends CommonTipDialog {

    public PolicyUserTipDialog(Activity activity, boolean isCanceled, ICommonTipDialogCallback actionListener) {
        super(activity, isCanceled, actionListener);
    }
}
