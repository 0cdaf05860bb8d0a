/*
 * Stand-in for the Tap ad SDK (an ad service, not rebuilt here): after a successful init, a load
 * for a positive space id gives a rewarded video later on the main thread; otherwise onError.
 */
package com.tapsdk.tapad.group;

import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

public class DirichletAdNative {
    public interface RewardVideoAdListener {
        void onRewardVideoAdLoad(DirichletRewardVideoAd ad);

        void onError(int code, String message);
    }

    public void loadRewardVideoAd(DirichletAdRequest request, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!DirichletSdk.initialized) listener.onError(401, "sdk not initialized");
            else if (request.spaceId <= 0) listener.onError(402, "invalid space id");
            else listener.onRewardVideoAdLoad(new DirichletRewardVideoAd(request.spaceId, request.userId));
        });
    }
}
