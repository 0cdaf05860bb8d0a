/*
 * Runs one cloud save upload or download at a time through the TapTap cloud save SDK and reports a
 * success flag and a message, or the downloaded JSON, to the caller's callback. request checks the
 * kind, the login and the upload payload, stores a Request in the static active slot, arms a
 * 30-second timeout on the main looper and then asks the SDK for the archive list. Each SDK
 * callback is reposted to the main looper and checks again that its Request is still active and
 * the account is unchanged before acting. finish clears active, cancels the timeout, unregisters
 * the status callback, deletes the temp file and replies.
 */
package com.sylevan.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taptap.sdk.cloudsave.ArchiveData;
import com.taptap.sdk.cloudsave.ArchiveMetadata;
import com.taptap.sdk.cloudsave.TapTapCloudSave;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

final class TapCloud {
    private static final String ARCHIVE_NAME = "kaiguan_main";
    /**
     * Applies to the upload text, both as characters and as UTF-8 bytes, and to the downloaded
     * bytes: 10 * 1024 * 1024 = 10485760.
     */
    private static final int MAX_BYTES = 10 * 1024 * 1024;
    private static final long TIMEOUT_MS = 30_000L;
    private static final String ACCOUNT_CHANGED = "TapTap 账号已变更，请重试";
    private static final String LOGIN_REQUIRED = "请先登录 TapTap";
    private static final String REQUEST_FAILED = "云存档操作失败，请稍后重试";

    private final Activity activity;
    private final TapSession session;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Static, so the one-at-a-time rule holds across all TapCloud instances; only finish clears
     * it.
     */
    private static Request active;

    TapCloud(Activity activity, TapSession session) {
        this.activity = activity;
        this.session = session;
    }

