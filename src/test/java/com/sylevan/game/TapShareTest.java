/*
 * Sends share requests: an image payload that fails the size or validity check is refused, and a
 * 12-byte one passes that check and then fails because no TapTap client is installed.
 */
package com.sylevan.game;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapShareTest {
    @Test
    public void badDataUrlFailsAndMissingClientIsReported() {
        GamePage page = new GamePage();
        assertEquals(GamePage.result(false, "分享图片无效或超出大小限制"), page.send("share", "data:image/png;base64,AAAA"));
        byte[] png = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0};
        String dataUrl = "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
        assertEquals(GamePage.result(false, "请安装 TapTap 客户端后分享"), page.send("share", dataUrl));
    }
}
