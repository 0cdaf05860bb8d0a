/*
 * Stand-in for the Tap ad SDK (an ad service, not rebuilt here): showing the ad opens a dialog in
 * place of the video. "看完" reports show, reward and close; "关闭" reports show and close. The ad
 * is valid until shown or destroyed.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.app.AlertDialog;

public class DirichletRewardVideoAd {
    private final long spaceId;
    private final String userId;
    private RewardAdInteractionListener listener;
    private boolean used;

    public DirichletRewardVideoAd(long spaceId, String userId) {
        this.spaceId = spaceId;
        this.userId = userId;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();

        void onRewardVerify(boolean isVerify, int rewardType, String rewardName, int rewardAmount, String customData);

        void onError(int code, String message);
    }

    public boolean isValid() {
        return !used;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        used = true;
        listener = null;
    }

    public void showRewardVideoAd(Activity activity) {
        used = true;
        new AlertDialog.Builder(activity)
            .setTitle("激励视频（本地替身）")
            .setMessage("广告位 " + spaceId)
            .setCancelable(false)
            .setPositiveButton("看完", (dialog, which) -> {
                if (listener == null) return;
                listener.onRewardVerify(true, 0, "reward", 1, userId);
                if (listener != null) listener.onAdClose();
            })
            .setNegativeButton("关闭", (dialog, which) -> {
                if (listener != null) listener.onAdClose();
            })
            .show();
        if (listener != null) listener.onAdShow();
    }
}
