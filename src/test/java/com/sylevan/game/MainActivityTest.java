/*
 * Drives MainActivity through GamePage: the bundled page is loaded, a login answer and a cloud
 * upload both come back through onTapResult, and an unknown request kind is refused.
 */
package com.sylevan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void loginThenCloudUploadAnswersReachThePage() {
        GamePage page = new GamePage();
        assertEquals("file:///android_asset/index.html", shadowOf(page.web).getLastLoadedUrl());
        // The message after true is the account key, whose value varies, so only the prefix is
        // checked.
        assertTrue(page.login("alice").startsWith("onTapResult(\"t\", true, \""));
        assertEquals(GamePage.result(true, ""), page.send("cloudUpload", "{\"level\":3}"));
    }

    @Test
    public void unknownKindAnswersFalse() {
        assertEquals(GamePage.result(false, "不支持的请求"), new GamePage().send("dance", ""));
    }
}
