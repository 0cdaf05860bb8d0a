/*
 * Stand-in for the TapTap SDK (not served by any registry here): reports whether init has
 * attached the SDK; once attached, the gatekeeper counts as loaded.
 */
package com.taptap.sdk.initializer;

public final class TapTapSdkInitializer {
    public static final Companion Companion = new Companion();
    private static TapTapSdkInitializer instance;

    private TapTapSdkInitializer() {}

    /** Called by TapTapSdk.init. */
    public static void attach() {
        if (instance == null) instance = new TapTapSdkInitializer();
    }

    public boolean isGatekeeperLoadedSuccessfully() {
        return true;
    }

    public static final class Companion {
        private Companion() {}

        public boolean isAttached() {
            return instance != null;
        }

        public TapTapSdkInitializer getInstance() {
            return instance;
        }
    }
}
