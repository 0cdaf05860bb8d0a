/*
 * Small working replacement for the TapTap cloud save service (not served by any registry here):
 * archives live per signed-in account under the app's files dir, one folder per archive uuid with
 * its metadata and its data file. Every call answers later on the main thread; without a
 * signed-in account the status callbacks get 300001.
 */
package com.taptap.sdk.cloudsave;

import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public final class TapTapCloudSave {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<TapCloudSaveCallback> statusCallbacks = new ArrayList<>();

    private TapTapCloudSave() {}

    public static void registerCloudSaveCallback(TapCloudSaveCallback callback) {
        statusCallbacks.add(callback);
    }

    public static void unregisterCloudSaveCallback(TapCloudSaveCallback callback) {
        statusCallbacks.remove(callback);
    }

    public static void getArchiveList(TapCloudSaveRequestCallback callback) {
        run(callback, root -> {
            List<ArchiveData> archives = new ArrayList<>();
            File[] folders = root.listFiles(File::isDirectory);
            if (folders != null) {
                for (File folder : folders) archives.add(read(folder));
            }
            callback.onArchiveListResult(archives);
        });
    }

    public static void getArchiveData(String uuid, String fileId, TapCloudSaveRequestCallback callback) {
        run(callback, root -> {
            File folder = new File(root, uuid);
            if (!folder.isDirectory() || !read(folder).getFileId().equals(fileId)) {
                callback.onRequestError(404, "archive not found: " + uuid);
                return;
            }
            callback.onArchiveDataResult(Files.readAllBytes(new File(folder, "data").toPath()));
        });
    }

    public static void createArchive(ArchiveMetadata metadata, String path, String coverPath,
            TapCloudSaveRequestCallback callback) {
        // coverPath is never read in this stub, nor in updateArchive, while the TapTap service
        // stores the given cover image with the archive.
        run(callback, root -> callback.onArchiveCreated(
            write(new File(root, UUID.randomUUID().toString()), metadata, path)));
    }

    public static void updateArchive(String uuid, ArchiveMetadata metadata, String path, String coverPath,
            TapCloudSaveRequestCallback callback) {
        run(callback, root -> {
            File folder = new File(root, uuid);
            if (!folder.isDirectory()) {
                callback.onRequestError(404, "archive not found: " + uuid);
                return;
            }
            callback.onArchiveUpdated(write(folder, metadata, path));
        });
    }

    private interface Action {
        void apply(File accountRoot) throws IOException;
    }

    /** Runs the action later on the main thread against the signed-in account's folder. */
    private static void run(TapCloudSaveRequestCallback callback, Action action) {
        MAIN.post(() -> {
            TapTapAccount account = TapTapLogin.getCurrentTapAccount();
            if (account == null || TapTapSdk.getContext() == null) {
                for (TapCloudSaveCallback status : new ArrayList<>(statusCallbacks)) status.onResult(300001);
                return;
            }
            File root = new File(TapTapSdk.getContext().getFilesDir(), "tap-cloudsave/" + account.getOpenId());
            try {
                if (!root.isDirectory() && !root.mkdirs()) throw new IOException("cannot create " + root);
                action.apply(root);
            } catch (IOException error) {
                callback.onRequestError(500, error.getMessage());
            }
        });
    }

    private static ArchiveData write(File folder, ArchiveMetadata metadata, String path) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        Files.write(new File(folder, "data").toPath(), Files.readAllBytes(new File(path).toPath()));
        Properties properties = new Properties();
        properties.setProperty("fileId", UUID.randomUUID().toString());
        properties.setProperty("name", metadata.name);
        properties.setProperty("summary", metadata.summary);
        properties.setProperty("playtime", Long.toString(metadata.playtime));
        properties.setProperty("modifiedTime", Long.toString(System.currentTimeMillis()));
        try (FileOutputStream output = new FileOutputStream(new File(folder, "meta.properties"))) {
            properties.store(output, null);
        }
        return read(folder);
    }

    private static ArchiveData read(File folder) throws IOException {
        Properties properties = new Properties();
        try (FileInputStream input = new FileInputStream(new File(folder, "meta.properties"))) {
            properties.load(input);
        }
        return new ArchiveData(folder.getName(), properties.getProperty("fileId"), properties.getProperty("name"),
            Long.parseLong(properties.getProperty("modifiedTime")));
    }
}
