/*
 * Robolectric tests of what app start-up does against the ApiServer. The splash fills the lookup
 * tables and hands over to the main menu even when the API is down. The provider list syncs in, a
 * second sync run updates rows in place, and regId survives a restart. Device registration is
 * followed through its cases: GPS off prompts for location settings, GPS on without a fix sends
 * nothing until a fix arrives, and a failed send is retried when the menu resumes. count and
 * providers read row counts through DB.query.
 */
package sd.mobisoft.almutakhasisa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;
import sd.mobisoft.almutakhasisa.providers.*;
import sd.mobisoft.almutakhasisa.services.SyncProvidersService;
import sd.mobisoft.almutakhasisa.utils.DB;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application's default preferences, where the tests read the app's keys such as regId and
     * REG_ID_SENT.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Try-with-resources closes the cursor whether or not getCount throws, so repeated polls
     * through providers() do not leave cursors open.
     */
    private static int count(Uri uri) {
        try (Cursor c = DB.query(uri)) {
            return c.getCount();
        }
    }

    private static int providers() {
        return count(ProvidersProvider.CONTENT_URI);
    }

    @Test
    public void startLoadsLookupsKeepsTokenAndOpensMenu() throws Exception {
        List<Activity> seen = new ArrayList<>();
        // The callback receives every activity started; the first must be the splash, already
        // finishing once the menu is reached.
        Screens.startApp(seen::add);
        assertTrue(seen.get(0) instanceof SplashActivity);
        assertTrue(seen.get(0).isFinishing());
        // The lookup tables are checked without waiting, so they are filled by the time start-up
        // returns; providers arrive later and are polled for up to 15000 ms.
        assertEquals(3, count(ProviderTypesProvider.CONTENT_URI));
        assertEquals(2, count(StatesProvider.CONTENT_URI));
        assertEquals(4, count(CitiesProvider.CONTENT_URI));
        assertEquals(4, count(SpecializationProvider.CONTENT_URI));
        assertTrue(Screens.waitFor(() -> providers() == 6, 15000));
        // A second start must keep the regId saved by the first rather than replace it; an empty
        // value already fails the check before.
        String regId = prefs.getString("regId", "");
        assertFalse(regId.isEmpty());
        Screens.startApp();
        assertEquals(regId, prefs.getString("regId", ""));
    }

    @Test
    public void startWithApiDownStillOpensMenu() throws Exception {
        // Starting then stopping leaves the API server down for this test; it is started again at
        // the end so the next test finds it running.
        ApiServer.start();
        ApiServer.stop();
        Screens.gpsFix(15.5, 32.5);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must still hand over to the main menu though nothing loaded, as the empty
        // provider types table shows.
        assertTrue(Screens.next(splash) instanceof MainMenuActivity);
        assertEquals(0, count(ProviderTypesProvider.CONTENT_URI));
        ApiServer.start();
    }

    @Test
    public void deviceRegistrationAsksForLocationSettingsOrWaitsForFix() throws Exception {
        Screens.startApp();
        // The first start sends the registration and stores REG_ID_SENT as TRUE; the test also
        // waits for store_notification_shown_today before the steps below change GPS and
        // preferences.
        assertEquals("TRUE", Screens.waitFor(() -> prefs.getString("REG_ID_SENT", null), 15000));
        Screens.waitFor(() -> prefs.contains("store_notification_shown_today"), 15000);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off and the sent flag removed, a new menu asks for location settings with
        // msg_gps, and its positive button starts the location settings activity.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        prefs.edit().remove("REG_ID_SENT").commit();
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.msg_gps), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

        // GPS is on but there is no last known location: after a second nothing has been sent, so
        // registration waits for a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<MainMenuActivity> again = Robolectric.buildActivity(MainMenuActivity.class).setup();
        Screens.settle(1000);
        assertEquals("", prefs.getString("REG_ID_SENT", ""));
        // The fix arrives while the server is down. The menu's dialog closes, yet REG_ID_SENT
        // stays empty because the send failed.
        ApiServer.stop();
        Screens.gpsFix(16.25, 33.5);
        assertTrue(Screens.waitFor(() -> !again.get().dialog.isShowing(), 15000));
        assertEquals("", prefs.getString("REG_ID_SENT", ""));
        ApiServer.start();
        // Pausing and resuming the same menu retries the send. The server then gets the saved
        // regId and the latitude of the fix given while it was down, over https.
        again.pause().resume();
        assertEquals("TRUE", Screens.waitFor(() -> prefs.getString("REG_ID_SENT", null), 15000));
        JSONObject device = ApiServer.last("device");
        assertEquals(prefs.getString("regId", ""), device.getString("reg_id"));
        assertEquals(16.25, device.getDouble("latitude"), 1e-6);
        assertEquals("https", ApiServer.scheme("device"));
    }

    @Test
    public void syncInsertsThenUpdatesProviders() throws Exception {
        // Provider 3 is renamed to old locally, then the sync service is started directly with
        // flags 0 and start id 2.
        Screens.startApp();
        assertTrue(Screens.waitFor(() -> providers() == 6, 15000));
        ContentValues stale = new ContentValues();
        stale.put("name_ar", "old");
        DB.update(ProvidersProvider.CONTENT_URI, stale, "id=?", new String[]{"3"});
        Robolectric.buildService(SyncProvidersService.class).create().startCommand(0, 2);
        // The poll yields null while the row still reads old and the synced name once it changes;
        // moveToFirst assumes row 3 exists.
        assertEquals("صيدلية النيل", Screens.waitFor(() -> {
            try (Cursor c = DB.getWhere(ProvidersProvider.CONTENT_URI, "id", "3")) {
                c.moveToFirst();
                String name = c.getString(c.getColumnIndex("name_ar"));
                return name.equals("old") ? null : name;
            }
        }, 15000));
        // After a pause the count is still 6, so the sync updated row 3 in place instead of adding
        // a second copy.
        Screens.settle(500);
        assertEquals(6, providers());
    }
}
