package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.download.DownloadServer;
import com.talravia.jtchat.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.core.chat.common.dialog.UpdateDialog;
import app.ui.ConfigurableDialogFragment;
import server.Devices;
import server.StubServer;

/**
 * The update check and the APK download: settings' "检查更新" asks the server, the
 * dialog tells of the new version, and DownloadServer fetches the APK and offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {

    @Before
    public void freshFileProvider() throws ReflectiveOperationException {
        ViewerTest.forgetFileProviderRoots();
    }

    /** The update dialog the settings screen shows after "检查更新", or null once it said no. */
    static UpdateDialog checkForUpdate(SettingActivity settings) {
        ShadowToast.reset();
        settings.findViewById(R.id.sb_setting_update).performClick();
        UpdateDialog[] dialog = new UpdateDialog[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConfigurableDialogFragment && ((ConfigurableDialogFragment) f).config instanceof UpdateDialog) {
                    dialog[0] = (UpdateDialog) ((ConfigurableDialogFragment) f).config;
                }
            }
            return dialog[0] != null || ShadowToast.getTextOfLatestToast() != null;
        });
        return dialog[0];
    }

    static String text(UpdateDialog dialog, int id) {
        return ((TextView) dialog.view.findViewById(id)).getText().toString();
    }

    static SettingActivity settingsWithLatest(String mobile, int versionNumber, boolean force) {
        LoginTest.smsLogin(mobile);
        StubServer.setLatestVersion(versionNumber, versionNumber + ".0", force, "修复问题");
        return start(SettingActivity.class, new Intent());
    }

    /** Runs the download service for the intent as the system would. */
    static DownloadServer run(Intent intent) {
        return Robolectric.buildService(DownloadServer.class, intent).create().startCommand(0, 1).get();
    }

    static Notification notice() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(DownloadServer.NOTICE_ID);
    }

    @Test
    public void settingsOfferTheNewVersionThenDownloadAndInstallIt() {
        try {
            SettingActivity settings = settingsWithLatest("13850000101", 2, false);
            UpdateDialog dialog = checkForUpdate(settings);
            assertEquals("V2.0", text(dialog, R.id.tv_version));
            assertEquals("20.5M", text(dialog, R.id.tv_file_size));
            assertEquals("修复问题", text(dialog, R.id.tv_content));
            assertEquals(View.VISIBLE, dialog.view.findViewById(R.id.bt_cancel).getVisibility());

            dialog.view.findViewById(R.id.bt_sure).performClick();
            Intent download = shadowOf(settings).getNextStartedService();
            assertEquals(DownloadServer.class.getName(), download.getComponent().getClassName());
            DownloadServer server = run(download);

            File apk = new File(server.getFilesDir(), "Download/jtchat.apk");
            waitFor(() -> ("下载完成，文件保存在：" + apk.getPath()).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(Devices.apkSize(), apk.length());
            assertNull(notice());
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (!Intent.ACTION_VIEW.equals(install.getAction())) {
                install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.talravia.jtchat.provider/files/Download/jtchat.apk", install.getDataString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            StubServer.setLatestVersion(1, "1.0", false, "");
        }
    }

    @Test
    public void theSameVersionNeedsNoUpdateAndAForcedOneCannotBePutOff() {
        try {
            SettingActivity settings = settingsWithLatest("13850000102", 1, false);
            assertNull(checkForUpdate(settings));
            assertEquals("已是最新版本无需更新！", ShadowToast.getTextOfLatestToast());

            StubServer.setLatestVersion(3, "3.0", true, "必须更新");
            UpdateDialog forced = checkForUpdate(settings);
            assertEquals(View.GONE, forced.view.findViewById(R.id.bt_cancel).getVisibility());
            assertFalse(forced.cancelable);
            TextView sure = forced.view.findViewById(R.id.bt_sure);
            sure.performClick();
            assertEquals("正在下载", sure.getText().toString());
            assertFalse(sure.isEnabled());
            assertTrue(forced.dialog.isAdded());
        } finally {
            StubServer.setLatestVersion(1, "1.0", false, "");
        }
    }

    @Test
    public void aFailedDownloadSaysSoInTheNotification() {
        LoginTest.smsLogin("13850000103");
        DownloadServer.start(RuntimeEnvironment.getApplication(), "http://download.example:9011/app/missing.apk");
        run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        waitFor(() -> "下载失败".equals(notice().extras.getString(Notification.EXTRA_TITLE)));
        assertEquals("请重新下载", notice().extras.getString(Notification.EXTRA_TEXT));
    }
}
