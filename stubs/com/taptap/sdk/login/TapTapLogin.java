/*
 * Stand-in for TapTap sign-in (a sign-in service, not rebuilt here): a dialog asks for an account
 * name, and the account's openId is derived from that name.
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Unlike TapTap, which requests the given scopes during its own authorization, this stub ignores
 * them; the same trimmed name always gives the same openId, and a blank one fails.
 */
public final class TapTapLogin {
    private static TapTapAccount current;

    private TapTapLogin() {}

    public static TapTapAccount getCurrentTapAccount() {
        return current;
    }

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        EditText name = new EditText(activity);
        name.setHint("TapTap 账号名");
        new AlertDialog.Builder(activity)
            .setTitle("TapTap 登录（本地替身）")
            .setView(name)
            .setCancelable(false)
            .setPositiveButton("登录", (dialog, which) -> {
                String text = name.getText().toString().trim();
                if (text.isEmpty()) {
                    callback.onFail(new TapTapException("empty account name"));
                    return;
                }
                current = new TapTapAccount(
                    UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString());
                callback.onSuccess(current);
            })
            .setNegativeButton("取消", (dialog, which) -> callback.onCancel())
            .show();
    }

    public static void logout() {
        current = null;
    }
}
