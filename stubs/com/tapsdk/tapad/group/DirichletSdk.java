/*
 * Stand-in for the Tap ad SDK (an ad service, not rebuilt here): init succeeds for a positive
 * media id and a non-empty media key, else fails; the answer comes later on the main thread.
 */
package com.tapsdk.tapad.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class DirichletSdk {
    static boolean initialized;

    private DirichletSdk() {}

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String message);
    }

    public static void init(Context context, DirichletAdConfig config, InitListener listener) {
        boolean valid = config.mediaId > 0 && config.mediaKey != null && !config.mediaKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = valid;
            if (valid) listener.onInitSuccess();
            else listener.onInitFail(400, "invalid media id or key");
        });
    }
}
