/*
 * Sends the game's analytics events to the TapTap events module: SDK init, login success and
 * failure, logout, and the ad events that TapRewardedAds reports.
 */
package com.sylevan.game;

import com.taptap.sdk.events.TapTapEvent;
import com.taptap.sdk.events.option.TapTapEventOptions;

import org.json.JSONException;
import org.json.JSONObject;

final class TapAnalytics {
    private TapAnalytics() {}

    /** Events module options handed to TapTapSdk.init. */
    static TapTapEventOptions buildOptions() {
        return new TapTapEventOptions();
    }

    static void onSdkInit() {
        logEvent("sdk_init", new JSONObject());
    }

    static void onLoginFail(String reason, int code) {
        try {
            logEvent("login_fail", new JSONObject().put("reason", reason).put("code", code));
        } catch (JSONException ignored) {}
    }

    static void onLoginSuccess(String key, boolean cached) {
        try {
            logEvent("login_success", new JSONObject().put("account_key", key).put("cached", cached));
        } catch (JSONException ignored) {}
    }

    static void onLogout() {
        logEvent("logout", new JSONObject());
    }

    static void logEvent(String name, JSONObject properties) {
        TapTapEvent.logEvent(name, properties);
    }
}
