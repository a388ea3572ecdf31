/*
 * Shows an update prompt built from the mk_game_sdk_update_dialog_layout layout. Its panel, close
 * image and download button are styled from named drawable XML, and its texts come from localized
 * strings. The caller constructs it with an UpdateDialogOnClickLisener, sets the title, version
 * and size, then calls show(). The close image dismisses the dialog and then calls onCancel; the
 * download button only calls onDownload and leaves the dialog open, so the listener decides when
 * to dismiss. Back-press or outside-touch cancellation, allowed when isCanceled is true, closes it
 * without any callback.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbelix.fusionsdk.resource.utils.CustomResourceMgmt;
import com.welbelix.fusionsdk.resource.utils.ResourceString;
import com.welbelix.fusionsdk.resource.utils.ResourceUtils;

public class GameUpdataDialog {

    private Activity activity;
    private Dialog updateDialog;
    private LinearLayout contentLayout;
    private ImageView deleteImageView;
    private Button downloadButton;
    private TextView versionTextView;
    private TextView sizeTextView;
    private TextView titleTextView;

    /**
     * Precondition: the layout must contain the panel, close image and download button tags, since
     * backgrounds and listeners are applied to them without null checks.
     */
    public GameUpdataDialog(Activity activity, boolean isCanceled, final UpdateDialogOnClickLisener clickLisener) {
        this.activity = activity;

        this.updateDialog = new Dialog(activity);

        View dialogLayout = CustomResourceMgmt.getInstance(activity).getLayout("mk_game_sdk_update_dialog_layout");

        this.contentLayout = dialogLayout.findViewWithTag("update_dialog_content_rl");

        this.deleteImageView = dialogLayout.findViewWithTag("update_dialog_delete_im");

        this.downloadButton = dialogLayout.findViewWithTag("update_dialog_download_btn");

        this.versionTextView = dialogLayout.findViewWithTag("update_dialog_version_tv");

        this.sizeTextView = dialogLayout.findViewWithTag("update_dialog_size_tv");

        this.titleTextView = dialogLayout.findViewWithTag("update_dialog_title_tv");

        // Must be requested before setContentView.
        this.updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.updateDialog.setCanceledOnTouchOutside(isCanceled);

        this.updateDialog.setCancelable(isCanceled);

        this.updateDialog.setContentView(dialogLayout);

        this.updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Clearing FLAG_DIM_BEHIND leaves the screen behind the transparent window undarkened, so
        // only the drawable backgrounds set below are visible.
        this.updateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        ResourceUtils.setBackground(this.contentLayout, CustomResourceMgmt.getInstance(activity).getDrawableXML("mk_dr_upadte_dialog_ly_bg"));

        ResourceUtils.setBackground(this.deleteImageView, CustomResourceMgmt.getInstance(activity).getDrawableXML("mk_title_delete"));

        ResourceUtils.setBackground(this.downloadButton, CustomResourceMgmt.getInstance(activity).getDrawableXML("mk_dr_update_dialog_btn_bg"));

        this.downloadButton.setText(ResourceString.getString("game_update_downbtn_txt"));

        this.deleteImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if(clickLisener != null) {
                    clickLisener.onCancel();
                }
            }
        });

        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(clickLisener != null) {
                    clickLisener.onDownload();
                }
            }
        });
    }

    public void setTitle(String title) {
        if(this.titleTextView != null)
            this.titleTextView.setText(title);
    }

    /**
     * Empty or null versions are skipped. Otherwise the text is the localized prefix followed
     * directly by the version: prefix P and "1.2.0" give P1.2.0, with no separator added.
     */
    public void setVersionName(String version) {
        if(this.versionTextView != null && !TextUtils.isEmpty(version)){
            Log.d("version",version);
            this.versionTextView.setText(ResourceString.getString("game_update_version_txt") + version);
        }
    }

    /**
     * The size text is appended to the localized size prefix. A null or empty value leaves the
     * current text.
     */
    public void setFileSize(String size) {
        if(this.sizeTextView != null  && !TextUtils.isEmpty(size))
            this.sizeTextView.setText(ResourceString.getString("game_update_size_txt") + size);
    }

    public void show() {
        // Guarded by isShowing, so repeated calls while the dialog is visible do nothing.
        if((this.updateDialog != null) && (!this.updateDialog.isShowing()))
            this.updateDialog.show();
    }

    /**
     * Closes the dialog only when it is showing and the activity is not finishing. Exceptions are
     * logged via MkLog, so the close image's handler still reaches onCancel.
     */
    public void dismiss() {
        try{
            if((this.updateDialog != null) && (this.updateDialog.isShowing())) {
                if(!this.activity.isFinishing())
                    this.updateDialog.dismiss();
            }

        }catch (Exception e){
            MkLog.e(e.getMessage(),e);
        }
    }


    /**
     * onDownload fires on every download tap, even repeated ones, while onCancel fires only from
     * the close image.
     */
    public interface UpdateDialogOnClickLisener{
        public void onDownload();
        public void onCancel();
    }
}
