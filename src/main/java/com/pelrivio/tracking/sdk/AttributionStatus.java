/*
 * Holds one immutable attribution result and derives from it whether the device counts as new and
 * whether a given media SDK should be called. The nullable Boolean fields treat null like false.
 */
package com.pelrivio.tracking.sdk;

public final class AttributionStatus {
    public final boolean matched;
    public final Boolean needReAttribution;
    public final Boolean inWhiteList;
    public final String trackingId;
    public final String mediaName;
    public final Long attributedAt;

    public AttributionStatus(boolean matched, Boolean needReAttribution,
            String trackingId, String mediaName, Long attributedAt) {
        // inWhiteList is left null, which isNewDevice treats as false.
        this(matched, needReAttribution, null, trackingId, mediaName, attributedAt);
    }

    public AttributionStatus(boolean matched, Boolean needReAttribution, Boolean inWhiteList,
            String trackingId, String mediaName, Long attributedAt) {
        this.matched = matched;
        this.needReAttribution = needReAttribution;
        this.inWhiteList = inWhiteList;
        this.trackingId = trackingId;
        this.mediaName = mediaName;
        this.attributedAt = attributedAt;
    }

    /**
     * True when the status is unmatched, or when needReAttribution or inWhiteList is Boolean.TRUE;
     * a null field never makes it true.
     */
    public boolean isNewDevice() {
        return !matched
                || Boolean.TRUE.equals(needReAttribution)
                || Boolean.TRUE.equals(inWhiteList);
    }

    public AttributionMedia getMedia() {
        return AttributionMedia.fromValue(mediaName);
    }

    public boolean isMedia(AttributionMedia media) {
        // A null argument gives false, even when mediaName is unrecognised and getMedia also
        // returns null.
        return media != null && media == getMedia();
    }

    /**
     * Checked in order: ORGANIC gives false; a recognised media gives true only for that same
     * constant; an unrecognised non-blank name gives false; a null or blank name falls back to
     * isNewDevice. For example, a null mediaName with matched false gives true for any argument.
     */
    public boolean shouldCallMediaSDK(AttributionMedia media) {
        if (getMedia() == AttributionMedia.ORGANIC) {
            return false;
        }
        AttributionMedia currentMedia = getMedia();
        if (currentMedia != null) {
            return currentMedia == media;
        }
        // 有媒体名称但无法识别时，不按新设备处理
        if (mediaName != null && !mediaName.trim().isEmpty()) {
            return false;
        }
        return isNewDevice();
    }

    @Deprecated
    public boolean shouldAttribution() {
        return isNewDevice();
    }
}
