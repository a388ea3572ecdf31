package com.welbelix.fusionsdk.resource.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

/** Puts drawables on views; a null view is skipped. */
public class ResourceUtils {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setImageViewSrc(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public static void setImageButtonSrc(ImageButton imageButton, Drawable drawable) {
        if (imageButton != null) {
            imageButton.setImageDrawable(drawable);
        }
    }

    public static void setDivider(ListView listView, Drawable drawable) {
        if (listView != null) {
            listView.setDivider(drawable);
        }
    }
}
