/*
 * Stand-in for TapTap client sharing (not served by any registry here): share answers -1 when the
 * TapTap client is not installed, else sends the title and images to it with a read grant and
 * answers 0.
 */
package com.taptap.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class TapTapShareBuilder {
    static final String CLIENT_PACKAGE = "com.taptap";
    private String title = "";
    private final ArrayList<Uri> images = new ArrayList<>();

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> urls) {
        images.addAll(urls);
        return this;
    }

    public Share build() {
        return new Share(title, new ArrayList<>(images));
    }

    public static final class Share {
        private final String title;
        private final ArrayList<Uri> images;

        Share(String title, ArrayList<Uri> images) {
            this.title = title;
            this.images = images;
        }

        public int share(Activity activity) {
            try {
                activity.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException missing) {
                return -1;
            }
            Intent intent = new Intent(images.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE)
                .setPackage(CLIENT_PACKAGE)
                .setType("image/png")
                .putExtra(Intent.EXTRA_TITLE, title)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (images.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
            else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
            activity.startActivity(intent);
            return 0;
        }
    }
}
