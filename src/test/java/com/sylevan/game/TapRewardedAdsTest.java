/*
 * Shows rewarded ads through the page after a login: watched to the end gives done and an ad_show
 * event, closed early gives cancel, and no login fails at once.
 */
package com.sylevan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapRewardedAdsTest {
    @Test
    public void watchedToTheEndAnswersDoneAndLogsAdShow() {
        GamePage page = new GamePage();
        page.login("alice");
        page.send("rewardedAd", "bonus");
        // The positive button means watched to the end; its answer is read as soon as the dialog
        // closes.
        assertEquals(GamePage.result(true, "done"), page.answerDialog(AlertDialog.BUTTON_POSITIVE, null));
        assertTrue(ShadowLog.getLogsForTag("TapTapEvent").stream()
            .anyMatch(log -> log.msg.startsWith("ad_show ") && log.msg.contains("\"placement\":\"bonus\"")));
    }

    @Test
    public void closedEarlyAnswersCancel() {
        GamePage page = new GamePage();
        page.login("alice");
        page.send("rewardedAd", "bonus");
        page.answerDialog(AlertDialog.BUTTON_NEGATIVE, null);
        // The cancel answer is read only after the main looper's clock moves on a second, so any
        // delayed post has run.
        GamePage.idleFor(1000);
        assertEquals(GamePage.result(true, "cancel"), page.page());
    }

    @Test
    public void requestBeforeLoginFails() {
        assertEquals(GamePage.result(false, "登录 TapTap 后才能观看激励视频"), new GamePage().send("rewardedAd", "bonus"));
    }
}
