/*
 * Stand-in for the TapTap events module (not served by any registry here): logs each event's
 * name and properties.
 */
package com.taptap.sdk.events;

import android.util.Log;

import org.json.JSONObject;

public final class TapTapEvent {
    private TapTapEvent() {}

    public static void logEvent(String name, JSONObject properties) {
        Log.i("TapTapEvent", name + " " + properties);
    }
}
