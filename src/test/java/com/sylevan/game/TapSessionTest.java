/*
 * Covers the login session: a sign-in answers with the account key, cancel and a blank name fail
 * with their own messages, and a compliance restriction or a logout revokes the key so cloud
 * requests fail.
 */
package com.sylevan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.login.TapTapLogin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapSessionTest {
    @Test
    public void loginGivesTheAccountKey() {
        String answer = new GamePage().login("alice");
        // The key comes back as 64 lowercase hex characters.
        assertTrue(answer, answer.matches("onTapResult\\(\"t\", true, \"[0-9a-f]{64}\"\\)"));
    }

    @Test
    public void cancelAndEmptyNameFailWithTheirMessages() {
        GamePage page = new GamePage();
        page.send("login", "");
        assertEquals(GamePage.result(false, "已取消 TapTap 登录"), page.answerDialog(AlertDialog.BUTTON_NEGATIVE, null));
        // A blank name is typed in and fails with the network message, not the cancel one.
        assertEquals(GamePage.result(false, "TapTap 登录失败，请检查网络后重试"), page.login("  "));
    }

    @Test
    public void complianceRestrictionRevokesTheKey() throws Exception {
        GamePage page = new GamePage();
        page.login("alice");
        // The registered callbacks sit in a private static list, read by reflection so the test
        // can answer them itself.
        Field field = TapTapCompliance.class.getDeclaredField("callbacks");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<TapTapComplianceCallback> callbacks = (List<TapTapComplianceCallback>) field.get(null);
        // A copy is iterated so callbacks may unregister while being called; 1030 differs from the
        // 500 that startup sends.
        for (TapTapComplianceCallback callback : new ArrayList<>(callbacks)) callback.onComplianceResult(1030, "");
        GamePage.idle();
        assertEquals("onTapRestricted()", page.page());
        assertEquals(GamePage.result(false, "请先登录 TapTap"), page.send("cloudDownload", ""));
    }

    @Test
    public void logoutRevokesTheKey() {
        GamePage page = new GamePage();
        page.login("alice");
        // A logout made outside the page is enough to revoke the key.
        TapTapLogin.logout();
        assertEquals(GamePage.result(false, "请先登录 TapTap"), page.send("cloudDownload", ""));
    }
}
