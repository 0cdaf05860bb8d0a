/*
 * Stand-in for the TapTap SDK (not served by any registry here): receives compliance results.
 */
package com.taptap.sdk.compliance;

public interface TapTapComplianceCallback {
    void onComplianceResult(int code, String description);
}
