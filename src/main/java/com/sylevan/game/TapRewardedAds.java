/*
 * Shows rewarded video ads from the Tap advertising SDK for one Activity and reports each outcome
 * to a caller-supplied consumer as a success flag plus a message. A request is served in one of
 * three ways: from a cached ad that is still valid, by joining an in-flight Preload for the same
 * account and slot, or by a fresh load once the SDK is initialized. SDK initialization is static,
 * so one Initialization is shared across instances, and only its current owner hears the result.
 * At most one Request is active at a time, and its finish schedules a refill preload. SDK
 * callbacks are reposted to the MAIN handler before they touch shared fields, and every timer also
 * runs there.
 */
package com.sylevan.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host calls warmup after creating this, forwards onHostPause and onHostResume from the
 * Activity lifecycle, calls request on demand, and calls close at the end. After close, request,
 * warmup and onHostResume all return early.
 */
final class TapRewardedAds {
    private static final String TAG = "TapRewardedAds";
    private static final int INIT_TIMEOUT_MS = 12000;
    private static final long LOAD_TIMEOUT_MS = 15000L;
    private static final long VIDEO_TIMEOUT_MS = 180000L;
    private static final long WARMUP_DELAY_MS = 1500L;
    private static final long REFILL_DELAY_MS = 1000L;
    private static final long PRELOAD_TIMEOUT_MS = 20000L;
    /**
     * Backoff for failed preloads, indexed by preloadRetryCount: the first failure waits 5 s, the
     * second 15 s and the third 45 s. A fourth consecutive failure schedules nothing until warmup,
     * onHostResume, request or a successful preload resets the count.
     */
    private static final long[] PRELOAD_RETRY_DELAYS_MS = {5000L, 15000L, 45000L};
    /**
     * 25 minutes, which is 1,500,000 ms of uptime. A cached ad older than this is discarded even
     * if the SDK still reports it valid.
     */
    private static final long CACHE_MAX_AGE_MS = 25L * 60L * 1000L;
    private static final long LATE_REWARD_MS = 1000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Static, so every instance sees the same pending initialization and the same ready flag.
     */
    private static Initialization initialization;
    private static boolean sdkReady;

    private final Activity activity;
    private final TapSession session;
    /**
     * One fixed Runnable instance, so removeCallbacks can cancel any pending preload before a new
     * one is posted.
     */
    private final Runnable scheduledPreload = this::runScheduledPreload;
    private DirichletAdNative adNative;
    private Preload preload;
    private DirichletRewardVideoAd cachedAd;
    private long cachedAt;
    /**
     * The cache is bound to the account that loaded it, and it is only served to that same
     * account.
     */
    private String cachedAccountKey = "";
    private Request active;
    private boolean closed;
    private boolean hostResumed = true;
    private int preloadRetryCount;

    TapRewardedAds(Activity activity, TapSession session) {
        this.activity = activity;
        this.session = session;
    }

    /**
     * Resets the backoff and preloads after a short delay, but only while the host is resumed.
     */
    void warmup() {
        if (closed || !hostResumed) return;
        preloadRetryCount = 0;
        schedulePreload(WARMUP_DELAY_MS);
    }

    /**
     * Only cancels a scheduled preload; a preload already in flight and any active request keep
     * running.
     */
    void onHostPause() {
        hostResumed = false;
        MAIN.removeCallbacks(scheduledPreload);
    }

    void onHostResume() {
        hostResumed = true;
        if (closed || active != null) return;
        String currentKey = session.accountKey();
        // Drops a cached ad that has expired, become invalid, or belongs to a different account
        // before deciding whether to refill.
        if (cachedAd != null && !isCacheUsable(currentKey)) clearCache();
        if (cachedAd == null && preload == null) {
            preloadRetryCount = 0;
            schedulePreload(REFILL_DELAY_MS);
        }
    }

