/*
 * Stand-in for the TapTap compliance service (not rebuilt here): startup approves the user by
 * answering code 500 to the registered callbacks on the main thread, unless exit ends it first.
 */
package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TapTapCompliance {
    private static final List<TapTapComplianceCallback> callbacks = new ArrayList<>();
    private static String userId;

    private TapTapCompliance() {}

    public static void registerComplianceCallback(TapTapComplianceCallback callback) {
        callbacks.add(callback);
    }

    public static void unregisterComplianceCallback(TapTapComplianceCallback callback) {
        callbacks.remove(callback);
    }

    public static void startup(Activity activity, String userId) {
        TapTapCompliance.userId = userId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!userId.equals(TapTapCompliance.userId)) return;
            for (TapTapComplianceCallback callback : new ArrayList<>(callbacks)) {
                callback.onComplianceResult(500, "approved");
            }
        });
    }

    public static void exit() {
        userId = null;
    }
}
