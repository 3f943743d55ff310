/*
 * Tests the update check that runs when the WebView screen opens, and the one behind
 * BaseActivity.checkUpdate. Each test rebuilds the backend with the offered version code, a force
 * flag and optional package bytes. A newer version shows a dialog with the server's notes.
 * Accepting it downloads the package and starts the installer, showing progress in a notification
 * for optional updates or in a progress dialog for forced ones. The tests also cover the
 * once-a-day limit on optional prompts, removal of old downloads when the versions match, failed
 * downloads and BaseActivity's own prompt.
 */
package com.tallenia.seventeenlove;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.BackendServer;
import com.tallenia.seventeenlove.activity.BaseActivity;
import com.tallenia.seventeenlove.activity.LoginActivity;
import com.tallenia.seventeenlove.activity.WebViewActivity;
import com.tallenia.seventeenlove.application.Urls;
import com.tallenia.seventeenlove.utils.ApkDownloadTools;
import com.tallenia.seventeenlove.utils.CommonUtil;
import com.tallenia.seventeenlove.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {
    /**
     * Path of the version-check request, used as the key into server.lastForms.
     */
    private static final String CHECK = "/fundraiseapi/appconfig/current";
    /**
     * Filled with seed 7, so every run serves the same 50000 bytes.
     */
    private final byte[] apk = new byte[50000];

    @Before
    public void deviceWithStorage() {
        new Random(7).nextBytes(apk);
        // Storage is reported as mounted so the download can be written, and login code "c1" is
        // expected in the check's form.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreferencesUtil.getInstance().putString("key_login_code", "c1");
    }

    /**
     * Replaces the server and only the API base URL. A null release is the case the failure tests
     * use.
     */
    private void serve(int versionCode, int forceUpdate, byte[] release) throws Exception {
        server.stop();
        server = new BackendServer(versionCode, forceUpdate, "修复问题", release);
        Urls.BASE_URL_ONLINE = server.url();
    }

    private static WebViewActivity open() {
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the version check to reach the server and its reply to be handled. */
    private void settle() throws InterruptedException {
        // Waits for the check to reach the server, then idles for about 500 ms (25 rounds of 20
        // ms) so the reply is handled. It is used where the test expects nothing to appear.
        await(() -> server.lastForms.containsKey(CHECK));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Intent awaitInstall(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is started as a view intent with the package-archive type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        return install;
    }

    private static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String percent(Notification notification) {
        Context context = RuntimeEnvironment.getApplication();
        // Inflates the notification's RemoteViews to read the text it shows.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(R.id.notificationPercent)).getText().toString();
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        serve(3, 0, apk);
        WebViewActivity activity = open();
        AlertDialog dialog = awaitDialog();
        assertEquals("fundraise", server.lastForms.get(CHECK).get("platform"));
        // The check sends the platform name, the app's own version code (2) and the stored login
        // code.
        assertEquals("2", server.lastForms.get(CHECK).get("version"));
        assertEquals("c1", server.lastForms.get(CHECK).get("code"));
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // An optional update keeps its cancel button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());

        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent install = awaitInstall(activity);
        // The installed file must hold exactly the served bytes, and the notification must end
        // with "下载完成".
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals("下载完成", percent(notifications().get(0)));
    }

    @Test
    public void forcedUpdateHasNoCancelAndDownloadsUnderProgressDialog() throws Exception {
        serve(3, 1, apk);
        WebViewActivity activity = open();
        AlertDialog dialog = awaitDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        dialog.findViewById(R.id.tv_ok).performClick();
        // Accepting a forced update shows a progress dialog titled "软件版本更新" and posts no
        // notification.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件版本更新", shadowOf(progress).getTitle().toString());
        assertTrue(progress.isShowing());
        awaitInstall(activity);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notForcedUpdateShowsAtMostOncePerDay() throws Exception {
        serve(3, 0, apk);
        open();
        AlertDialog first = awaitDialog();
        // The day of an optional prompt is stored as yyyy-MM-dd. A second open on the same day
        // makes a check but shows no new dialog.
        assertEquals(CommonUtil.date2String(new Date(), "yyyy-MM-dd"),
                SharedPreferencesUtil.getInstance().getString("key_update_time", null));
        server.lastForms.clear();
        open();
        settle();
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void equalVersionShowsNothingAndCleansUp() throws Exception {
        // ApkDownloadTools' private static savePath and saveFileName are read by reflection to
        // plant an old download. The default server offers version 2, equal to the app's.
        File dir = new File((String) get(ApkDownloadTools.class, "savePath"));
        dir.mkdirs();
        Files.write(new File((String) get(ApkDownloadTools.class, "saveFileName")).toPath(), apk);
        open();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No prompt appears, and the whole download folder is deleted.
        assertFalse(dir.exists());
    }

    @Test
    public void failedDownloadSaysSoInNotification() throws Exception {
        serve(3, 0, null);
        WebViewActivity activity = open();
        awaitDialog().findViewById(R.id.tv_ok).performClick();
        // The failure arrives later, so the test waits for the notification to read "下载失败".
        await(() -> "下载失败".equals(percent(notifications().get(0))));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forcedDownloadFailureOffersUpdateAgain() throws Exception {
        serve(3, 1, null);
        open();
        AlertDialog dialog = awaitDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // A failed forced download closes the progress dialog, keeps the update dialog open and
        // shows a toast.
        await(() -> !progress.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void baseActivityCheckUpdateOpensAddressInBrowser() throws Exception {
        serve(3, 0, apk);
        // The dialog is static and shared across tests, so it is reset first.
        BaseActivity.dialog = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.checkUpdate();
        await(() -> BaseActivity.dialog != null);
        // An optional prompt shows the server's notes, and its cancel button closes it.
        assertEquals("修复问题", ((TextView) BaseActivity.dialog.findViewById(R.id.tvContent)).getText().toString());
        BaseActivity.dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(BaseActivity.dialog.isShowing());

        serve(3, 1, apk);
        AlertDialog unforced = BaseActivity.dialog;
        login.checkUpdate();
        // A forced prompt is a new dialog with no cancel button, and it cannot be cancelled.
        await(() -> BaseActivity.dialog != unforced);
        assertNull(BaseActivity.dialog.findViewById(R.id.btnCancel));
        assertFalse(shadowOf(BaseActivity.dialog).isCancelable());
        BaseActivity.dialog.findViewById(R.id.btnOK).performClick();
        // OK starts an activity whose data is the server address followed by "download/app.apk".
        assertEquals(server.url() + "download/app.apk", shadowOf(login).getNextStartedActivity().getDataString());
    }
}
