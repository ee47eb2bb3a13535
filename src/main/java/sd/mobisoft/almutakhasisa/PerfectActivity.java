/*
 * Shows a complaint form and posts it as JSON to a remote endpoint, prefilling the card and phone
 * numbers saved in the default shared preferences. onCreate binds the views, restores the saved
 * values and wires the complete button. The button checks phone, card and complaint text in that
 * order and stops at the first failure. A valid form is packed with the device id into a JSON
 * string for the inner asyncTask. That task locks the form, posts in the background, then reports
 * the server's answer on the UI thread and unlocks the form.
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
import android.telephony.TelephonyManager;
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

public class PerfectActivity extends AppCompatActivity {

    /**
     * These are the app's default preferences; onCreate reads the CARD_NO and PHONE_NO keys from
     * them.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * These fields are assigned by the generated injector during ButterKnife.inject. They are
     * package-private so that the injector can set them directly.
     */
    @InjectView(R.id.loading)
    SmoothProgressBar loading;
    @InjectView(R.id.phone)
    MaterialEditText phone;
    @InjectView(R.id.card)
    MaterialEditText card;
    @InjectView(R.id.complain)
    EditText complain;
    @InjectView(R.id.complete)
    LinearLayout complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This must come after setContentView because the injector looks the ids up in the
        // inflated layout; the fields are null until it runs.
        ButterKnife.inject(this);
        // This relies on setSupportActionBar above having installed the toolbar. A tap on the up
        // arrow reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();
        // Only a saved value with at least one character is copied into its field; a missing key
        // yields the default and is skipped.
        if (sharedPrefs.getString("CARD_NO","").length()>0)
            card.setText(sharedPrefs.getString("CARD_NO",""));

        if (sharedPrefs.getString("PHONE_NO","").length()>0)
            phone.setText(sharedPrefs.getString("PHONE_NO",""));


        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: phone, card, complaint. The first failing field gets an
                // error message and a shake, and nothing is sent. Card and complaint only need to
                // be non-empty, so a single space passes.
                if (!Helper.validatePhone(phone.getText().toString())) {
                    Helper.showErrorMessahe(PerfectActivity.this, "الرجاء إدخال رقم هاتف صحيح");
                    Helper.shakeView(phone);
                } else if (card.getText().toString().length() == 0) {
                    Helper.showErrorMessahe(PerfectActivity.this, "الرجاء إدخال رقم البطاقة");
                    Helper.shakeView(card);
                } else if (complain.getText().toString().length() == 0){
                    Helper.showErrorMessahe(PerfectActivity.this, "الرجاء إدخال الشكوى");
                    Helper.shakeView(complain);
                } else {
                        // Reached only when all three checks pass. The keys imei, card_no,
                        // phone_no and body become the POST body that asyncTask sends.
                        JSONObject obj = new JSONObject();
                        try {
                            TelephonyManager telmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            String imei = telmgr.getDeviceId();
                            obj.put("imei", imei);
                            obj.put("card_no", card.getText().toString());
                            obj.put("phone_no", phone.getText().toString());
                            obj.put("body", complain.getText().toString());
                            // onPreExecute disables the form, including this button, until
                            // onPostExecute enables it again.
                            new asyncTask().execute(obj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity. R.id.website opens the fixed URL in whatever app
        // handles ACTION_VIEW.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }


        if (id == R.id.website) {
            String url = "http://www.company.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one submission. onPreExecute and onPostExecute run on the UI thread around
     * doInBackground. They show and hide the progress bar, and lock and unlock the four inputs in
     * matching pairs.
     */
    class asyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
            complete.setEnabled(false);
            phone.setEnabled(false);
            card.setEnabled(false);
            complain.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            String function = "doctor";
            String response = "";
            try {
                OkHttpClient client = new OkHttpClient();
                // params[0] is the JSON string built in onClick; Urls.JSON sets the media type of
                // the body.
                RequestBody body = RequestBody.create(Urls.JSON, params[0]);
                Request request = new Request.Builder()
                        .url("https://vendor.example/app/index.php/api/" + function)
                        .post(body)
                        .build();
                // execute blocks until the response arrives, which is why it sits in
                // doInBackground, off the UI thread.
                Response res = client.newCall(request).execute();
                // Any network or IO failure leaves response as "", which onPostExecute then fails
                // to parse and reports.
                response = res.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                System.out.println("Resssultttt ::  "+result);
                // Only a code of 200 counts as success, and a missing code reads as 600. Example:
                // {"code":200} sets result code 987 for whoever started this activity for a result
                // and shows the success message; {"code":400,"msg":"x"} shows x.
                JSONObject response = new JSONObject(result);
                if (response.optInt("code", 600) == 200) {

                    setResult(987);
                    Helper.showSuccessMessahe(PerfectActivity.this, true);

                } else {
                    // getString throws when "msg" is absent; the catch below reports it and the
                    // form is still unlocked.
                    Helper.showErrorMessahe(PerfectActivity.this, response.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while parsing or displaying the answer shows the generic not-sent
                // message.
                Helper.showErrorMessahe(PerfectActivity.this, Helper.MSG_NOT_SENT);
            }
            loading.setVisibility(View.GONE);
            complete.setEnabled(true);
            phone.setEnabled(true);
            card.setEnabled(true);
            complain.setEnabled(true);
        }
    }
    }
