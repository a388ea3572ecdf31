/*
 * Keeps one shared, full-screen, translucent loading dialog. showLoadingDialog closes any previous
 * one, then builds a new non-cancelable dialog from the mk_custom_dialog layout;
 * dismissLoadingDialog closes it.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.welbelix.fusionsdk.resource.utils.CustomResourceMgmt;

public class DialogUtil implements DialogInterface.OnCancelListener {
	private Dialog  loadingDialog = null;
	public static DialogUtil dialogUtil = null ;
	public static DialogUtil getInstance(){
		if(null==dialogUtil){
			dialogUtil = new DialogUtil() ;
		}
		return dialogUtil;
	}

	/**
	 * Constructs a new instance.
	 */
	public DialogUtil() {
	}

	/**
	 * Show loading dialog.
	 *
	 */
	public synchronized void showLoadingDialog(Context context,  String message) {
		synchronized(context){
			// The previous dialog is dismissed before the finishing check, so a call for a
			// finishing activity still clears the old spinner and shows nothing new.
			dismissLoadingDialog();
			if (context instanceof Activity) {
				if(((Activity)context).isFinishing()){
					return;
				}
			}
			loadingDialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
			View customRoot = CustomResourceMgmt.getInstance(context).getLayout("mk_custom_dialog");
			loadingDialog.setContentView(customRoot);
			loadingDialog.setCancelable(false);
			loadingDialog.setOnCancelListener(this);
			loadingDialog.show();
		}
	}

	/**
	 * Dismiss loading dialog.
	 */
	public synchronized void dismissLoadingDialog() {
		try {
			// The field is not cleared after dismissing, so repeated calls just find the dialog
			// not showing.
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			MkLog.e("dismissLoadingDialog"+e.getMessage(),e);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		MkLog.e("DialogInterface,onCancel");
	}

}
