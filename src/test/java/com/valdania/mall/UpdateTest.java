/*
 * Tests of the update check at start-up, the dialog it shows and the apk download behind the
 * dialog's upgrade button. The test server is given a release with server.setRelease, whose
 * arguments are used here as version code, version name, notes, forced flag and apk bytes. The
 * offered case waits for the dialog. The not-offered case waits until HttpUtil's client has no
 * calls running and drains the looper, because a dialog that never shows cannot be waited for.
 */
package com.valdania.mall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.valdania.mall.common.HttpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The update check, its dialog and the apk download. */
public class UpdateTest extends AppTest {

    private WebViewActivity launchUntilTheUpdateDialog() throws Exception {
        logIn("abc");
        WebViewActivity activity = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    private void launchUntilTheServerHasAnswered() throws Exception {
        launch();
        // With no call left running and the looper drained, the answer has been handled, so a
        // missing dialog means no offer.
        waitFor(() -> HttpUtil.client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerReleaseIsDownloadedFromTheDialogWithProgress() throws Exception {
        byte[] apk = new byte[20000];
        new Random(1).nextBytes(apk);
        // The "#" in the notes becomes a line break in the dialog, as the message check shows.
        server.setRelease(2, "1.1", "修复问题#更快", false, apk);
        WebViewActivity activity = launchUntilTheUpdateDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("修复问题\n更快"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores the offered version code under ifnew.
        assertEquals("2", prefs().getString("ifnew", ""));
        // The progress dialog is dismissed when the download ends, so its values are final.
        waitFor(() -> activity.progressDialog != null && !activity.progressDialog.isShowing());
        assertEquals(20, activity.progressDialog.getMax());
        // The download reports 20000 bytes, and the dialog shows 20 for both its maximum and its
        // progress, so the app scales the byte counts down before showing them.
        assertEquals(20, activity.progressDialog.getProgress());
        // The apk is saved in the external cache as "mall-" plus the version name plus ".apk".
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalCacheDir(), "mall-1.1.apk").toPath()));
    }

    @Test
    public void releaseThatIsNotNewerOrWasDismissedIsNotOffered() throws Exception {
        // Version code 1 is not newer than the installed app, so nothing is offered.
        server.setRelease(1, "1.0", "当前版本", false, new byte[10]);
        logIn("abc");
        launchUntilTheServerHasAnswered();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.setRelease(2, "1.1", "新版本", true, new byte[10]);
        // A forced release is still not offered when its version code is already stored in ifnew.
        prefs().edit().putString("ifnew", "2").commit();
        launchUntilTheServerHasAnswered();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedDownloadShowsTheErrorToast() throws Exception {
        server.setRelease(2, "1.1", "新版本", true, new byte[10]);
        launchUntilTheUpdateDialog();
        // Resetting the server makes the apk request fail after the dialog is already up.
        server.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("更新异常，请重试 ！"));
    }
}
