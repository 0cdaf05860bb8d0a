/*
 * Options of the TapTap achievement module, handed to TapTapSdk.init.
 */
package com.sylevan.game;

import com.taptap.sdk.achievement.option.TapTapAchievementOptions;

final class TapAchievements {
    private TapAchievements() {}

    static TapTapAchievementOptions buildOptions() {
        return new TapTapAchievementOptions();
    }
}
