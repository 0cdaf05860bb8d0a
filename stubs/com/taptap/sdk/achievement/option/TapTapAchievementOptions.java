/*
 * Stand-in for the TapTap SDK (not served by any registry here): achievement module options.
 */
package com.taptap.sdk.achievement.option;

import com.taptap.sdk.core.TapTapSdkBaseOptions;

public class TapTapAchievementOptions implements TapTapSdkBaseOptions {
}
