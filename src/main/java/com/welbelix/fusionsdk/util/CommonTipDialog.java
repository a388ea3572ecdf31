package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbelix.fusionsdk.inf.ICommonTipDialogCallback;
import com.welbelix.fusionsdk.resource.utils.CustomResourceMgmt;

/**
 * Text tip dialog: a title, a content text, a confirm and a cancel button. Its views are looked up
 * by tag in the layout "mk_game_sdk_tip_dialog_layout". A button closes the dialog only when auto
 * dismiss is set for it (or for both), then calls the callback.
 */
public class CommonTipDialog {

    private Activity activity;
    private Dialog commonTipDialog;
    private LinearLayout titleRelativeLayout;
    private TextView titleTextView;
    private TextView contentTextView;
    private Button cancelButton;
    private Button confirmButton;
    private boolean isConfirmAutoDismiss = false;
    private boolean isCancelAutoDismiss = false;

    public CommonTipDialog(Activity activity, boolean isCanceled, final ICommonTipDialogCallback actionListener) {
        this.activity = activity;

        this.commonTipDialog = new Dialog(activity);

        View dialogLayout = CustomResourceMgmt.getInstance(activity).getLayout("mk_game_sdk_tip_dialog_layout");

        this.titleRelativeLayout = dialogLayout.findViewWithTag("tip_dialog_title_rl");

        this.titleTextView = dialogLayout.findViewWithTag("tip_dialog_title_tv");

        this.contentTextView = dialogLayout.findViewWithTag("tip_dialog_content_tv");

        this.cancelButton = dialogLayout.findViewWithTag("tip_dialog_content_cancel_btn");

        this.confirmButton = dialogLayout.findViewWithTag("tip_dialog_content_confirm_btn");

        this.commonTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.commonTipDialog.setCanceledOnTouchOutside(isCanceled);

        this.commonTipDialog.setCancelable(isCanceled);

        this.commonTipDialog.setContentView(dialogLayout);

        this.commonTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.commonTipDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        this.commonTipDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isConfirmAutoDismiss)
                    dismiss();

                if (actionListener != null)
                    actionListener.onConfirm();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isCancelAutoDismiss)
                    dismiss();

                if (actionListener != null)
                    actionListener.onCancel();
            }
        });
    }

    public void setTitle(String title) {
        if (this.titleTextView != null)
            this.titleTextView.setText(title);
    }

    /** Links in spanned content (e.g. clickable policy names) become tappable. */
    public void setContent(CharSequence con) {
        if (this.contentTextView != null) {
            this.contentTextView.setText(con);
            if (con instanceof Spanned)
                this.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void show() {
        if ((this.commonTipDialog != null) && (!this.commonTipDialog.isShowing()))
            this.commonTipDialog.show();
    }

    public void dismiss() {
        try {
            if ((this.commonTipDialog != null) && (this.commonTipDialog.isShowing())) {
                if (!this.activity.isFinishing())
                    this.commonTipDialog.dismiss();
            }
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
    }

    public void setCancelVBtnTxt(String txt) {
        if (this.cancelButton != null)
            this.cancelButton.setText(txt);
    }

    public void setConfirmBtnTxt(String txt) {
        if (this.confirmButton != null)
            this.confirmButton.setText(txt);
    }

    /** Both buttons close the dialog. */
    public void setAutoDismissDialog() {
        this.isConfirmAutoDismiss = true;
        this.isCancelAutoDismiss = true;
    }

    public void setConfirmAutoDismissDialog() {
        this.isConfirmAutoDismiss = true;
    }

    public void setCancelAutoDismissDialog() {
        this.isCancelAutoDismiss = true;
    }

    /**
     * 移除标题栏，只显示文本信息
     * */
    public void setTitleGone() {
        if (this.titleRelativeLayout != null)
            this.titleRelativeLayout.setVisibility(View.GONE);
    }
}
