package com.sylevan.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts MainActivity under Robolectric (not part of the test run; see README): sends the page's
 * requests from -Dlaunch.requests ("kind" or "kind=data", separated by "|"), answers each dialog
 * that opens with its positive button (the sign-in dialog with -Dlaunch.account), and prints what
 * the page received.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMainActivity {
    @Test
    public void launch() {
        GamePage page = new GamePage();
        System.out.println("page: " + shadowOf(page.web).getLastLoadedUrl());
        String account = System.getProperty("launch.account", "player");
        for (String step : System.getProperty("launch.requests", "login").split("\\|")) {
            String[] request = step.split("=", 2);
            Dialog before = ShadowAlertDialog.getLatestDialog();
            page.send(request[0].trim(), request.length > 1 ? request[1] : "");
            Dialog dialog = ShadowAlertDialog.getLatestDialog();
            if (dialog != before && dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + ", answered with its positive button");
                page.answerDialog(AlertDialog.BUTTON_POSITIVE, account);
            }
            GamePage.idleFor(2000);
            System.out.println(step + " -> " + page.page());
        }
    }
}
