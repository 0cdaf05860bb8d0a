/*
 * Stand-in for the TapTap SDK (not served by any registry here): the common type of the module
 * options handed to TapTapSdk.init.
 */
package com.taptap.sdk.core;

public interface TapTapSdkBaseOptions {
}
