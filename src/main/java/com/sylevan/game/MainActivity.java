/*
 * The app's start: one WebView showing the game page, whose TapBridge requests reach TapSession,
 * TapCloud, TapShare and TapRewardedAds. Each answer goes back to the page as
 * onTapResult(id, ok, message); a lost login calls onTapRestricted().
 */
package com.sylevan.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Built for the page's TapBridge; session must be created before cloud and ads, since both are
 * handed it, and all three live as long as the activity.
 */
public class MainActivity extends Activity {
    /**
     * Every TapBridge request is posted here, so session, cloud, share and ad calls, and each
     * evaluateJavascript answer, run on the main thread, where a WebView must be used.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebView web;
    private TapSession session;
    private TapCloud cloud;
    private TapRewardedAds ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        // When the session reports a lost login, the page's onTapRestricted() is run.
        session = new TapSession(this, () -> call("onTapRestricted()"));
        cloud = new TapCloud(this, session);
        ads = new TapRewardedAds(this, session);
        // Registered before loadUrl because a JavaScript interface is only visible to pages loaded
        // after it is added.
        web.addJavascriptInterface(new TapBridge(), "TapBridge");
        setContentView(web);
        web.loadUrl("file:///android_asset/index.html");
        ads.warmup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ads.onHostResume();
    }

    @Override
    protected void onPause() {
        ads.onHostPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ads.close();
        session.close();
        web.destroy();
        super.onDestroy();
    }

    private void call(String script) {
        web.evaluateJavascript(script, null);
    }

    private void answer(String id, boolean ok, String message) {
        // JSONObject.quote wraps id and message in double quotes and escapes them, so any text
        // becomes a valid JavaScript string; ok goes in bare. For id t, false and 不支持的请求 the page
        // runs onTapResult("t", false, "不支持的请求").
        call("onTapResult(" + JSONObject.quote(id) + ", " + ok + ", " + JSONObject.quote(message) + ")");
    }

    /** The page's entry point; calls arrive on a WebView thread and run on the main thread. */
    public final class TapBridge {
        @JavascriptInterface
        public void request(String id, String kind, String data) {
            main.post(() -> dispatch(id, kind, data));
        }

        private void dispatch(String id, String kind, String data) {
            // A null kind becomes the empty string and so falls through to default.
            switch (kind == null ? "" : kind) {
                case "login":
                    // An empty key means failure, and the error text is sent in its place; the
                    // callback must pass a non-null key, because isEmpty is called on it.
                    session.login((key, error) -> answer(id, !key.isEmpty(), key.isEmpty() ? error : key));
                    break;
                case "cloudUpload":
                case "cloudDownload":
                    // The kind is passed on unchanged, so TapCloud alone decides between upload
                    // and download.
                    cloud.request(kind, data, (ok, message) -> answer(id, ok, message));
                    break;
                case "share":
                    TapShare.share(MainActivity.this, data, (ok, message) -> answer(id, ok, message));
                    break;
                case "rewardedAd":
                    ads.request(data, (ok, message) -> answer(id, ok, message));
                    break;
                default:
                    answer(id, false, "不支持的请求");
                    break;
            }
        }
    }
}
