/*
 * Lists the attribution media sources the tracking SDK recognises, each paired with a lowercase
 * text name; value() gives that name, and fromValue maps a name back to its constant.
 */
package com.pelrivio.tracking.sdk;

import java.util.Locale;

public enum AttributionMedia {
    BYTEDANCE("bytedance"),
    TENCENTAMS("tencentams"),
    KUAISHOU("kuaishou"),
    BILIBILI("bilibili"),
    UC("uc"),
    IQIYI("iqiyi"),
    BAIDUSEARCH("baidusearch"),
    BAIDUFEED("baidufeed"),
    WEIBO("weibo"),
    UCSEARCH("ucsearch"),
    YUNKAI("yunkai"),
    TAPTAP("taptap"),
    XUNLEI("xunlei"),
    XINGTU("xingtu"),
    XIAOHONGSHU("xiaohongshu"),
    ORGANIC("organic");

    private final String value;

    AttributionMedia(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Trims and lowercases with Locale.ROOT before comparing, so " Organic " gives ORGANIC and
     * casing does not depend on the device locale; null or any unknown name gives null rather than
     * an exception.
     */
    public static AttributionMedia fromValue(String value) {
        if (value == null) {
            return null;
        }
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        for (AttributionMedia media : values()) {
            if (media.value.equals(normalized)) {
                return media;
            }
        }
        return null;
    }
}
