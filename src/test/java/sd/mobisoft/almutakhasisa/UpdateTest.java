/*
 * Robolectric tests of the update check run at start against the ApiServer. When a newer version
 * (1.1) is offered, the check stores update_found and the file name, posts notification 123456 and
 * shows the update dialog. Its install button queues the apk download, and a downloaded file not
 * signed like the app is deleted with a toast and no installer started. When the versions match or
 * the server is down, update_found ends false and no dialog appears.
 */
package sd.mobisoft.almutakhasisa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;
import sd.mobisoft.almutakhasisa.services.CheckForAppUpdate;
import sd.mobisoft.almutakhasisa.utils.Almutakhasisa;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Polls up to ms milliseconds for a shown dialog that has an install view and whose base
     * context is menu, so dialogs from other activities are skipped; gives null if none appears.
     */
    private static Dialog updateDialog(Activity menu, long ms) throws Exception {
        return Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.install) != null
                && ((ContextWrapper) d.getContext()).getBaseContext() == menu).findFirst().orElse(null), ms);
    }

    @Test
    public void newerVersionShowsDialogAndInstallRefusesForeignApk() throws Exception {
        Dialog dialog = updateDialog(Screens.startApp(), 15000);
        assertTrue(prefs.getBoolean("update_found", false));
        // Only the file name is stored; the download URI checked below ends with it.
        assertEquals("almutakhasisa-1.1.apk", prefs.getString("update_url", ""));
        assertNotNull(shadowOf(notes).getNotification(123456));
        List<String> shown = Screens.texts(dialog.getWindow().getDecorView());
        // Texts must match as rendered, including the three spaces after the app name, the space
        // after the date and a blank line after each change. The list itself is the failure
        // message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("المتخصصة   1.1", "2016-03-01 ", "2 MB",
                "تحسين البحث عن مقدمي الخدمة\n\nإضافة الإشعارات\n\n")));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.findViewById(R.id.install).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(Uri.parse("http://vendor.example/almutakhasisa-1.1.apk"), shadowOf(request).getUri());
        File apk = new File(shadowOf(request).getDestination().getPath());
        // Arbitrary bytes in place of an apk signed like the app, so the check after the
        // completion broadcast must reject the file.
        Files.write(apk.toPath(), "not signed like the app".getBytes());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Screens.settle(100);
        assertFalse(apk.exists());
        assertEquals("The downloaded update could not be verified", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sameVersionOrGarbledAnswerFindsNoUpdate() throws Exception {
        // The static version equals the offered 1.1 here and is set to 1.0 below, so in the second
        // check only the stopped server stops an update being found.
        Almutakhasisa.Version = "1.1";
        Activity menu = Screens.startApp();
        assertNotNull(Screens.waitFor(() -> prefs.getString("store_notification_shown_today", null), 15000));
        assertFalse(prefs.getBoolean("update_found", true));
        assertNull(updateDialog(menu, 300));

        Almutakhasisa.Version = "1.0";
        // update_found is preset true and read with default true, so only the service writing
        // false satisfies the wait.
        prefs.edit().putBoolean("update_found", true).commit();
        ApiServer.stop();
        Robolectric.buildService(CheckForAppUpdate.class).create().startCommand(0, 2);
        assertTrue(Screens.waitFor(() -> !prefs.getBoolean("update_found", true), 15000));
        ApiServer.start();
        assertNull(updateDialog(menu, 300));
    }
}
