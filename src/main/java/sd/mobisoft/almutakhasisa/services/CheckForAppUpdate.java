/*
 * Checks the server for a newer app version in the background and records the answer in the
 * default shared preferences. onStartCommand creates the shared editor before it starts the
 * AsyncTask, because onPostExecute later writes through that editor on the main thread. The task
 * waits three seconds, then fetches the check_update endpoint with the current version. When the
 * JSON reply has a url, it stores the update details, posts a ResponseEvent of type 0 on the
 * default EventBus and shows a notification that opens SplashActivity. Either way, the service
 * then stops itself.
 */
package sd.mobisoft.almutakhasisa.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.R;
import sd.mobisoft.almutakhasisa.SplashActivity;
import sd.mobisoft.almutakhasisa.events.ResponseEvent;
import sd.mobisoft.almutakhasisa.utils.Almutakhasisa;
import sd.mobisoft.almutakhasisa.utils.Settings_Keys;
import sd.mobisoft.almutakhasisa.utils.Urls;

public class CheckForAppUpdate extends Service {

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    public CheckForAppUpdate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPrefs.edit();
        // Each start request launches its own check task.
        new checkForUpdate().execute();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by returning null, so the service works only as a started service.
        return null;
    }

    class checkForUpdate extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(Urls.REQUESTS_URL + "app/check_update?version=" + Almutakhasisa.Version)
                    .build();
            String response = "";
            try {
                // The request goes out three seconds (3000 ms) after the task begins, on the
                // worker thread, so the UI is not held up.
                Thread.sleep(3000);
                Response res = client.newCall(request).execute();
                // Any failure here, including an interrupted sleep or a network error, leaves
                // response as the empty string. JSONObject then throws on it in onPostExecute,
                // which records that no update was found.
                response = res.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("Check For Updates Response  :  " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject response = new JSONObject(s);
                // A url key is what marks an available update. Every other key read below must
                // also be present, or getString throws into the catch block.
                if (response.has("url")) {
                    editor.putString(Settings_Keys.UPDATE_TIME, response.getString("updated"));
                    // The reply's id field is stored under UPDATE_SIZE, updated under UPDATE_TIME
                    // and about under UPDATE_NEW.
                    editor.putString(Settings_Keys.UPDATE_SIZE, response.getString("id"));
                    editor.putString(Settings_Keys.UPDATE_NEW, response.getString("about"));
                    editor.putString(Settings_Keys.UPDATE_URL, response.getString("url"));
                    editor.putString(Settings_Keys.UPDATE_VERSION, response.getString("version"));
                    editor.putBoolean(Settings_Keys.UPDATE_FOUND, true);
                    editor.apply();
                    editor.commit();
                    ResponseEvent event = new ResponseEvent();
                    event.setType(0);
                    EventBus.getDefault().post(event);
                    String title = "Install The Last Version of Natigati";
                    // Because the id is fixed, a later notification from this service replaces an
                    // earlier one instead of stacking.
                    int notificationId = 123456;
                    Intent resultIntent = new Intent(CheckForAppUpdate.this, SplashActivity.class);
                    resultIntent.putExtra("notificationId", notificationId);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(CheckForAppUpdate.this);
                    // addParentStack adds the parent activities declared for SplashActivity, so
                    // pressing Back from it follows that hierarchy.
                    stackBuilder.addParentStack(SplashActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent = stackBuilder.
                            getPendingIntent(0,
                                    PendingIntent.FLAG_ONE_SHOT);
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CheckForAppUpdate.this).setSmallIcon(R.drawable.logo_action)
                            .setContentTitle(title).setContentText("Click to Install")
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                            .setSound(soundUri);
                    NotificationManager mNotificationManager = (NotificationManager) CheckForAppUpdate.this.getSystemService(CheckForAppUpdate.this.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(notificationId, mBuilder.build());
                } else {
                    editor.putBoolean(Settings_Keys.UPDATE_FOUND, false);
                    editor.apply();
                }
                // The date is written after both the found and the not-found branch, but not when
                // parsing fails. Locale.ENGLISH keeps the digits ASCII whatever the device
                // language.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String date = df.format(new Date());
                editor.putString(Settings_Keys.STORE_NOTIFIED_TODAY, date);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
                editor.putBoolean(Settings_Keys.UPDATE_FOUND, false);
                editor.apply();
            }
            // stopSelf with no start id stops the service even if another start request arrived
            // while this task ran.
            stopSelf();
        }
    }
}
