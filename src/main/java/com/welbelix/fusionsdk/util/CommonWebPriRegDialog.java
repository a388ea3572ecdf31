/*
 * Web dialog built from mk_game_sdk_web_dialog_prireg_layout, with two clickable title views that
 * each reload the WebView with a different page. Tapping the first title loads the base URL from
 * MkUtil plus /Web/pri/ and the sub game ID; tapping the second loads /Web/reg/ with the same ID,
 * both read at click time. setContent can load any other URL into the same WebView. The cancel
 * button dismisses the dialog and then calls onCancel. Back-press or outside-touch cancellation,
 * allowed only when isCanceled is true, closes the dialog silently.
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

import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.inf.ICommonTipDialogCallback;
import com.welbelix.fusionsdk.resource.utils.CustomResourceMgmt;

public class CommonWebPriRegDialog {

    private Activity activity;
    private Dialog commonTipDialog;
    private LinearLayout contentLinearLayout;
    private LinearLayout titleRelativeLayout;
    private LinearLayout tvLinearLayout;
    private TextView titleTextView;
    private TextView titleText1View;
    private WebView contentWebView;
    private Button cancelButton;
    private Button confirmButton;
    private boolean isAutoDismiss = false;


    /**
     * Precondition: the layout must hold the cancel button and both title views by tag, because
     * listeners are attached to all three without null checks.
     */
    public CommonWebPriRegDialog(Activity activity, boolean isCanceled, final ICommonTipDialogCallback actionListener){
        this.activity = activity;

        this.commonTipDialog = new Dialog(activity);

        View dialogLayout = CustomResourceMgmt.getInstance(activity).getLayout("mk_game_sdk_web_dialog_prireg_layout");

        this.contentLinearLayout = dialogLayout.findViewWithTag("tip_dialog_content_ly");

        this.titleRelativeLayout = dialogLayout.findViewWithTag("tip_dialog_title_rl");

        this.tvLinearLayout = dialogLayout.findViewWithTag("tip_dialog_tv_ly");

        this.titleTextView = dialogLayout.findViewWithTag("tip_dialog_title_tv");

        this.titleText1View = dialogLayout.findViewWithTag("tip_dialog_title1_tv");

        this.contentWebView = dialogLayout.findViewWithTag("tip_dialog_content_tv");

        this.cancelButton = dialogLayout.findViewWithTag("tip_dialog_content_cancel_btn");

        // Must be requested before setContentView.
        this.commonTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.commonTipDialog.setCanceledOnTouchOutside(isCanceled);

        this.commonTipDialog.setCancelable(isCanceled);

        this.commonTipDialog.setContentView(dialogLayout);

        // Only the layout's background shows.
        this.commonTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.commonTipDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        this.commonTipDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if(actionListener != null)
                    actionListener.onCancel();
            }
        });

        // The URL is assembled on each tap, so changes to the base URL or the sub game ID after
        // construction are picked up. With a base of B and sub game ID 7, the request is
        // B/Web/pri/7.
        this.titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(contentWebView != null) {
                    Log.d("dialog", "1");
                    contentWebView.loadUrl(MkUtil.getFusionSDKRealUrl() + "/Web/pri/"+FusionConfigParamsHelper.getInstance().getSubGameID());
                }
            }
        });
        // Mirrors the first title's handler with /Web/reg/ in place of /Web/pri/, giving
        // B/Web/reg/7 for the same inputs.
        this.titleText1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(contentWebView != null) {
                    Log.d("dialog", "1");
                    contentWebView.loadUrl(MkUtil.getFusionSDKRealUrl()+"/Web/reg/"+FusionConfigParamsHelper.getInstance().getSubGameID());
                }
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

    public void setTitle1(String title) {
        if(this.titleTextView != null)
            this.titleText1View.setText(title);
    }

    /**
     * Passes the string to WebView.loadUrl, replacing whichever pri or reg page a title tap loaded
     * last.
     */
    public void setContent(String con) {
        if(this.contentWebView != null) {
            Log.d("dialog", "1");
            this.contentWebView.loadUrl(con);
        }
    }

    /**
     * Guarded by isShowing, so repeated calls while the dialog is visible do nothing.
     */
    public void show() {
        if((this.commonTipDialog != null) && (!this.commonTipDialog.isShowing()))
            this.commonTipDialog.show();
    }

    /**
     * Does nothing when the dialog is not showing or the activity is finishing; exceptions from
     * the window are logged through MkLog rather than thrown.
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
        // GONE removes the cancel button from the layout entirely, so no button remains that
        // triggers onCancel.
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
