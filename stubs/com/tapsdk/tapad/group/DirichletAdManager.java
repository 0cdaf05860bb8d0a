/*
 * Stand-in for the Tap ad SDK (an ad service, not rebuilt here): creates the ad loader.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

public final class DirichletAdManager {
    private static final DirichletAdManager INSTANCE = new DirichletAdManager();

    private DirichletAdManager() {}

    public static DirichletAdManager get() {
        return INSTANCE;
    }

    public DirichletAdNative createAdNative(Activity activity) {
        return new DirichletAdNative();
    }
}
