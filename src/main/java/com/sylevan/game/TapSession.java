/*
 * Runs one TapTap sign-in at a time and keeps a hashed account key that gates gameplay. login
 * initializes the SDK if needed and then polls waitForSdk until the SDK reports ready. beginLogin
 * reuses the current TapTap account or starts an interactive login, and verifyAccount hashes its
 * openId into candidateKey before starting compliance. onComplianceResult then approves the key or
 * revokes access. Mutable state changes on the main thread, but approvedKey is volatile so
 * accountKey can read it from any thread. finishLogin clears the attempt and completes its
 * callback at most once.
 */
package com.sylevan.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.initializer.TapTapSdkInitializer;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class TapSession {
	/**
	 * On success key is a non-empty SHA-256 hex string and error is ""; on failure key is "" and
	 * error holds a user-facing message.
	 */
	interface LoginCallback { void complete(String key, String error); }

	private static final long INIT_POLL_MS = 150;
	private static final long INIT_TIMEOUT_MS = 15_000;

	private final Activity activity;
	private final Runnable onRestricted;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * A single Runnable instance lets finishLogin cancel the scheduled poll with removeCallbacks;
	 * a fresh method reference each time would not match.
	 */
	private final Runnable checkReady = this::waitForSdk;
	/** Forwards compliance results to the main thread. */
	private final TapTapComplianceCallback complianceCallback =
		(code, desc) -> main.post(() -> onComplianceResult(code));

	private boolean closed;
	/**
	 * Ensures complianceCallback is registered with TapTap only once, and tells close whether to
	 * unregister it.
	 */
	private boolean registered;
	/**
	 * Records whether the attempt reused an existing TapTap account, and is reported to analytics
	 * on success.
	 */
	private boolean usedCachedAccount;
	private long initDeadline;
	private LoginCallback pendingLogin;
	/** SHA-256 of the account currently in TapTap compliance verification. */
	private String candidateKey = "";
	/** SHA-256 of the account cleared for gameplay; "" while logged out. */
	private volatile String approvedKey = "";

	TapSession(Activity activity, Runnable onRestricted) {
		this.activity = activity;
		this.onRestricted = onRestricted;
	}

	/** Starts one TapTap authorization + compliance attempt. */
	void login(LoginCallback callback) {
		// Moving to the UI thread keeps every state change on the main thread; if already there,
		// the callback may complete before login returns.
		activity.runOnUiThread(() -> {
			if (closed) { callback.complete("", "登录已结束"); return; }
			if (pendingLogin != null) { callback.complete("", "登录正在进行"); return; }
			String cached = accountKey();
			// accountKey may revoke a key whose TapTap account has changed and then return "", so
			// a stale approval falls through to a fresh attempt.
			if (!cached.isEmpty()) { callback.complete(cached, ""); return; }
			// Set before SDK init so that finishLogin can deliver an init failure to this
			// callback.
			pendingLogin = callback;
			try {
				if (!TapTapSdkInitializer.Companion.isAttached()) {
					TapTapSdkOptions options = new TapTapSdkOptions(
						"YOUR_TAPTAP_CLIENT_ID", "YOUR_TAPTAP_CLIENT_TOKEN",
						0);
					options.setGameVersion("0.1.11");
					options.setScreenOrientation(0);
					options.setEnableLog(false);
					TapTapSdk.init(activity.getApplicationContext(), options,
						new TapTapComplianceOptions(true, false), TapAnalytics.buildOptions(),
						TapAchievements.buildOptions());
				}
				TapAnalytics.onSdkInit();
			} catch (RuntimeException | LinkageError error) {
				finishLogin("", "TapTap SDK 初始化失败，请稍后重试");
				return;
			}
			// With a 15,000 ms timeout and a 150 ms interval, this allows about 100 readiness
			// checks before failing.
			initDeadline = SystemClock.uptimeMillis() + INIT_TIMEOUT_MS;
			waitForSdk();
		});
	}

	/** Polls until the TapTap SDK is fully initialised (gate-keeper loaded). */
	private void waitForSdk() {
		// Stops polling once the attempt has finished or close has cleared it.
		if (pendingLogin == null) return;
		try {
			if (TapTapSdkInitializer.Companion.isAttached()
					&& TapTapSdkInitializer.Companion.getInstance()
						.isGatekeeperLoadedSuccessfully()) {
				if (!registered) {
					TapTapCompliance.registerComplianceCallback(complianceCallback);
					registered = true;
				}
				beginLogin(pendingLogin);
				return;
			}
		} catch (RuntimeException | LinkageError error) {
			finishLogin("", "TapTap SDK 初始化失败，请稍后重试");
			return;
		}
		if (SystemClock.uptimeMillis() >= initDeadline) {
			TapAnalytics.onLoginFail("timeout", 0);
			finishLogin("", "TapTap SDK 初始化超时，请检查网络后重试");
			return;
		}
		// Reschedules through checkReady so finishLogin and close can cancel it.
		main.postDelayed(checkReady, INIT_POLL_MS);
	}

	private void beginLogin(LoginCallback callback) {
		TapTapAccount cached = TapTapLogin.getCurrentTapAccount();
		usedCachedAccount = cached != null;
		// An existing TapTap account skips the interactive login UI and goes straight to
		// compliance.
		if (cached != null) { verifyAccount(callback, cached); return; }
		TapTapLogin.loginWithScopes(activity, new String[]{ "basic_info" },
			new TapTapCallback<TapTapAccount>() {
				@Override public void onSuccess(TapTapAccount account) {
					// SDK results are posted to the main handler so state is only touched on the
					// main thread and close can discard them.
					main.post(() -> verifyAccount(callback, account));
				}
				@Override public void onCancel() {
					main.post(() -> { TapAnalytics.onLoginFail("cancel", 0); failAttempt(callback, "已取消 TapTap 登录"); });
				}
				@Override public void onFail(TapTapException exception) {
					main.post(() -> { TapAnalytics.onLoginFail("fail", -1); failAttempt(callback, "TapTap 登录失败，请检查网络后重试"); });
				}
			});
	}

	private void verifyAccount(LoginCallback callback, TapTapAccount account) {
		// Ignores results from a finished or replaced attempt, and a second account while a
		// compliance check is already running.
		if (pendingLogin != callback || !candidateKey.isEmpty()) return;
		String openId = account == null ? null : account.getOpenId();
		if (openId == null || openId.isEmpty()) {
			finishLogin("", "无法读取 TapTap 登录账号，请重试");
			return;
		}
		// Set before startup so onComplianceResult and failAttempt can tell that verification is
		// in progress.
		candidateKey = hash(openId);
		try {
			// The result arrives by compliance callback.
			TapTapCompliance.startup(activity, openId);
		} catch (RuntimeException | LinkageError error) {
			finishLogin("", "TapTap 合规认证启动失败，请重试");
		}
	}

	private void onComplianceResult(int code) {
		// After close, or with neither a candidate nor an approved key, there is nothing to
		// approve or revoke.
		if (closed || (candidateKey.isEmpty() && approvedKey.isEmpty())) return;
		switch (code) {
			case 500:
				if (!candidateKey.isEmpty()) {
					// Reject if the TapTap account changed during compliance.
					if (candidateKey.equals(currentAccountKey())) {
						TapAnalytics.onLoginSuccess(candidateKey, usedCachedAccount);
						finishLogin(candidateKey, "");
					} else {
						TapAnalytics.onLoginFail("compliance_fail", code);
						finishLogin("", "TapTap 账号已变化，请重新登录");
					}
				}
				break;
			case 1000:
			case 9002:
				if (pendingLogin != null) TapAnalytics.onLoginFail("compliance_fail", code);
				// restrict clears any approval, fails a pending login with this message, and calls
				// onRestricted only if a key had been approved.
				restrict("TapTap 合规认证已退出，可重新登录");
				break;
			case 1030:
			case 1050:
			case 1100:
				if (pendingLogin != null) TapAnalytics.onLoginFail("compliance_fail", code);
				restrict("当前无法游玩，请查看 TapTap 的合规提示");
				break;
			case 1200:
				if (pendingLogin != null) TapAnalytics.onLoginFail("compliance_fail", code);
				restrict("TapTap 合规认证失败，请检查网络后重试");
				break;
			case 1001:
			case 9001:
				// Force a new TapTap login.
				try { TapTapLogin.logout(); } catch (RuntimeException | LinkageError ignored) { }
				restrict("请重新登录 TapTap");
				break;
			// Any other code leaves the session unchanged.
			default:
				break;
		}
	}

	/** Gameplay gate. Logging out of TapTap revokes access synchronously. */
	String accountKey() {
		// Copies the volatile field once. The account recheck runs only on the main thread because
		// restrict changes main-thread state, so other threads get the last approved key without a
		// recheck.
		String key = approvedKey;
		if (!key.isEmpty() && Looper.myLooper() == Looper.getMainLooper()) {
			// Recheck the current TapTap account before gameplay.
			if (!key.equals(currentAccountKey())) restrict("TapTap 账号已变化，请重新登录");
			// Re-read because restrict may have just cleared it.
			key = approvedKey;
		}
		return key;
	}

	/**
	 * Idempotent. A pending login callback is dropped without being completed, and
	 * removeCallbacksAndMessages(null) discards queued polls and posted SDK results.
	 */
	void close() {
		activity.runOnUiThread(() -> {
			if (closed) return;
			closed = true;
			// Computed before the fields are cleared; exit is called only if compliance was
			// running or had approved an account.
			boolean pending = !candidateKey.isEmpty() || !approvedKey.isEmpty();
			boolean authenticated = !approvedKey.isEmpty();
			pendingLogin = null;
			candidateKey = "";
			approvedKey = "";
			if (authenticated) TapAnalytics.onLogout();
			main.removeCallbacksAndMessages(null);
			if (registered) {
				registered = false;
				try {
					TapTapCompliance.unregisterComplianceCallback(complianceCallback);
					if (pending) TapTapCompliance.exit();
				} catch (RuntimeException | LinkageError ignored) { }
			}
		});
	}

	private void restrict(String message) {
		// Captured before clearing so that logout analytics and onRestricted fire only when
		// gameplay access is actually lost.
		boolean authenticated = !approvedKey.isEmpty();
		approvedKey = "";
		if (authenticated) TapAnalytics.onLogout();
		if (pendingLogin != null) finishLogin("", message);
		if (authenticated) onRestricted.run();
	}

	private void failAttempt(LoginCallback callback, String message) {
		// Once compliance has started, login-UI results are ignored and the compliance result
		// decides the outcome.
		if (pendingLogin == callback && candidateKey.isEmpty()) finishLogin("", message);
	}

	private void finishLogin(String key, String error) {
		LoginCallback callback = pendingLogin;
		if (callback == null) return;
		pendingLogin = null;
		candidateKey = "";
		approvedKey = key;
		// Only the poll is cancelled; posted SDK results remain queued but are ignored because
		// pendingLogin is null.
		main.removeCallbacks(checkReady);
		callback.complete(key, error);
	}

	/**
	 * Returns "" when there is no account or the SDK throws; that never equals a non-empty
	 * approved key, so callers treat it as an account change.
	 */
	private static String currentAccountKey() {
		try {
			TapTapAccount account = TapTapLogin.getCurrentTapAccount();
			String openId = account == null ? null : account.getOpenId();
			return openId == null || openId.isEmpty() ? "" : hash(openId);
		} catch (RuntimeException | LinkageError error) {
			return "";
		}
	}

	private static String hash(String value) {
		try {
			byte[] bytes = MessageDigest.getInstance("SHA-256")
				.digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder result = new StringBuilder(bytes.length * 2);
			for (byte item : bytes) {
				// Masking with 0xff stops sign extension: byte 0xAB gives 10 and 11, written as
				// "ab". The 32 digest bytes give 64 lowercase hex characters.
				result.append(Character.forDigit((item & 0xff) >>> 4, 16));
				result.append(Character.forDigit(item & 0x0f, 16));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException error) {
			// Java platforms are required to provide SHA-256, so this case is treated as
			// impossible.
			throw new AssertionError(error);
		}
	}
}
