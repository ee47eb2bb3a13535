/*
 * Lists services and downloadable forms fetched from the portal API. onCreate hides the
 * empty-state text and the forms header, shows the loading bar and starts two GET tasks: loadData
 * for the services list and loadFormsData for the forms. Each task turns its JSON array reply into
 * rows, addRow for services and addFormRow for forms, and both tasks hide the shared loading bar
 * when they finish. A service row opens ServiceActivity with that row's JSON as the data extra,
 * and a form row hands a URL and a file name to UpdateManager.
 */
package sd.mobisoft.almutakhasisa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.andexert.library.RippleView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.utils.UpdateManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ServicesActivity extends AppCompatActivity {
    @InjectView(R.id.loading)
    SmoothProgressBar appsLoading;
    @InjectView(R.id.nothing)
    TextView nothing;
    @InjectView(R.id.formsText)
    TextView formsText;

    JSONObject data;
    @InjectView(R.id.recycler_view)
    LinearLayout servicesView;
    @InjectView(R.id.forms_view)
    LinearLayout forms_view;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();

        // Both stay hidden until a reply arrives; the nothing text appears if either list comes
        // back empty or fails to parse.
        nothing.setVisibility(View.GONE);
        formsText.setVisibility(View.GONE);

        appsLoading.setVisibility(View.VISIBLE);
        // On platforms where execute uses AsyncTask's serial executor, the forms request starts
        // only after the services request has finished its background work.
        new loadData().execute();
        new loadFormsData().execute();
    }

    /**
     * Builds one service row from an object with name and description keys. A missing key is
     * caught and printed, and the row is still returned with whatever was set before the failure.
     */
    private View addRow(final JSONObject objectRow) {
        View view = getLayoutInflater().inflate(R.layout.service_row, servicesView,
                false);
        try {
            TextView name = (TextView) view.findViewById(R.id.text);
            TextView info = (TextView) view.findViewById(R.id.info);
            RippleView row = (RippleView) view.findViewById(R.id.row);
            name.setText(objectRow.getString("name"));
            info.setText(objectRow.getString("description"));
            row.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    // The whole row object is sent as a JSON string, which ServiceActivity parses
                    // again to read name, info and forms.
                    Intent intent = new Intent(ServicesActivity.this.getBaseContext(), ServiceActivity.class);
                    intent.putExtra("data", objectRow.toString());
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds one form row showing the name key. It is inflated against servicesView for its layout
     * params, but the caller adds it to forms_view.
     */
    private View addFormRow(final JSONObject objectRow) {
        View view = getLayoutInflater().inflate(R.layout.form_row, servicesView,
                false);
        try {
            TextView name = (TextView) view.findViewById(R.id.text);
            RippleView row = (RippleView) view.findViewById(R.id.row);
            name.setText(objectRow.getString("name"));
            row.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    try {
                        System.out.println("https://backend.example/portal/" + objectRow.getString("path"));
                        UpdateManager updateManager = new UpdateManager(getApplicationContext());
                        // The last path segment is used as the local file name
                        String splitFiles[] = objectRow.getString("path").split("/");
                        // Here the URL is the portal root plus the path, whereas ServiceActivity
                        // inserts the uploads folder before its form paths.
                        updateManager.update("https://backend.example/portal/" + objectRow.getString("path"), splitFiles[splitFiles.length - 1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.website) {
            String url = "http://www.company-site.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the forms list with a plain GET and fills forms_view under the formsText header.
     */
    class loadFormsData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            Response res = null;

            String response = "";
            try {
                Request request = new Request.Builder()
                        .url("http://backend.example/portal/index.php/api/service/forms")
                        .build();
                res = client.newCall(request).execute();
                // Any failure, including a network error, is printed and leaves the empty string,
                // which onPostExecute then fails to parse.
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
            // Whichever task finishes first hides the loading bar that both tasks share.
            appsLoading.setVisibility(View.GONE);
            JSONArray response = null;
            try {
                response = new JSONArray(s);
                if (response.length() == 0) {
                    nothing.setVisibility(View.VISIBLE);
                }

                // The header is shown once the reply parses, even when the array is empty.
                formsText.setVisibility(View.VISIBLE);

                for (int i = 0; i < response.length(); i++) {
                    // Each element is read as a string and parsed again, which works for nested
                    // objects because org.json returns their JSON text.
                    JSONObject row = new JSONObject(response.getString(i));
                    forms_view.addView(addFormRow(row));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed request or malformed reply shows a short toast and the empty-state
                // text, and any rows added before the failure stay in place.
                Toast.makeText(ServicesActivity.this, "No More Documents to Load", Toast.LENGTH_SHORT).show();
                nothing.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the services list and fills servicesView. It handles empty and failed replies the
     * same way as loadFormsData but has no header to show.
     */
    class loadData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            Response res = null;

            String response = "";
            try {
                Request request = new Request.Builder()
                        .url("http://backend.example/portal/index.php/api/service/list")
                        .build();
                res = client.newCall(request).execute();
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
            appsLoading.setVisibility(View.GONE);
            JSONArray response = null;
            try {
                response = new JSONArray(s);
                if (response.length() == 0) {
                    nothing.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < response.length(); i++) {
                    JSONObject row = new JSONObject(response.getString(i));
                    servicesView.addView(addRow(row));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ServicesActivity.this, "No More Service to Load", Toast.LENGTH_SHORT).show();
                nothing.setVisibility(View.VISIBLE);
            }
        }
    }
}
