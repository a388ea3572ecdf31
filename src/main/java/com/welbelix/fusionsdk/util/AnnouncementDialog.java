/*
 * Shows a fixed-size announcement dialog that can't be cancelled and holds either HTML-formatted
 * text or a web page. The constructor inflates the layout through CustomResourceMgmt, looks up its
 * views by tag and wires the back and close icons. setAnnouncementContent then picks text or web
 * mode from the map's "type" entry and chooses which container is visible, and the caller opens
 * the dialog with show. Every path that closes it goes through dismiss, which also reports onClose
 * to the listener given at construction.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbelix.fusionsdk.resource.utils.CustomResourceMgmt;
import com.welbelix.fusionsdk.resource.utils.ResourceUtils;

import java.util.Map;

public class AnnouncementDialog {

	/**
	 * Created once in the constructor and never replaced, so show and dismiss always act on the
	 * same window.
	 */
	private Dialog announcementDialog;
	private Activity mActivity;
	// 公告
	private ScrollView contentScrollView;
	private LinearLayout webLinearLayout;
	
	private ImageView backImageView ;
	private TextView titleTextView;
	private TextView contentTextView;
	private WebView contentWebView;
	private ProgressBar webProgressBar;
	
	private IAnnouncementDialogOnClickLisener dialogOnClickLisener;

	public AnnouncementDialog(Activity activity,IAnnouncementDialogOnClickLisener dialogOnClickLisener) {
		this.announcementDialog = new Dialog(activity);
		this.mActivity = activity;
		this.dialogOnClickLisener=dialogOnClickLisener;

		// Views are found by tag, so the tags below must match the layout's; findViewWithTag
		// returns null for a missing tag, which fails once a listener is attached to that view.
		View view = CustomResourceMgmt.getInstance(activity).getLayout("mk_game_sdk_announcement_dialog_layout");

		RelativeLayout headRelativeLayout = view.findViewWithTag("announcement_dialog_head_rl");
		contentScrollView = view.findViewWithTag("announcement_dialog_name_sl");
		webLinearLayout = view.findViewWithTag("announcement_dialog_web_ly");
	
		ImageView delImageView = view.findViewWithTag("announcement_dialog_delete_im");
		backImageView = view.findViewWithTag("announcement_dialog_back_im");
		titleTextView= view.findViewWithTag("announcement_dialog_title_tv");
		contentTextView= view.findViewWithTag("announcement_dialog_msg_tv");
		contentWebView= view.findViewWithTag("announcement_dialog_wv");
		webProgressBar = view.findViewWithTag("announcement_dialog_web_progress_bar");
		
		ResourceUtils.setBackground(contentScrollView, CustomResourceMgmt.getInstance(activity).getDrawableXML("mk_dr_common_lack_bottom_white_bg"));
		ResourceUtils.setBackground(webLinearLayout, CustomResourceMgmt.getInstance(activity).getDrawableXML("mk_dr_common_lack_bottom_white_bg"));
		ResourceUtils.setBackground(headRelativeLayout, CustomResourceMgmt.getInstance(activity).getDrawableXML("mk_dr_common_button_lack_orange_bg"));
		ResourceUtils.setBackground(delImageView, CustomResourceMgmt.getInstance(activity).getDrawable("mk_title_delete",false));
		ResourceUtils.setBackground(backImageView, CustomResourceMgmt.getInstance(activity).getDrawable("mk_title_back_ic",false));
		// 删除掉Dialog的标题栏
		announcementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		announcementDialog.setCanceledOnTouchOutside(false);
		// Neither the back key nor an outside touch closes the dialog, so the only ways out are
		// the two icons or a call to dismiss.
		announcementDialog.setCancelable(false);
		// The content view is set only after requestWindowFeature, because window features cannot
		// be requested once content has been added.
		announcementDialog.setContentView(view);
		// A transparent window background lets the layout's own drawables give the dialog its
		// visible shape.
		announcementDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Window w = announcementDialog.getWindow();
		WindowManager.LayoutParams wl = w.getAttributes();
		 // Width and height are written into the window's attribute object from PixValue.dip for
		 // 360 by 288.
		 wl.width=PixValue.dip.valueOf(360.0F);
		 wl.height=PixValue.dip.valueOf(288.0F);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back icon first steps back through the WebView's history and closes the
				// dialog only when there is no earlier page; in text mode the icon is hidden.
				if(contentWebView.canGoBack()){
					contentWebView.goBack();
				}else{
					dismiss();
				}
			}
		});
		delImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

	}

	// 公告内容转化 json 设置到 dialog中
	public void setAnnouncementContent(Map<String, Object> mapForJson) {
		try{
				// A missing "type" or a value that isn't a String throws here, and the catch turns
				// that into a dismiss. Any type other than "1" or "2" also dismisses, so the
				// listener's onClose can fire before the dialog was ever shown.
				String contentType = (String) mapForJson.get("type");
				if (contentType.equals("1")) {
					setStrInfo((String) mapForJson.get("title"), (String) mapForJson.get("content"));
					contentScrollView.setVisibility(View.VISIBLE);
					webLinearLayout.setVisibility(View.GONE);
					backImageView.setVisibility(View.GONE);
				} else if(contentType.equals("2")) {
					setWebInfo((String) mapForJson.get("url"));
					contentScrollView.setVisibility(View.GONE);
					webLinearLayout.setVisibility(View.VISIBLE);
					backImageView.setVisibility(View.VISIBLE);
				}else{
					dismiss();
				}
		}catch(Exception e){
			dismiss();
			MkLog.e(e.getMessage(), e);
		}
	}

	// 外部调用 显示
	public void show() {
		try{
			if (announcementDialog != null) {
				// The isShowing check makes repeated calls to show harmless.
				if (!announcementDialog.isShowing()) {
					announcementDialog.show();
				}
			}
		}catch(Exception e){
			MkLog.e(e.getMessage(), e);
		}
			
	}

	// 外部调用 隐藏
	public void dismiss() {
		try{
			if (announcementDialog!= null) {
				if (announcementDialog.isShowing()) {
					announcementDialog.dismiss();
				}
			}
			// onClose runs on every dismiss, even when the dialog was not showing. A listener can
			// therefore get it more than once, for example from a failed setAnnouncementContent
			// and later from a close tap.
			if(dialogOnClickLisener!=null){
				dialogOnClickLisener.onClose();
			}
		}catch(Exception e){
			MkLog.e(e.getMessage(), e);
		}
	}

	private void setStrInfo(String title,String content) {
		// An empty title or content leaves whatever the layout already shows. Content is parsed as
		// HTML, so tags in it render as formatting.
		if(!TextUtils.isEmpty(title)){
			titleTextView.setText(title);
		}
		if(!TextUtils.isEmpty(content)){
			contentTextView.setText(Html.fromHtml(content));
		}
		
	}

	private void setWebInfo(String url) {
		WebSettings webSettings= contentWebView.getSettings();
		// SINGLE_COLUMN lays the page out in one column the width of the view, and JavaScript is
		// enabled for the loaded page.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		contentWebView.setWebChromeClient(new WebChromeClient() { 
	        @Override
	        public void onProgressChanged(WebView view, int progress) { 
	          // The bar hides at 100 percent and becomes visible again on any later lower value,
	          // so it reappears when another page starts loading.
	          if (progress == 100) { 
	            webProgressBar.setVisibility(View.INVISIBLE); 
	          } else { 
		            if (View.INVISIBLE == webProgressBar.getVisibility()) { 
		            	webProgressBar.setVisibility(View.VISIBLE); 
		            } 
		            webProgressBar.setProgress(progress); 
	          } 
	      super.onProgressChanged(view, progress); 
	        } 
	     }); 
		// qq.com 链接交给外部应用打开
        contentWebView.setWebViewClient(new WebViewClient() {
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs without the substring keep the default handling. Matching ones go to an
                // ACTION_VIEW intent, and returning true stops the WebView from loading them
                // itself.
                if(!url.contains("qq.com/")) {
                        return super.shouldOverrideUrlLoading(view, url);
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
                return true;
            }
        });
		// With an empty URL nothing is loaded, though the caller still makes the web container
		// visible.
		if(!TextUtils.isEmpty(url)){
			contentWebView.loadUrl(url);
		}
	}

	public interface IAnnouncementDialogOnClickLisener{
		public void onClose();
	}
	
}
