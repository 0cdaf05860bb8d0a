/*
 * Stand-in for the TapTap SDK (not served by any registry here): events module options.
 */
package com.taptap.sdk.events.option;

import com.taptap.sdk.core.TapTapSdkBaseOptions;

public class TapTapEventOptions implements TapTapSdkBaseOptions {
}
