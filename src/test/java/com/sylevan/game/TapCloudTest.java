/*
 * Runs cloud save requests from the page: a second upload replaces the first for the same account,
 * download returns the last JSON, and download fails both signed out and before any upload.
 */
package com.sylevan.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapCloudTest {
    @Test
    public void uploadThenDownloadReturnsTheJson() {
        GamePage page = new GamePage();
        page.login("alice");
        assertEquals(GamePage.result(true, ""), page.send("cloudUpload", "{\"level\":3}"));
        assertEquals(GamePage.result(true, ""), page.send("cloudUpload", "{\"level\":4}"));
        // Two uploads leave one readable save, holding {"level":4} rather than the earlier level
        // 3.
        assertEquals(GamePage.result(true, "{\"level\":4}"), page.send("cloudDownload", ""));
    }

    @Test
    public void downloadFailsWithoutLoginAndBeforeAnyUpload() {
        GamePage page = new GamePage();
        assertEquals(GamePage.result(false, "请先登录 TapTap"), page.send("cloudDownload", ""));
        page.login("bob");
        assertEquals(GamePage.result(false, "这个账号还没有云存档"), page.send("cloudDownload", ""));
    }
}
