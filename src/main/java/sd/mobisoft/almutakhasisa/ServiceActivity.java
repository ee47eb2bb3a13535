/*
 * Shows one service that arrives as a JSON string in the intent extra "data": onCreate parses it,
 * fills the name and HTML info views, builds a tappable row for each entry of its forms array, and
 * sets up a subscribe dialog. Tapping a form row passes a URL and a file name to UpdateManager.
 * The subscribe dialog checks a name and a phone number, then an AsyncTask posts them as JSON and
 * reads a code field from the reply, showing the shared ProgressDialog while the request runs. The
 * toolbar's home item closes the screen and the website item starts an ACTION_VIEW intent.
 */
package sd.mobisoft.almutakhasisa;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.andexert.library.RippleView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.utils.Helper;
import sd.mobisoft.almutakhasisa.utils.UpdateManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ServiceActivity extends AppCompatActivity {
    /**
     * ButterKnife.inject in onCreate assigns these four fields through the generated
     * ServiceActivity$$ViewInjector, so they are null before that call.
     */
    @InjectView(R.id.name)
    TextView name;
    @InjectView(R.id.info)
    TextView info;
    @InjectView(R.id.forms)
    LinearLayout forms;
    @InjectView(R.id.subscrice)
    TextView subscrice;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    ProgressDialog dialog;

    /**
     * Starts as an empty object and is replaced in onCreate by the parsed extra, which
     * ServicesActivity fills with the tapped service's JSON.
     */
    JSONObject rowData = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Injection has to come after setContentView, because the views are looked up in the
        // layout that setContentView inflates.
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();

        // One progress dialog is built here and reused by every subscribe request: onPreExecute
        // shows it and onPostExecute dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("الرجاء الإنتظار");

        // Everything below sits in one try block. A missing key or malformed JSON stops the rest
        // of the setup, so later rows, the subscribe listener and the title are skipped and only
        // the stack trace is printed.
        try {
            rowData = new JSONObject(getIntent().getStringExtra("data"));
            System.out.println(rowData.toString());
            name.setText(rowData.getString("name"));
            // The info value is rendered as HTML, so markup in it appears formatted rather than as
            // raw tags.
            info.setText(Html.fromHtml(rowData.getString("info")));

            // Reading forms with getString and then parsing the text accepts either a nested JSON
            // array or a string holding array text, because org.json turns a nested array into its
            // JSON text.
            JSONArray formsJson = new JSONArray(rowData.getString("forms"));
            for (int i = 0; i < formsJson.length(); i++) {
                final JSONObject objRow = formsJson.getJSONObject(i);
                // Passing forms as the parent with attachToRoot false lets the row take the
                // container's layout params; addView attaches the row at the end of the loop.
                View row = getLayoutInflater().inflate(R.layout.form_row, forms,
                        false);
                RippleView rippleView = (RippleView) row.findViewById(R.id.row);
                TextView title = (TextView) row.findViewById(R.id.text);

                title.setText(objRow.getString("name"));
                // objRow is final and declared inside the loop, so each row's listener keeps its
                // own form entry.
                rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        try {
                            UpdateManager updateManager = new UpdateManager(getApplicationContext());
                            // The last path segment is used as the local file name
                            String splitFiles[] = objRow.getString("path").split("/");
                            // For a path such as a/b/form.pdf, split gives [a, b, form.pdf], so
                            // UpdateManager receives the uploads URL ending in a/b/form.pdf
                            // together with the name form.pdf. A path with no slash is used whole
                            // as the name.
                            updateManager.update("https://backend.example/portal/assets/uploads/pdf/" + objRow.getString("path"), splitFiles[splitFiles.length - 1]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                forms.addView(row);
            }

            subscrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new Dialog is built on every tap, so its fields start empty except for the
                    // phone prefill below.
                    final Dialog builder = new Dialog(ServiceActivity.this);
                    builder.setContentView(R.layout.subscribe);

                    final MaterialEditText phone = (MaterialEditText) builder.findViewById(R.id.phone);
                    // This local name shadows the activity's name TextView, so inside the
                    // listeners below, name means the dialog's edit field.
                    final MaterialEditText name = (MaterialEditText) builder.findViewById(R.id.name);

                    TextView ok = (TextView) builder.findViewById(R.id.ok);
                    TextView cancel = (TextView) builder.findViewById(R.id.cancel);

                    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    editor = sharedPrefs.edit();

                    // A phone number saved under PHONE_NO is filled in; an empty stored value
                    // leaves the field blank.
                    if (sharedPrefs.getString("PHONE_NO", "").length() > 0) {
                        phone.setText(sharedPrefs.getString("PHONE_NO", ""));
                    }

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks run in order and stop at the first failure, which shows an
                            // error and shakes that field. The name must be non-empty, then
                            // Helper.validatePhone must accept the phone. Only after both pass is
                            // the request body built.
                            if (name.getText().toString().length() == 0) {
                                Helper.showErrorMessahe(ServiceActivity.this, "الرجاء إدخال الإسم");
                                Helper.shakeView(name);
                            } else if (!Helper.validatePhone(phone.getText().toString())) {
                                Helper.showErrorMessahe(ServiceActivity.this, "الرجاء إدخال رقم هاتف صحيح");
                                Helper.shakeView(phone);
                            } else {
                                try {
                                    JSONObject subscriber = new JSONObject();
                                    subscriber.put("phone_no", phone.getText().toString());
                                    subscriber.put("name", name.getText().toString());
                                    // The body is JSON with phone_no and name keys, passed to the
                                    // task as its single parameter.
                                    new addSubscriber().execute(subscriber.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Declared inside the OK listener so it can reach the builder dialog and
                        // close it on success.
                        class addSubscriber extends AsyncTask<String, String, String> {
                            public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                dialog.show();
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                OkHttpClient client = new OkHttpClient();
                                Response res = null;

                                String response = "";
                                try {
                                    RequestBody body = RequestBody.create(JSON, params[0]);
                                    Request request = new Request.Builder()
                                            .url("https://backend.example/portal/index.php/api/subscriber/request")
                                            .post(body)
                                            .build();

                                    // A network failure or an error reading the body is caught
                                    // below, which leaves response as the empty string.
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
                                JSONObject response = null;
                                try {
                                    // An empty or non-JSON reply makes this constructor throw.
                                    // That lands in the catch, which dismisses the progress dialog
                                    // and shows Helper.MSG_NOT_SENT.
                                    response = new JSONObject(s);
                                    dialog.dismiss();
                                    // A missing code defaults to 600 and so counts as a failure.
                                    // Only 200 closes the subscribe dialog; any other code keeps
                                    // it open and shows the reply's msg, and a missing msg also
                                    // ends in the catch.
                                    if (response.optInt("code", 600) == 200) {
                                        Helper.showSuccessMessahe(ServiceActivity.this, true);
                                        builder.dismiss();
                                    } else {
                                        Helper.showErrorMessahe(ServiceActivity.this, response.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dialog.dismiss();
                                    Helper.showErrorMessahe(ServiceActivity.this, Helper.MSG_NOT_SENT);
                                }
                            }
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });

                    builder.show();
                }
            });

            // The title is set last, so it changes only if every step above succeeded.
            setTitle(rowData.getString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets that library apply its fonts to the
        // views this activity inflates.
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
        int id = item.getItemId();
        // The up arrow in the toolbar finishes this activity.
        if (id == android.R.id.home) {
            finish();
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.website) {
            // The website item opens this address with an ACTION_VIEW intent, so the system picks
            // the app that handles it.
            String url = "http://www.company-site.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
