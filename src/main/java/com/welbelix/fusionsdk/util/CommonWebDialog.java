/*
 * Shows a web page inside a borderless, undimmed platform dialog built from the layout named
 * mk_game_sdk_web_dialog_layout, whose child views are found by tag. The caller constructs it,
 * sets the title and the content URL, then calls show(). The cancel button dismisses the dialog
 * and then reports onCancel to the callback. The isCanceled flag governs both back-press and
 * outside-touch cancellation, but that kind of cancellation closes the dialog without calling the
 * callback. Each setter checks its view for null, so a tag missing from the layout turns that
 * setter into a no-op.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelix.fusionsdk.inf.ICommonTipDialogCallback;
import com.welbelix.fusionsdk.resource.utils.CustomResourceMgmt;

public class CommonWebDialog {

    private Activity activity;
    private Dialog commonTipDialog;
    private LinearLayout contentLinearLayout;
    private LinearLayout titleRelativeLayout;
    private LinearLayout tvLinearLayout;
    private TextView titleTextView;
    private WebView contentWebView;
    private Button cancelButton;
    private Button confirmButton;
    private boolean isAutoDismiss = false;

    /**
     * Precondition: the layout must contain the cancel button tag. Its listener is attached
     * without a null check, so a missing view throws NullPointerException here.
     */
    public CommonWebDialog(Activity activity, boolean isCanceled, final ICommonTipDialogCallback actionListener) {
        this.activity = activity;

        this.commonTipDialog = new Dialog(activity);

        View dialogLayout = CustomResourceMgmt.getInstance(activity).getLayout("mk_game_sdk_web_dialog_layout");

        this.contentLinearLayout = dialogLayout.findViewWithTag("tip_dialog_content_ly");

        this.titleRelativeLayout = dialogLayout.findViewWithTag("tip_dialog_title_rl");

        this.tvLinearLayout = dialogLayout.findViewWithTag("tip_dialog_tv_ly");

        this.titleTextView = dialogLayout.findViewWithTag("tip_dialog_title_tv");

        this.contentWebView = dialogLayout.findViewWithTag("tip_dialog_content_tv");

        this.cancelButton = dialogLayout.findViewWithTag("tip_dialog_content_cancel_btn");

        // It must be requested before setContentView, or the platform throws.
        this.commonTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.commonTipDialog.setCanceledOnTouchOutside(isCanceled);

        this.commonTipDialog.setCancelable(isCanceled);

        this.commonTipDialog.setContentView(dialogLayout);

        // Only the layout's own background is visible.
        this.commonTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Clearing FLAG_DIM_BEHIND keeps the activity behind at full brightness, and
        // FLAG_FULLSCREEN on the next line hides the status bar while this window is in front.
        this.commonTipDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        this.commonTipDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses before notifying, so the callback runs with the dialog already closed;
                // a null listener just closes it.
                dismiss();

                if(actionListener != null)
                    actionListener.onCancel();
            }
        });
    }

    private RelativeLayout.LayoutParams getRLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    private LinearLayout.LayoutParams getLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String title) {
        if(this.titleTextView != null)
            this.titleTextView.setText(title);
    }

    /**
     * The string goes straight to WebView.loadUrl, so it must be a full URL; it is not rendered as
     * text or HTML.
     */
    public void setContent(String con) {
        if(this.contentWebView != null) {
            Log.d("dialog", "1");
            this.contentWebView.loadUrl(con);
        }
    }

    public void show() {
        // Guarded by isShowing, so repeated calls while the dialog is visible do nothing.
        if((this.commonTipDialog != null) && (!this.commonTipDialog.isShowing()))
            this.commonTipDialog.show();
    }

    /**
     * Skips dismissing while the activity is finishing, and logs any exception the window raises
     * instead of rethrowing it, so a call during teardown does not crash.
     */
    public void dismiss() {
        try{
            if((this.commonTipDialog != null) && (this.commonTipDialog.isShowing())) {
                if(!this.activity.isFinishing())
                    this.commonTipDialog.dismiss();
            }

        }catch (Exception e){
            MkLog.e(e.getMessage(),e);
        }
    }

    public void setCancelVBtnTxt(String txt){
        if(this.cancelButton != null)
            this.cancelButton.setText(txt);
    }

    public void setConfirmBtnTxt(String txt){
        if(this.confirmButton != null)
            this.confirmButton.setText(txt);
    }

    /**
     * 如果设置此方法，对话框只有一个确认按键
     * */
    public void setOnlyShowConfirm(){
        if(this.cancelButton != null)
            this.cancelButton.setVisibility(View.GONE);
    }

    public void setAutoDismissDialog(){
        this.isAutoDismiss = true;
    }

    /**
     * 移除标题栏，只显示文本信息
     * */
    public void setTitleGone(){
        if(this.titleRelativeLayout != null)
            this.titleRelativeLayout.setVisibility(View.GONE);
    }
}
