/*
 * Shares a PNG data URL through the TapTap client. The image is decoded and validated, written to
 * a unique file under a cache subdirectory, and exposed as a FileProvider URI for TapTap's share
 * builder. The callback runs synchronously with a success flag and a message. After a successful
 * share, the file and its URI grant are cleaned up an hour later; on failure they are cleaned up
 * at once. Each share also sweeps files older than an hour.
 */
package com.sylevan.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.taptap.sdk.share.TapTapShareBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BiConsumer;

final class TapShare {
	/**
	 * 10 MiB limit on the decoded image.
	 */
	private static final int MAX_BYTES = 10 * 1024 * 1024;
	private static final long CACHE_LIFETIME_MS = 60 * 60 * 1000;
	private static final String PNG_PREFIX = "data:image/png;base64,";
	private static final byte[] PNG_SIGNATURE = {
		(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
	};

	private TapShare() {}

	/** Decodes a PNG data URL and opens TapTap sharing. */
	static void share(Activity activity, String dataUrl, BiConsumer<Boolean, String> callback) {
		byte[] png = decodePng(dataUrl);
		if (png == null) {
			callback.accept(false, "分享图片无效或超出大小限制");
			return;
		}
		Context context = activity.getApplicationContext();
		File temporaryDir = new File(context.getCacheDir(), "kaiguan-share");
		// Must match a FileProvider authority declared for this package, or getUriForFile throws
		// and the share fails.
		String authority = activity.getPackageName() + ".share-files";
		File file = null;
		Uri uri = null;
		int shareResult;
		try {
			if (!temporaryDir.isDirectory() && !temporaryDir.mkdirs()) {
				throw new IOException("Cannot create share cache");
			}
			cleanStaleImages(context, authority, temporaryDir);
			// Unique temp names keep back-to-back shares from overwriting a file TapTap may still
			// be reading.
			file = File.createTempFile("kaiguan-share-", ".png", temporaryDir);
			try (FileOutputStream output = new FileOutputStream(file)) {
				output.write(png);
			}
			uri = FileProvider.getUriForFile(context, authority, file);
			ArrayList<Uri> images = new ArrayList<>();
			images.add(uri);
			shareResult = new TapTapShareBuilder()
				.addTitle("心动修罗场")
				.addFooterImageUrls(images)
				.build()
				.share(activity);
		} catch (IOException | RuntimeException error) {
			cleanImage(context, file, uri);
			callback.accept(false, "无法打开 TapTap 分享，请稍后重试");
			return;
		}
		if (shareResult == 0) {
			File finalFile = file;
			Uri finalUri = uri;
			// This cleanup only runs while the process lives; the stale sweep in cleanStaleImages
			// removes files left behind otherwise.
			new Handler(Looper.getMainLooper()).postDelayed(
				() -> cleanImage(context, finalFile, finalUri), CACHE_LIFETIME_MS);
			callback.accept(true, "");
			return;
		}
		cleanImage(context, file, uri);
		// A result of -1 prompts installing the client, and any other nonzero result prompts
		// checking its version.
		callback.accept(false, shareResult == -1
			? "请安装 TapTap 客户端后分享"
			: "当前无法打开 TapTap 分享，请检查客户端版本");
	}

	private static byte[] decodePng(String dataUrl) {
		// Rejects oversize input before decoding: (10,485,760 + 2) / 3 × 4 = 13,981,016 Base64
		// characters, the most that 10 MiB can encode.
		if (dataUrl == null || !dataUrl.startsWith(PNG_PREFIX)
			|| dataUrl.length() > PNG_PREFIX.length() + ((MAX_BYTES + 2) / 3) * 4) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(dataUrl.substring(PNG_PREFIX.length()), Base64.NO_WRAP);
			// The length check is repeated after decoding. The first eight bytes must match
			// PNG_SIGNATURE.
			if (bytes.length < PNG_SIGNATURE.length || bytes.length > MAX_BYTES) return null;
			for (int i = 0; i < PNG_SIGNATURE.length; i++) {
				if (bytes[i] != PNG_SIGNATURE[i]) return null;
			}
			return bytes;
		} catch (IllegalArgumentException error) {
			return null;
		}
	}

	private static void cleanStaleImages(Context context, String authority, File directory) {
		File[] files = directory.listFiles();
		if (files == null) return;
		long cutoff = System.currentTimeMillis() - CACHE_LIFETIME_MS;
		for (File staleFile : files) {
			// Only regular files last modified more than an hour ago are removed; subdirectories
			// are left alone.
			if (staleFile.isFile() && staleFile.lastModified() < cutoff) {
				Uri staleUri = FileProvider.getUriForFile(context, authority, staleFile);
				cleanImage(context, staleFile, staleUri);
			}
		}
	}

	private static void cleanImage(Context context, File file, Uri uri) {
		if (uri != null) {
			try {
				context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (RuntimeException ignored) {
				Log.w("TapShare", "Unable to revoke share image access");
			}
		}
		// A failed delete is logged only if the file still exists, so a file that is already gone
		// is not reported.
		if (file != null && !file.delete() && file.exists()) {
			Log.w("TapShare", "Unable to remove share cache file");
		}
	}
}
