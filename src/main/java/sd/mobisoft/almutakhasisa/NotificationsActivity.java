/*
 * Fetches the notification list once when the screen opens and appends one row per notification,
 * showing the empty-state text when the list is empty or the response cannot be parsed. The
 * progress bar is shown before the background request starts and hidden when its result arrives on
 * the UI thread.
 */
package sd.mobisoft.almutakhasisa;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.utils.Urls;

public class NotificationsActivity extends ToolbarActivity {
    SmoothProgressBar loading;
    TextView nothing;
    LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loading = (SmoothProgressBar) findViewById(R.id.loading);
        nothing = (TextView) findViewById(R.id.nothing);
        list = (LinearLayout) findViewById(R.id.list);

        nothing.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // Started on each onCreate, so a recreated screen fetches again; rows are never cleared
        // because each activity instance loads only once.
        new loadData().execute();
    }

    class loadData extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; any network or read failure is printed and leaves the empty
            // response, which the JSON parse in onPostExecute rejects.
            OkHttpClient client = new OkHttpClient();
            String response = "";
            try {
                Request request = new Request.Builder()
                        .url(Urls.REQUESTS_URL + "notification/list")
                        .build();
                Response res = client.newCall(request).execute();
                response = res.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            loading.setVisibility(View.GONE);
            try {
                // A body that is not a JSON array throws JSONException and shows the empty-state
                // text, keeping any rows added before the failure.
                JSONArray response = new JSONArray(s);
                if (response.length() == 0) {
                    nothing.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < response.length(); i++) {
                    JSONObject row = response.getJSONObject(i);
                    // Reuses the requests list's row layout: title goes in the main text, body in
                    // the info line and created in the date line, each blank when missing or JSON
                    // null.
                    list.addView(RequestsListFragment.addRow(list, RequestsListFragment.value(row, "title"),
                            RequestsListFragment.value(row, "body"), RequestsListFragment.value(row, "created")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                nothing.setVisibility(View.VISIBLE);
            }
        }
    }
}
