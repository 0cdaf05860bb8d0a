/*
 * Stand-in for the TapTap SDK (not served by any registry here): init keeps the application
 * context for the other modules and attaches the initializer, which then reports ready.
 */
package com.taptap.sdk.core;

import android.content.Context;
import android.util.Log;

import com.taptap.sdk.initializer.TapTapSdkInitializer;

public final class TapTapSdk {
    private static Context context;

    private TapTapSdk() {}

    public static void init(Context context, TapTapSdkOptions options, TapTapSdkBaseOptions... modules) {
        TapTapSdk.context = context.getApplicationContext();
        Log.i("TapTapSdk", "init " + options + " with " + modules.length + " module options");
        TapTapSdkInitializer.attach();
    }

    /** The application context given to init, or null before it. */
    public static Context getContext() {
        return context;
    }
}