    /**
     * kind must be "cloudUpload" or "cloudDownload", and data is read only for uploads. Early
     * rejections call result directly and never set active.
     */
    void request(String kind, String data, BiConsumer<Boolean, String> result) {
        if (active != null) {
            result.accept(false, "正在处理云存档，请稍候");
            return;
        }
        boolean upload = "cloudUpload".equals(kind);
        if (!upload && !"cloudDownload".equals(kind)) {
            result.accept(false, REQUEST_FAILED);
            return;
        }
        String account = session.accountKey();
        if (empty(account)) {
            result.accept(false, LOGIN_REQUIRED);
            return;
        }
        byte[] uploadData = null;
        if (upload) {
            // Each char encodes to at least one UTF-8 byte, so text longer than MAX_BYTES chars
            // can never fit. Shorter text can still grow past the limit, for example 4,000,000 CJK
            // chars become 12,000,000 bytes, hence the byte check below.
            if (empty(data) || data.length() > MAX_BYTES) {
                result.accept(false, "没有可上传的本地存档，或存档超过大小限制");
                return;
            }
            uploadData = data.getBytes(StandardCharsets.UTF_8);
            if (uploadData.length > MAX_BYTES || !isJsonObject(data)) {
                result.accept(false, "本地存档格式有误，或超出大小限制");
                return;
            }
        }
        Request request = new Request(account, uploadData, result);
        // Set before the SDK is called so that checkAccount and the timeout, which compare against
        // active, recognise this request.
        active = request;
        main.postDelayed(request.timeout, TIMEOUT_MS);
        try {
            TapTapCloudSave.registerCloudSaveCallback(request.status);
            // If the session's account changed since the key was read, checkAccount has already
            // finished the request with the account-changed message.
            if (!request.checkAccount()) return;
            TapTapCloudSave.getArchiveList(request);
        } catch (RuntimeException ignored) {
            request.finish(false, REQUEST_FAILED);
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean isJsonObject(String value) {
        try {
            new JSONObject(value);
            return true;
        } catch (JSONException ignored) {
            return false;
        }
    }

    /**
     * Holds the per-request state and is the SDK callback. The checks against active turn late
     * callbacks from a finished or replaced request into no-ops.
     */
    private final class Request implements TapCloudSaveRequestCallback {
        final String accountKey;
        final byte[] uploadData;
        final Runnable timeout = this::onTimeout;
        // 300001: not logged in, 300002: cloud save service unavailable
        final TapCloudSaveCallback status = code -> main.post(() -> {
            // Other status codes are ignored. checkAccount runs first, so after an account switch
            // the caller gets the account-changed message instead.
            if ((code == 300001 || code == 300002) && checkAccount()) {
                if (code == 300001) finish(false, LOGIN_REQUIRED);
                if (code == 300002) finish(false, "云存档服务暂时不可用，请稍后重试");
            }
        });
        /**
         * Cleared by reply, so the caller is answered at most once even when the timeout and
         * finish both reply.
         */
        BiConsumer<Boolean, String> result;
        File uploadFile;
        /**
         * Set just before create or update is sent. After that, archive-list results are ignored,
         * and a timeout replies without finishing.
         */
        boolean writing;

        Request(String accountKey, byte[] uploadData, BiConsumer<Boolean, String> result) {
            this.accountKey = accountKey;
            this.uploadData = uploadData;
            this.result = result;
        }

        /**
         * True only while this is the active request and the session's account key still equals
         * the one captured at start; on a mismatch it finishes with the account-changed message.
         */
        boolean checkAccount() {
            if (active != this) return false;
            if (accountKey.equals(session.accountKey())) return true;
            finish(false, ACCOUNT_CHANGED);
            return false;
        }

        void onTimeout() {
            if (active != this) return;
            // Answers the caller but keeps active, the status callback and the temp file, so the
            // late create or update result can still run finish, which then finds result null and
            // replies to nobody.
            if (writing) {
                reply(false, "云存档上传仍在处理，请稍后重试");
                return;
            }
            finish(false, "云存档请求超时，请稍后重试");
        }

        void finish(boolean ok, String message) {
            if (active != this) return;
            active = null;
            main.removeCallbacks(timeout);
            try {
                TapTapCloudSave.unregisterCloudSaveCallback(status);
            } catch (RuntimeException ignored) {
                Log.w("TapCloud", "Unable to remove cloud save status callback");
            }
            // A failed delete is logged only if the file still exists.
            if (uploadFile != null && !uploadFile.delete() && uploadFile.exists()) {
                Log.w("TapCloud", "Unable to remove cloud save cache file");
            }
            reply(ok, message);
        }

        void reply(boolean ok, String message) {
            BiConsumer<Boolean, String> callback = result;
            result = null;
            if (callback != null) callback.accept(ok, message);
        }

        @Override
        public void onArchiveListResult(List<ArchiveData> archives) {
            main.post(() -> {
                if (writing || !checkAccount()) return;
                if (archives == null) {
                    finish(false, REQUEST_FAILED);
                    return;
                }
                // Picks the archive with this game's name and the largest modified time; with
                // times 100 and 250 the 250 one wins. Other names are skipped, and on equal times
                // the first one stays.
                ArchiveData newest = null;
                for (ArchiveData item : archives) {
                    if (!ARCHIVE_NAME.equals(item.getName())) continue;
                    if (newest == null || item.getModifiedTime() > newest.getModifiedTime()) {
                        newest = item;
                    }
                }
                try {
                    // A matching archive without a uuid can be neither updated nor downloaded.
                    if (newest != null && empty(newest.getUuid())) {
                        finish(false, REQUEST_FAILED);
                        return;
                    }
                    // An upload updates the newest archive, or creates one when none exists; a
                    // download needs an existing archive that has a file id.
                    if (uploadData != null) {
                        upload(newest);
                        return;
                    }
                    if (newest == null) {
                        finish(false, "这个账号还没有云存档");
                        return;
                    }
                    if (empty(newest.getFileId())) {
                        finish(false, REQUEST_FAILED);
                        return;
                    }
                    TapTapCloudSave.getArchiveData(newest.getUuid(), newest.getFileId(), this);
                } catch (IOException | RuntimeException ignored) {
                    finish(false, REQUEST_FAILED);
                }
            });
        }

        private void upload(ArchiveData existing) throws IOException {
            // The payload goes to a cache file because the SDK create and update calls take a file
            // path; finish deletes it.
            uploadFile = File.createTempFile("kaiguan-cloud-", ".json", activity.getCacheDir());
            try (FileOutputStream output = new FileOutputStream(uploadFile)) {
                output.write(uploadData);
            }
            ArchiveMetadata metadata = new ArchiveMetadata.Builder()
                .setName(ARCHIVE_NAME)
                .setSummary("心动修罗场")
                .setPlaytime(0)
                .build();
            // The account is checked again after the file write, just before sending; on failure
            // finish has already run and deleted the file.
            if (!checkAccount()) return;
            String path = uploadFile.getAbsolutePath();
            writing = true;
            if (existing == null) {
                TapTapCloudSave.createArchive(metadata, path, null, this);
            } else {
                TapTapCloudSave.updateArchive(existing.getUuid(), metadata, path, null, this);
            }
        }

        @Override
        public void onArchiveDataResult(byte[] data) {
            main.post(() -> {
                if (!checkAccount()) return;
                // Missing or oversized data becomes "", which fails the JSON object check and
                // gives the invalid-data message.
                String json = data != null && data.length <= MAX_BYTES ?
                    new String(data, StandardCharsets.UTF_8) : "";
                if (isJsonObject(json)) {
                    // For a download the success message is the JSON text itself; an upload
                    // reports "".
                    finish(true, json);
                    return;
                }
                finish(false, "云存档数据无效，未读取进度");
            });
        }

        @Override
        public void onArchiveCreated(ArchiveData archive) {
            completeUpload();
        }

        @Override
        public void onArchiveUpdated(ArchiveData archive) {
            completeUpload();
        }

        /**
         * Created and updated both end here, and the returned archive is not used.
         */
        private void completeUpload() {
            main.post(() -> {
                if (checkAccount()) finish(true, "");
            });
        }

        @Override
        public void onRequestError(int code, String message) {
            main.post(() -> {
                if (!checkAccount()) return;
                // Only the code is logged; the SDK message never reaches the caller, who gets the
                // generic failure text.
                Log.w("TapCloud", "Cloud save SDK error: " + code);
                finish(false, REQUEST_FAILED);
            });
        }

        @Override
        public void onArchiveCoverResult(byte[] cover) {
        }

        @Override
        public void onArchiveDeleted(ArchiveData archive) {
        }
    }
}
