/*
 * WebView subclass with no added behaviour; the three constructors only pass through, so it can be
 * built in code or inflated from layout XML.
 */
package com.welbelix.fusionsdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class fusionwebview extends WebView {
    public fusionwebview(Context context) {
        super(context);
    }

    public fusionwebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fusionwebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
    }
}
