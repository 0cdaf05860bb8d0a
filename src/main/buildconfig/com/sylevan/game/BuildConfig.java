/*
 * Generated at build time from the pom's tap.ad.* properties (set real ones with -Dtap.ad.mediaId=...).
 */
package com.sylevan.game;

public final class BuildConfig {
    public static final String TAP_AD_MEDIA_ID = "${tap.ad.mediaId}";
    public static final String TAP_AD_MEDIA_KEY = "${tap.ad.mediaKey}";
    public static final String TAP_AD_SLOT_ID = "${tap.ad.slotId}";

    private BuildConfig() {}
}
