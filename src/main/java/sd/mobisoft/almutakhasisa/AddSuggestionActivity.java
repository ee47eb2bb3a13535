/*
 * Screen for sending a suggestion: the user enters an optional phone and required text, which a
 * background task posts as JSON to a remote endpoint. Its flow follows the complaint screen, but
 * it has no type or provider choice and sends no card or device id. On success it shows Helper's
 * success message without storing anything or setting a result.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.utils.Helper;
import sd.mobisoft.almutakhasisa.utils.Urls;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddSuggestionActivity extends AppCompatActivity {
    @InjectView(R.id.loading)
    SmoothProgressBar loading;
    @InjectView(R.id.phone)
    MaterialEditText phone;
    @InjectView(R.id.complain)
    EditText complain;
    @InjectView(R.id.complete)
    LinearLayout complete;
    /**
     * Default preferences, read in onCreate to prefill the phone that a successful complaint
     * stored.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_suggestion);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Binds the injected view fields; it needs the layout set just above.
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();


        // Prefills only when a non-empty phone is stored under PHONE_NO.
        if (sharedPrefs.getString("PHONE_NO", "").length() > 0)
            phone.setText(sharedPrefs.getString("PHONE_NO", ""));

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the phone number is optional here, but must be valid when given
                if (phone.getText().toString().length() > 0 && !Helper.validatePhone(phone.getText().toString())) {
                    Helper.showErrorMessahe(AddSuggestionActivity.this, "الرجاء إدخال رقم هاتف صحيح");
                    Helper.shakeView(phone);
                } else if (complain.getText().toString().length() == 0) {
                    Helper.showErrorMessahe(AddSuggestionActivity.this, "الرجاء إدخال الشكوى");
                    Helper.shakeView(complain);
                } else {
                    JSONObject obj = new JSONObject();
                    try {
                        // phone_no is sent even when it was left blank, as an empty string.
                        obj.put("phone_no", phone.getText().toString());
                        obj.put("body", complain.getText().toString());
                        // The JSON text reaches the task as prm[0].
                        new asyncTask().execute(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.website) {
            String url = "http://www.insurer.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class asyncTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows progress and disables the button and both inputs while the request runs.
            loading.setVisibility(View.VISIBLE);
            complete.setEnabled(false);
            phone.setEnabled(false);
            complain.setEnabled(false);
        }


        @Override
        protected String doInBackground(String... prm) {
            String function = "suggestion";
            String result = "";
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(Urls.JSON, prm[0]);
                Request request = new Request.Builder()
                        .url("https://service.example/api/index.php/api/" + function)
                        .post(body)
                        .build();
                Response res = client.newCall(request).execute();
                result = res.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            try {
                System.out.println("Resssultttt ::  " + res);
                // An empty or invalid body throws here, which leads to the generic not-sent
                // message in the catch.
                JSONObject result = new JSONObject(res);
                // Only an explicit code 200 counts as success; a missing code becomes 600 and
                // takes the error branch, which shows the server's msg.
                int code = result.optInt("code", 600);
                if (code == 200)
                    Helper.showSuccessMessahe(AddSuggestionActivity.this, true);
                else
                    Helper.showErrorMessahe(AddSuggestionActivity.this, result.getString("msg"));


            } catch (Exception e) {
                e.printStackTrace();
                Helper.showErrorMessahe(AddSuggestionActivity.this, Helper.MSG_NOT_SENT);
            }

            // Restores the progress bar and inputs after either outcome.
            loading.setVisibility(View.GONE);
            complete.setEnabled(true);
            phone.setEnabled(true);
            complain.setEnabled(true);
        }
    }
}
