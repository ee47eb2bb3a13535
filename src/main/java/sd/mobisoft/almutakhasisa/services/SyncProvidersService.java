/*
 * Mirrors the server's provider list into the local ProvidersProvider content store. A background
 * task walks the local provider-type rows and, for each type id, fetches provider/list for that
 * type and passes the raw reply to publishProgress. onProgressUpdate then parses each reply on the
 * main thread. Row by row, it updates the local record with the same id or inserts a new one. Once
 * every type has been fetched, the service stops itself.
 */
package sd.mobisoft.almutakhasisa.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.providers.ProviderTypesProvider;
import sd.mobisoft.almutakhasisa.providers.ProvidersProvider;
import sd.mobisoft.almutakhasisa.utils.DB;
import sd.mobisoft.almutakhasisa.utils.Urls;

public class SyncProvidersService extends Service {

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    public SyncProvidersService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPrefs.edit();
        new loadProviders().execute();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service runs only when started.
        return null;
    }

    class loadProviders extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            Cursor c = null;
            try {
                // Each row of this cursor must have an id column, whose value becomes the type_id
                // query parameter.
                c = DB.query(ProviderTypesProvider.CONTENT_URI);
                while (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex("id"));
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(Urls.REQUESTS_URL + "provider/list?type_id=" + id).build();
                    // Resetting before each request keeps a failed request from republishing the
                    // previous type's reply.
                    response = "";
                    try {
                        Response res = client.newCall(request).execute();
                        response = res.body().string();
                    } catch (Exception e) {
                        // When the network fails for one type, the empty string is published; it
                        // fails to parse and is skipped, so the remaining types are still fetched.
                        e.printStackTrace();
                    }
                    // Each reply is handed to the main thread as soon as it arrives, so the local
                    // writes happen there while the loop goes on to the next type.
                    publishProgress(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the type cursor even when the loop throws.
                DB.close(c);
            }
            // Only the last reply is returned; onPostExecute ignores it and just stops the
            // service.
            return response;
        }

        @Override
        protected void onProgressUpdate(String... args) {
            super.onProgressUpdate(args);
            System.out.println(args[0]);
            try {
                // The reply must be a JSON array of objects. Anything else throws, and the whole
                // reply is dropped.
                JSONArray response = new JSONArray(args[0]);
                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject row = new JSONObject(response.getString(i));
                        // A non-numeric id, or any of the nineteen fields below being missing,
                        // throws out of the loop. Earlier rows of this reply stay written and
                        // later rows are skipped.
                        long id = row.getLong("id");
                        ContentValues values = new ContentValues();
                        // Every column, numeric ones included, is put as the string value taken
                        // from the JSON.
                        values.put("id", row.getString("id"));
                        values.put("name_ar", row.getString("name_ar"));
                        values.put("name_en", row.getString("name_en"));
                        values.put("image", row.getString("image"));
                        values.put("work_time", row.getString("work_time"));
                        values.put("contact", row.getString("contact"));
                        values.put("address_ar", row.getString("address_ar"));
                        values.put("address_en", row.getString("address_en"));
                        values.put("notes_ar", row.getString("notes_ar"));
                        values.put("notes_en", row.getString("notes_en"));
                        values.put("longitude", row.getString("longitude"));
                        values.put("latitude", row.getString("latitude"));
                        values.put("state_id", row.getString("state_id"));
                        values.put("city_id", row.getString("city_id"));
                        values.put("specialization_id", row.getString("specialization_id"));
                        values.put("provider_type_id", row.getString("provider_type_id"));
                        values.put("comments", row.getString("comments"));
                        values.put("rating", row.getString("rating"));
                        values.put("total_vote", row.getString("total_vote"));
                        // Upsert by id: a matching local row is updated through id=?, otherwise a
                        // new row is inserted. For example, a reply row with id 7 that already
                        // exists locally is overwritten in place.
                        Cursor check = DB.getWhere(ProvidersProvider.CONTENT_URI, "id", "" + id);
                        if (check.moveToFirst()) {
                            String[] argss = {"" + id};
                            DB.update(ProvidersProvider.CONTENT_URI, values, "id=?", argss);
                        } else {
                            DB.insert(ProvidersProvider.CONTENT_URI, values);
                        }
                        DB.close(check);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs only after doInBackground has finished its cursor loop, or left it by throwing.
            stopSelf();
        }
    }

}