    /**
     * If the instance is closed or the Activity is finishing, the consumer is never called.
     * Otherwise, each rejected request gets an immediate false with a message.
     */
    void request(String placement, BiConsumer<Boolean, String> consumer) {
        if (closed || activity.isFinishing() || activity.isDestroyed()) return;
        String currentKey = session.accountKey();
        if (closed) return;
        if (currentKey.isEmpty()) {
            consumer.accept(false, "登录 TapTap 后才能观看激励视频");
            return;
        }
        if (active != null) {
            consumer.accept(false, "已有激励视频请求，请等待完成");
            return;
        }
        if (placement == null || placement.isEmpty()) {
            consumer.accept(false, "激励视频入口无效");
            return;
        }

        ConfigIds ids = readConfigIds();
        if (ids == null) {
            consumer.accept(false, "激励视频配置不可用");
            return;
        }

        // A user request is a fresh attempt, so it cancels any scheduled preload and clears the
        // backoff.
        MAIN.removeCallbacks(scheduledPreload);
        preloadRetryCount = 0;
        Request request = new Request(currentKey, placement, ids.slotId, consumer);
        active = request;
        // Cache path: ownership of the ad moves to the request, and fromCache=true is later
        // reported as cache_hit in the ad_show event.
        if (isCacheUsable(currentKey)) {
            request.showLoaded(takeCachedAd(), true);
            return;
        }
        clearCache();
        // Joins the preload instead of starting a second load, provided the preload has not
        // settled and uses the same account and slot.
        if (preload != null && preload.matches(currentKey, ids.slotId)) {
            request.attachToPreload();
            return;
        }
        // Without a ready SDK, the request waits; onSdkInitFinished starts its load once
        // initialization succeeds.
        if (sdkReady) request.load();
        else ensureSdkInit(ids.mediaId);
    }

    void close() {
        closed = true;
        MAIN.removeCallbacks(scheduledPreload);
        // Detaches from the shared initialization so its finish never calls back into a closed
        // instance. The initialization itself still completes and sets sdkReady.
        if (initialization != null && initialization.owner == this) {
            initialization.owner = null;
        }
        if (preload != null) {
            preload.cancel();
            preload = null;
        }
        if (active != null) active.release();
        active = null;
        clearCache();
        adNative = null;
    }

