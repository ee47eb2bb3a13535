/*
 * Runs one background task on launch: it copies four lookup lists from the API into their local
 * tables, then registers for push messages if no registration id is stored yet. When the task
 * finishes, on the UI thread, it starts the provider sync service, opens the main menu and closes
 * itself, whether or not the downloads succeeded.
 */
package sd.mobisoft.almutakhasisa;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.providers.CitiesProvider;
import sd.mobisoft.almutakhasisa.providers.ProviderTypesProvider;
import sd.mobisoft.almutakhasisa.providers.SpecializationProvider;
import sd.mobisoft.almutakhasisa.providers.StatesProvider;
import sd.mobisoft.almutakhasisa.services.SyncProvidersService;
import sd.mobisoft.almutakhasisa.utils.DB;
import sd.mobisoft.almutakhasisa.utils.Urls;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Loads the lookup tables from the API, registers for push once, then opens the main menu.
 */
public class SplashActivity extends AppCompatActivity {

    static final String SENDER_ID = "YOUR_SENDER_ID";
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();
        new loadData().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context for Calligraphy fonts; this screen extends AppCompatActivity directly,
        // so it does not get ToolbarActivity's wrap.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    class loadData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // uris and functions are matched by index: entry f of functions fills the table behind
            // entry f of uris.
            Uri[] uris = {ProviderTypesProvider.CONTENT_URI, StatesProvider.CONTENT_URI,
                    CitiesProvider.CONTENT_URI, SpecializationProvider.CONTENT_URI};
            String[] functions = {"provider_type/list", "state/list", "city/list", "specialization/list"};
            OkHttpClient client = new OkHttpClient();
            // Each table has its own try, so a failed request or bad response skips that table and
            // the loop goes on to the next; a bad row stops the rest of its table.
            for (int f = 0; f < uris.length; f++) {
                try {
                    Request request = new Request.Builder()
                            .url(Urls.REQUESTS_URL + functions[f])
                            .build();
                    Response res = client.newCall(request).execute();
                    JSONArray response = new JSONArray(res.body().string());
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject row = response.getJSONObject(i);
                        String[] args = {row.getString("id")};
                        // The lookup serves twice: its column names say which JSON keys to copy,
                        // and whether it has a row decides between update and insert.
                        Cursor check = DB.getWhere(uris[f], "id", args[0]);
                        // copy the row's keys that are columns of the table
                        ContentValues values = new ContentValues();
                        // A query with no projection returns every column even when no row
                        // matches; other keys are dropped, e.g. {"id":"3","name_ar":"x","extra":1}
                        // stores only id and name_ar.
                        for (String column : check.getColumnNames()) {
                            if (row.has(column)) {
                                values.put(column, row.getString(column));
                            }
                        }
                        // The tables have no unique key, so this check is what keeps one local row
                        // per id across launches.
                        if (check.moveToFirst()) {
                            DB.update(uris[f], values, "id=?", args);
                        } else {
                            DB.insert(uris[f], values);
                        }
                        DB.close(check);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (sharedPrefs.getString("regId", "").length() == 0) {
                try {
                    // A blocking registration call, allowed here because doInBackground runs off
                    // the UI thread; a failure leaves regId unset, so the next launch tries again.
                    String regId = GoogleCloudMessaging.getInstance(getApplicationContext()).register(SENDER_ID);
                    editor.putString("regId", regId);
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs after every table and the registration attempt are done, so the sync service
            // and the menu see whatever lookup rows were stored.
            startService(new Intent(SplashActivity.this, SyncProvidersService.class));
            startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
            // Finishing removes the splash from the back stack, so Back from the menu does not
            // return here.
            finish();
        }
    }
}
