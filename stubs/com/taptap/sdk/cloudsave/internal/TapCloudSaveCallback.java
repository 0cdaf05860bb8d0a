/*
 * Stand-in for the TapTap cloud save SDK (not served by any registry here): service status codes
 * (300001 not signed in).
 */
package com.taptap.sdk.cloudsave.internal;

public interface TapCloudSaveCallback {
    void onResult(int code);
}