    /**
     * Returns null when the media key is empty, when either id fails to parse, or when either id
     * is not positive. This null gates request, schedulePreload and runScheduledPreload.
     */
    private static ConfigIds readConfigIds() {
        if (BuildConfig.TAP_AD_MEDIA_KEY.isEmpty()) return null;
        try {
            long mediaId = Long.parseLong(BuildConfig.TAP_AD_MEDIA_ID);
            long slotId = Long.parseLong(BuildConfig.TAP_AD_SLOT_ID);
            return mediaId > 0L && slotId > 0L ? new ConfigIds(mediaId, slotId) : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Only one Initialization exists at a time. A later caller takes over as owner, so only the
     * most recent caller is notified when it finishes.
     */
    private void ensureSdkInit(long mediaId) {
        if (initialization != null) {
            initialization.owner = this;
            return;
        }
        initialization = new Initialization(this);
        initialization.start(activity.getApplicationContext(), mediaId);
    }

    /**
     * On failure, an active request is failed, or else a backoff retry is scheduled. On success, a
     * request that has no ad and is not waiting on a preload starts its load; with no request, a
     * preload starts at once if the host is resumed.
     */
    private void onSdkInitFinished(String errorMessage) {
        if (closed || activity.isFinishing() || activity.isDestroyed()) return;
        if (errorMessage != null) {
            if (active != null) active.finish(false, errorMessage);
            else schedulePreloadRetry();
            return;
        }
        if (active != null) {
            if (!active.waitingOnPreload && active.ad == null) active.load();
            return;
        }
        if (hostResumed) runScheduledPreload();
    }

    /**
     * Always cancels the pending preload first, so at most one is ever queued. It then skips
     * scheduling whenever a preload would be pointless or would conflict with other work.
     */
    private void schedulePreload(long delayMs) {
        MAIN.removeCallbacks(scheduledPreload);
        if (closed || !hostResumed || active != null || preload != null || cachedAd != null) return;
        if (readConfigIds() == null) return;
        MAIN.postDelayed(scheduledPreload, delayMs);
    }

    private void schedulePreloadRetry() {
        if (closed || !hostResumed || active != null || preload != null || cachedAd != null) return;
        if (preloadRetryCount >= PRELOAD_RETRY_DELAYS_MS.length) return;
        // Example: with preloadRetryCount at 1, the delay is 15000 ms and the count becomes 2.
        // With the count at 3, the method returns before this line.
        long delay = PRELOAD_RETRY_DELAYS_MS[preloadRetryCount];
        preloadRetryCount += 1;
        schedulePreload(delay);
    }

    /**
     * Rechecks every condition, because the state may have changed during the delay.
     */
    private void runScheduledPreload() {
        if (closed || !hostResumed || activity.isFinishing() || activity.isDestroyed()
                || active != null || preload != null) return;
        String currentKey = session.accountKey();
        if (closed || currentKey.isEmpty()) return;
        if (cachedAd != null) {
            if (isCacheUsable(currentKey)) return;
            clearCache();
        }
        ConfigIds ids = readConfigIds();
        if (ids == null) return;
        if (!sdkReady) {
            // Once initialization succeeds, onSdkInitFinished calls this method again to start the
            // preload.
            ensureSdkInit(ids.mediaId);
            return;
        }
        preload = new Preload(currentKey, ids.slotId);
        preload.start();
    }

    /**
     * Uses uptimeMillis, which does not advance during deep sleep. Exceptions from isValid count
     * as an unusable ad.
     */
    private boolean isCacheUsable(String key) {
        if (cachedAd == null || key == null || key.isEmpty() || !key.equals(cachedAccountKey)) return false;
        // Example: with cachedAt at 1,000,000 and the clock at 2,500,001, the age is 1,500,001 ms,
        // which exceeds the limit, so the ad is rejected.
        if (SystemClock.uptimeMillis() - cachedAt > CACHE_MAX_AGE_MS) return false;
        try {
            return cachedAd.isValid();
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /**
     * Hands ownership of the cached ad to the caller and empties the cache; the caller must then
     * show or destroy the ad.
     */
    private DirichletRewardVideoAd takeCachedAd() {
        DirichletRewardVideoAd ad = cachedAd;
        cachedAd = null;
        cachedAccountKey = "";
        cachedAt = 0L;
        return ad;
    }

    private void clearCache() {
        destroy(takeCachedAd());
    }

    /**
     * Created lazily against this Activity and reused for every load; close drops it.
     */
    private DirichletAdNative getOrCreateAdNative() {
        if (adNative == null) adNative = DirichletAdManager.get().createAdNative(activity);
        return adNative;
    }

    private static boolean isValidSafe(DirichletRewardVideoAd ad) {
        try {
            return ad.isValid();
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /**
     * Detaches the listener before destroying the ad, so a dead Request receives no further
     * callbacks. Failures are only logged.
     */
    private static void destroy(DirichletRewardVideoAd ad) {
        if (ad == null) return;
        try {
            ad.setRewardAdInteractionListener(null);
            ad.destroy();
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "Unable to dispose rewarded video: " + e.getClass().getSimpleName());
        }
    }

    private static final class ConfigIds {
        final long mediaId;
        final long slotId;

        ConfigIds(long mediaId, long slotId) {
            this.mediaId = mediaId;
            this.slotId = slotId;
        }
    }

    private static final class Initialization implements DirichletSdk.InitListener {
        private TapRewardedAds owner;
        /**
         * Fires if neither SDK callback arrives within 12 s; finish ignores whichever outcome
         * comes second.
         */
        private final Runnable timeout = () -> finish("激励视频初始化超时，请稍后重试");

        Initialization(TapRewardedAds owner) {
            this.owner = owner;
        }

        void start(Context context, long mediaId) {
            // Posted before init, so that the exception path's finish can remove it.
            MAIN.postDelayed(timeout, INIT_TIMEOUT_MS);
            try {
                // Deny the SDK access to device identifiers, location and sensors.
                DirichletAdCustomController controller = new DirichletAdCustomController() {
                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseOaid() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseSensor() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneMacAddress() {
                        return false;
                    }
                };
                DirichletAdConfig config = new DirichletAdConfig.Builder()
                        .withMediaId(mediaId)
                        .withMediaName("心动修罗场")
                        .withMediaKey(BuildConfig.TAP_AD_MEDIA_KEY)
                        .withInitTimeoutMs(INIT_TIMEOUT_MS)
                        .withCustomController(controller)
                        .build();
                DirichletSdk.init(context, config, this);
            } catch (RuntimeException | LinkageError e) {
                Log.w(TAG, "SDK initialization failed: " + e.getClass().getSimpleName());
                finish("激励视频初始化失败，请稍后重试");
            }
        }

        @Override
        public void onInitSuccess() {
            // The SDK may call back on any thread, so the result is moved to MAIN.
            MAIN.post(() -> finish(null));
        }

        @Override
        public void onInitFail(int code, String message) {
            Log.w(TAG, "SDK initialization failed, code=" + code);
            MAIN.post(() -> finish("激励视频初始化失败，请稍后重试"));
        }

        /**
         * The identity check lets the first of success, failure or timeout win. The owner is
         * cleared before the callback, so a new ensureSdkInit from inside it starts a fresh
         * initialization.
         */
        private void finish(String error) {
            if (initialization != this) return;
            initialization = null;
            MAIN.removeCallbacks(timeout);
            sdkReady = error == null;
            TapRewardedAds owner = this.owner;
            this.owner = null;
            if (owner != null) owner.onSdkInitFinished(error);
        }
    }

    /**
     * A background ad load that either feeds a waiting Request or fills the cache. The settled
     * flag guarantees that only one outcome is acted on.
     */
    private final class Preload implements DirichletAdNative.RewardVideoAdListener {
        private final String accountKey;
        private final long slotId;
        private boolean settled;
        private final Runnable timeout = this::onTimeout;

        Preload(String accountKey, long slotId) {
            this.accountKey = accountKey;
            this.slotId = slotId;
        }

        boolean matches(String otherAccountKey, long otherSlotId) {
            return !settled && accountKey.equals(otherAccountKey) && slotId == otherSlotId;
        }

        void start() {
            // Gives the load 20 s; after that, onTimeout treats the preload as failed.
            MAIN.postDelayed(timeout, PRELOAD_TIMEOUT_MS);
            try {
                DirichletAdRequest request = new DirichletAdRequest.Builder()
                        .withSpaceId(slotId)
                        .withUserId(accountKey)
                        .build();
                getOrCreateAdNative().loadRewardVideoAd(request, this);
            } catch (RuntimeException | LinkageError e) {
                Log.w(TAG, "Preload start failed: " + e.getClass().getSimpleName());
                // The code -1 marks a local start failure, which onFailure leaves out of the SDK
                // error analytics.
                onFailure(-1);
            }
        }

        void cancel() {
            // A later load callback sees settled and destroys the ad, since nothing owns it.
            settled = true;
            MAIN.removeCallbacks(timeout);
        }

        private void onTimeout() {
            if (settled || preload != this) return;
            settled = true;
            preload = null;
            Log.w(TAG, "Preload timed out");
            // A request waiting on this preload fails; with none waiting, the backoff continues.
            if (active != null && active.waitingOnPreload) active.finish(false, "激励视频超时，请稍后重试");
            else schedulePreloadRetry();
        }

        @Override
        public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
            MAIN.post(() -> {
                // A load that arrives after a timeout, a cancel, a replacement or close has no
                // owner, so it is destroyed.
                if (settled || preload != this || closed) {
                    destroy(ad);
                    return;
                }
                settled = true;
                preload = null;
                MAIN.removeCallbacks(timeout);
                // A successful load ends the backoff sequence.
                preloadRetryCount = 0;
                if (active != null && active.waitingOnPreload) {
                    // Handed over with fromCache=false, because the request was already waiting
                    // when the load completed.
                    active.showLoaded(ad, false);
                    return;
                }
                // Otherwise the ad is cached only if the Activity is alive, the account is
                // unchanged and the ad is valid.
                if (activity.isFinishing() || activity.isDestroyed()
                        || !accountKey.equals(session.accountKey()) || ad == null || !isValidSafe(ad)) {
                    destroy(ad);
                    return;
                }
                // Destroys any previous entry first, so at most one ad is cached.
                clearCache();
                cachedAd = ad;
                cachedAccountKey = accountKey;
                cachedAt = SystemClock.uptimeMillis();
            });
        }

        @Override
        public void onError(int code, String message) {
            Log.w(TAG, "Preload failed, code=" + code);
            MAIN.post(() -> onFailure(code));
        }

        private void onFailure(int errorCode) {
            if (settled || preload != this) return;
            settled = true;
            preload = null;
            MAIN.removeCallbacks(timeout);
            // A waiting request fails with a generic message and SDK errors are logged with its
            // placement; with no request waiting, the backoff applies.
            if (active != null && active.waitingOnPreload) {
                if (errorCode != -1) {
                    try {
                        TapAnalytics.logEvent("ad_sdk_error", new JSONObject()
                                .put("placement", active.placement)
                                .put("error_code", errorCode));
                    } catch (JSONException ignored) {}
                }
                active.finish(false, "暂时无法播放激励视频，请稍后重试");
            } else {
                schedulePreloadRetry();
            }
        }
    }

    /**
     * One user-visible ad attempt. It moves from load or preload wait, to show, to close with an
     * optional reward, and finish reports the result exactly once.
     */
    private final class Request implements DirichletAdNative.RewardVideoAdListener,
            DirichletRewardVideoAd.RewardAdInteractionListener {
        private final String accountKey;
        private final String placement;
        private final long slotId;
        /**
         * Shared by two stages: 15 s covering load and show, then 180 s once playback starts.
         */
        private final Runnable timeout = () -> finish(false, "激励视频超时，请稍后重试");
        private BiConsumer<Boolean, String> result;
        private DirichletRewardVideoAd ad;
        private boolean cacheHit;
        private boolean shown;
        private boolean verified;
        private boolean videoClosed;
        private long loadStartedAt;
        /**
         * Closing without a reward reports success=true with the message "cancel", so callers tell
         * a reward apart from a close by the message "done".
         */
        private final Runnable cancel = () -> finish(true, "cancel");
        boolean waitingOnPreload;

        Request(String accountKey, String placement, long slotId, BiConsumer<Boolean, String> result) {
            this.accountKey = accountKey;
            this.placement = placement;
            this.slotId = slotId;
            this.result = result;
            this.loadStartedAt = SystemClock.uptimeMillis();
        }

        void attachToPreload() {
            if (active != this) return;
            // If the account or Activity is no longer valid, the request is dropped without
            // calling the consumer.
            if (!accountStillAdmitted()) {
                release();
                if (active == this) active = null;
                return;
            }
            if (!activity.hasWindowFocus()) {
                finish(false, "请返回游戏后重试激励视频");
                return;
            }
            waitingOnPreload = true;
            // Restarts the clock, so load_ms in ad_show counts from attaching to the preload.
            loadStartedAt = SystemClock.uptimeMillis();
            MAIN.postDelayed(timeout, LOAD_TIMEOUT_MS);
        }

        void load() {
            if (active != this) return;
            if (!accountStillAdmitted()) {
                release();
                if (active == this) active = null;
                return;
            }
            if (!activity.hasWindowFocus()) {
                finish(false, "请返回游戏后重试激励视频");
                return;
            }
            loadStartedAt = SystemClock.uptimeMillis();
            MAIN.postDelayed(timeout, LOAD_TIMEOUT_MS);
            try {
                DirichletAdRequest request = new DirichletAdRequest.Builder()
                        .withSpaceId(slotId)
                        .withUserId(accountKey)
                        .build();
                getOrCreateAdNative().loadRewardVideoAd(request, this);
            } catch (RuntimeException | LinkageError e) {
                Log.w(TAG, "Unable to load rewarded video: " + e.getClass().getSimpleName());
                finish(false, "激励视频加载失败，请稍后重试");
            }
        }

        /**
         * Clears waitingOnPreload first, so preload callbacks stop routing here.
         */
        void showLoaded(DirichletRewardVideoAd loaded, boolean fromCache) {
            waitingOnPreload = false;
            if (active != this || ad != null) {
                // A stale or duplicate delivery destroys the ad unless it is the very ad the
                // active request is already playing.
                if (active == null || loaded != active.ad) destroy(loaded);
                return;
            }
            ad = loaded;
            cacheHit = fromCache;
            if (!accountStillAdmitted() || !activity.hasWindowFocus()) {
                finish(false, "请返回游戏后重试激励视频");
                return;
            }
            MAIN.removeCallbacks(timeout);
            // Restarts the 15 s timer to cover the gap between calling show and onAdShow.
            MAIN.postDelayed(timeout, LOAD_TIMEOUT_MS);
            try {
                if (ad == null || !isValidSafe(ad)) {
                    finish(false, "激励视频已失效，请稍后重试");
                    return;
                }
                ad.setRewardAdInteractionListener(this);
                ad.showRewardVideoAd(activity);
            } catch (RuntimeException | LinkageError e) {
                Log.w(TAG, "Unable to show rewarded video: " + e.getClass().getSimpleName());
                finish(false, "激励视频播放失败，请稍后重试");
            }
        }

        @Override
        public void onRewardVideoAdLoad(DirichletRewardVideoAd loaded) {
            MAIN.post(() -> showLoaded(loaded, false));
        }

        @Override
        public void onRewardVerify(boolean isVerify, int rewardType, String rewardName, int rewardAmount, String customData) {
            // An unverified reward is ignored; closing then leads to the delayed cancel.
            if (!isVerify) return;
            MAIN.post(() -> {
                if (active != this) return;
                verified = true;
                // If the close arrived first, this verify turns the pending cancel into success.
                // finish's release removes the cancel runnable.
                if (videoClosed) finish(true, "done");
            });
        }

        @Override
        public void onError(int code, String message) {
            Log.w(TAG, "Rewarded video failed, code=" + code);
            // Logged on the callback thread before the switch to MAIN; an error after close is
            // ignored, since the close path settles the request.
            try {
                TapAnalytics.logEvent("ad_sdk_error", new JSONObject()
                        .put("placement", placement)
                        .put("error_code", code));
            } catch (JSONException ignored) {}
            MAIN.post(() -> {
                if (!videoClosed) finish(false, "暂时无法播放激励视频，请稍后重试");
            });
        }

        @Override
        public void onAdShow() {
            MAIN.post(() -> {
                // Handles only the first show callback for the active request.
                if (active != this || shown || videoClosed) return;
                shown = true;
                try {
                    TapAnalytics.logEvent("ad_show", new JSONObject()
                            .put("placement", placement)
                            .put("cache_hit", cacheHit)
                            .put("load_ms", Math.max(0L, SystemClock.uptimeMillis() - loadStartedAt)));
                } catch (JSONException ignored) {}
                MAIN.removeCallbacks(timeout);
                MAIN.postDelayed(timeout, VIDEO_TIMEOUT_MS);
            });
        }

        @Override
        public void onAdClose() {
            MAIN.post(() -> {
                // The first close stops the video timer, and a later close is ignored.
                if (active != this || videoClosed) return;
                videoClosed = true;
                MAIN.removeCallbacks(timeout);
                if (verified) finish(true, "done");
                // Give a late reward callback a moment before treating the close as a cancel.
                else MAIN.postDelayed(cancel, LATE_REWARD_MS);
            });
        }

        @Override
        public void onAdClick() {
        }

        /**
         * Combines the Activity state, the unchanged account and the open instance; any of these
         * failing silences the consumer.
         */
        private boolean accountStillAdmitted() {
            return !activity.isFinishing() && !activity.isDestroyed()
                    && accountKey.equals(session.accountKey()) && !closed;
        }

        void finish(boolean success, String message) {
            if (active != this) return;
            // Clears active before anything else, so repeated finish calls from timers or
            // callbacks become no-ops.
            active = null;
            BiConsumer<Boolean, String> consumer = result;
            release();
            // The consumer is taken before release nulls it, and it runs only if the account is
            // still admitted.
            if (consumer != null && accountStillAdmitted()) consumer.accept(success, message);
            // Every finished request triggers a refill preload after 1 s.
            if (!closed) schedulePreload(REFILL_DELAY_MS);
        }

        /**
         * Cancels both timers, drops the consumer and destroys any held ad. A second call finds
         * nothing left to release.
         */
        void release() {
            waitingOnPreload = false;
            MAIN.removeCallbacks(timeout);
            MAIN.removeCallbacks(cancel);
            result = null;
            DirichletRewardVideoAd toDestroy = ad;
            ad = null;
            destroy(toDestroy);
        }
    }
}
