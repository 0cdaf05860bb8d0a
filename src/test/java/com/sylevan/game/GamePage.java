package com.sylevan.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.taptap.sdk.login.TapTapLogin;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Starts MainActivity as the launcher does and talks to it through its TapBridge. */
final class GamePage {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView web;
    final MainActivity.TapBridge bridge;

    GamePage() {
        TapTapLogin.logout();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (MainActivity.TapBridge) shadowOf(web).getJavascriptInterface("TapBridge");
    }

    /** Sends one request, runs the main thread until idle and returns what the page last received. */
    String send(String kind, String data) {
        bridge.request("t", kind, data);
        idle();
        return page();
    }

    /** Answers the latest dialog (sign-in, with the account name, or ad) with the given button. */
    String answerDialog(int button, String accountName) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = findEditText(dialog.getWindow().getDecorView());
        if (name != null && accountName != null) name.setText(accountName);
        dialog.getButton(button).performClick();
        // The activity's window gets its focus back once the dialog has closed, as on a device.
        controller.windowFocusChanged(true);
        idle();
        return page();
    }

    String login(String accountName) {
        send("login", "");
        return answerDialog(AlertDialog.BUTTON_POSITIVE, accountName);
    }

    String page() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    static String result(boolean ok, String message) {
        return "onTapResult(\"t\", " + ok + ", " + JSONObject.quote(message) + ")";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
