/*
 * Looks up the SDK's layouts and drawables by name through the context most recently passed to
 * getInstance. Each lookup resolves the name to an id first and logs and returns null when the id
 * is 0.
 */
package com.welbelix.fusionsdk.resource.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.welbelix.fusionsdk.util.MkLog;

/**
 * Finds the SDK's layouts and drawables by name (getIdentifier in the app's package) through the
 * context last given to getInstance.
 */
public class CustomResourceMgmt {

    private static CustomResourceMgmt instance;
    private Context context;

    /**
     * Every call replaces the stored context, so later lookups from any caller use the context
     * passed last.
     */
    public static synchronized CustomResourceMgmt getInstance(Context context) {
        if (instance == null) {
            instance = new CustomResourceMgmt();
        }
        instance.context = context;
        return instance;
    }

    /**
     * getIdentifier returns 0 when the name is unknown, which the callers treat as "not found".
     */
    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The inflated layout of that name, null when there is none. */
    public View getLayout(String name) {
        int id = getId(name, "layout");
        if (id == 0) {
            MkLog.e("layout not found: " + name);
            return null;
        }
        // Inflated with no parent, so the root view's layout_ attributes are not applied until it
        // is added to a parent.
        return LayoutInflater.from(context).inflate(id, null);
    }

    /** Resources decode 9-patch PNGs by themselves, so is9Png changes nothing here. */
    public Drawable getDrawable(String name, boolean is9Png) {
        return getDrawableXML(name);
    }

    /** The drawable of that name, null when there is none. */
    public Drawable getDrawableXML(String name) {
        int id = getId(name, "drawable");
        if (id == 0) {
            MkLog.e("drawable not found: " + name);
            return null;
        }
        // Context.getDrawable resolves the drawable against the current theme.
        return context.getDrawable(id);
    }

    /** The normal drawable, with the pressed one while pressed. */
    public Drawable getStatusDrawable(String normal, String pressed, boolean is9Png) {
        // The pressed state must be added first: a StateListDrawable uses the first matching
        // entry, and the empty state set matches everything. If both names are missing, an empty
        // StateListDrawable is returned, never null.
        StateListDrawable states = new StateListDrawable();
        Drawable pressedDrawable = getDrawable(pressed, is9Png);
        Drawable normalDrawable = getDrawable(normal, is9Png);
        if (pressedDrawable != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }
        if (normalDrawable != null) {
            states.addState(new int[]{}, normalDrawable);
        }
        return states;
    }
}
