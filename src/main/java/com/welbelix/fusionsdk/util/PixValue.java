/*
 * Converts a size in a unit to whole pixels on this screen; dip is the only unit, scaled by the
 * system display metrics and then rounded.
 */
package com.welbelix.fusionsdk.util;

import android.content.res.Resources;
import android.util.TypedValue;

/** Unit conversion to pixels on this device's screen. */
public enum PixValue {
    dip {
        @Override
        public int valueOf(float value) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics()));
        }
    };

    public abstract int valueOf(float value);
}
