package com.welbelix.fusionsdk.resource.utils;

import android.app.Application;

import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;

/** The SDK's texts: string resources looked up by name in the stored application. */
public class ResourceString {

    /** The string resource named key, or key itself when there is none. */
    public static String getString(String key) {
        Application app = UsLocalSaveHelper.getInstance().getFsApplication();
        if (app == null) {
            return key;
        }
        int id = app.getResources().getIdentifier(key, "string", app.getPackageName());
        return id == 0 ? key : app.getString(id);
    }
}
