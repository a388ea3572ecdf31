/*
 * Base class for SDK fragments whose layouts and drawables come from CustomResourceMgmt by string
 * key rather than from generated resource IDs. A subclass calls the two-argument onCreate with a
 * layout key, which stores the resource manager and the layout's root view. onCreateView then
 * gives that same view to the framework, and onActivityCreated runs the initView and setViewStyle
 * hooks on it in that order. The other helpers style single widgets from resource keys, and all of
 * them rely on crMgmt having been set by that onCreate.
 */
package com.welbelix.fusionsdk.resource.base;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelix.fusionsdk.resource.utils.CustomResourceMgmt;
import com.welbelix.fusionsdk.resource.utils.ResourceUtils;

public class BaseFragment extends Fragment {

	protected View contentRootView;
	protected CustomResourceMgmt crMgmt;

	/**
	 * This is an overload, not an override, so the framework never calls it. A subclass must call
	 * it from its own onCreate, or crMgmt stays null and every style helper fails; with a null or
	 * empty layout key contentRootView stays unset.
	 */
	protected void onCreate(Bundle savedInstanceState, String layout) {
		super.onCreate(savedInstanceState);
		if(crMgmt==null){
			crMgmt=CustomResourceMgmt.getInstance(getActivity());
		}
		if(!TextUtils.isEmpty(layout)){
			contentRootView=CustomResourceMgmt.getInstance(getActivity()).getLayout(layout);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the view built in onCreate, so the fragment shows no view when no layout key was
		// given, and the same instance is returned every time this is called.
		return contentRootView;
	}
	/**
	 * 初始化View
	 */
	public void initView(View contentRootView){
		
	}
	/**
	 * 设置View样式
	 */
	public void setViewStyle() {
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs before setViewStyle so a subclass can find and keep its widgets before the
		// styling step uses them.
		initView(contentRootView);
		setViewStyle();
	}

	/*设置按钮样式*/
	public void setCommonButtonStyle(Button configButton,String sendString) {
		configButton.setText(sendString);
		configButton.setTextSize(15f);
		configButton.setTextColor(Color.parseColor("#ffffff"));
		ResourceUtils.setBackground(configButton, crMgmt.getStatusDrawable("mk_exit_button_bg", "mk_exit_bt", true));
	}
	
	/**
	 * Same as setCommonButtonStyle but with black text, the default text size and a different pair
	 * of drawable keys.
	 */
	public void setCommonButtonStyle2(Button configButton,String sendString){
		configButton.setText(sendString);
		configButton.setTextColor(Color.parseColor("#000000"));
		ResourceUtils.setBackground(configButton, crMgmt.getStatusDrawable("mk_btn_orange", "mk_btn_orange_press", true));
	}
	/*设置View背景*/
    public void setViewBackground(View view,String backgroudSrc) {
    	ResourceUtils.setBackground(view, crMgmt.getDrawable(backgroudSrc,false));
    }

	
    /*设置View文字、背景*/
    public void setViewBackground(View view,String text,String backgroudSrc,boolean is9PNG) {
    	ResourceUtils.setBackground(view, crMgmt.getDrawable(backgroudSrc,is9PNG));
		// Text is applied only when the view is a Button or a subclass of it; for any other view
		// the text argument is ignored.
		if(view instanceof Button){
			((Button)view).setText(text);
		}
    }
    /*设置View背景 xml*/
    public void setViewBackgroundDRXML(View view, String backgroudSrc) {
    	ResourceUtils.setBackground(view, crMgmt.getDrawableXML(backgroudSrc));
    }

    /*设置ImageView内容*/
    public void setImageViewSrc(ImageView imageView,String contentKey) {
    	ResourceUtils.setImageViewSrc(imageView, crMgmt.getDrawable(contentKey,false));
    }
    /*设置ImageButton内容*/
    public void setImageButtonSrc(ImageButton imageButton,String contentKey) {
    	ResourceUtils.setImageButtonSrc(imageButton, crMgmt.getDrawable(contentKey,false));
    }


	/**
	 * 设置textview文字
	 * @param textView
	 * @param toStringS
	 * @param color
	 */
	public void setTextViewStyle(TextView textView,String toStringS,String color){
		textView.setText(toStringS);
		// The colour goes through Color.parseColor, so it must be a form that method accepts, such
		// as "#RRGGBB" or "#AARRGGBB"; anything else throws IllegalArgumentException.
		textView.setTextColor(Color.parseColor(color));
		textView.setSingleLine(true);
	}

	public void setTextViewDrawableLeft(TextView textView, String Key) {
		textView.setSingleLine(true);
		Drawable drawable = crMgmt.getDrawable(Key,false);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}
	
	/*设置EditText样式*/
	public void setEditTextStyle(EditText editText,String toString,String backgroudSrc,String textColor,boolean is9PNG) {
		editText.setHint(toString);
		editText.setHintTextColor(Color.parseColor(textColor));
		editText.setTextColor(Color.parseColor(textColor));
		ResourceUtils.setBackground(editText, crMgmt.getDrawable(backgroudSrc,is9PNG));
	}
	/*设置EditText样式*/
	public void setEditTextStyle(EditText editText,String backgroudSrc,String textColor) {
		editText.setHintTextColor(Color.parseColor(textColor));
		editText.setTextColor(Color.parseColor(textColor));
		// One transparent drawable instance goes on both the left and the right, reserving blank
		// space its minimum size wide on each side of the text. Bounds are set first for the same
		// reason as in setTextViewDrawableLeft.
		Drawable leftDrawable = crMgmt.getDrawable("mk_transparent_bg",false);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		editText.setCompoundDrawables(leftDrawable,
				null, leftDrawable, null);
		// Unlike the five-argument overload, this one always passes true as the drawable flag and
		// leaves the hint text unchanged.
		ResourceUtils.setBackground(editText, crMgmt.getDrawable(backgroudSrc,true));
	}

    public void setListViewDivider(ListView view,String backgroudSrc) {
		ResourceUtils.setDivider(view, crMgmt.getDrawable(backgroudSrc,false));
	}
 

}
