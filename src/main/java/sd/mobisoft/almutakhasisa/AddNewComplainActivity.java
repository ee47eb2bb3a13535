/*
 * Screen for filing a complaint: the user picks a provider type and, for any type other than the
 * fixed first entry, a provider, then enters phone, card number and complaint text and posts them
 * as JSON. onCreate loads the types from a local content provider into parallel name and id
 * arrays. Choosing a type rebuilds the provider arrays that the provider dialog shows. typeIndex
 * and providerIndex are shared by both dialogs and the submit handler, which checks them before
 * starting the background request. A successful reply saves card and phone to default preferences
 * for prefilling next time.
 */
package sd.mobisoft.almutakhasisa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import sd.mobisoft.almutakhasisa.providers.ProviderTypesProvider;
import sd.mobisoft.almutakhasisa.providers.ProvidersProvider;
import sd.mobisoft.almutakhasisa.utils.DB;
import sd.mobisoft.almutakhasisa.utils.Helper;
import sd.mobisoft.almutakhasisa.utils.Urls;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddNewComplainActivity extends AppCompatActivity {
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
    @InjectView(R.id.setType)
    LinearLayout setType;
    @InjectView(R.id.typeText)
    TextView typeText;
    @InjectView(R.id.prov)
    LinearLayout prov;
    @InjectView(R.id.setProvider)
    LinearLayout setProvider;
    @InjectView(R.id.providerText)
    TextView providerText;
    /**
     * Parallel arrays of type names and ids, both the same length: index 0 is a fixed entry with
     * id "-1", and rows from the types table follow from index 1.
     */
    String[] typesChoices;
    String[] typesIds;
    /**
     * Position of the chosen type in typesChoices; -1 means none is chosen yet, which both the
     * dialog (nothing checked) and the submit checks rely on.
     */
    int typeIndex = -1;

    /**
     * Provider names and ids for the current type, rebuilt on every type choice; before the first
     * choice they hold their default null.
     */
    String[] providersChoices;
    String[] providersIds;

    /**
     * Position in providersChoices; -1 means no provider is chosen, and it is set back to -1
     * whenever the type changes.
     */
    int providerIndex = -1;
    /**
     * Default preferences and their editor, used to prefill and later store the card and phone
     * numbers under CARD_NO and PHONE_NO.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_complain);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Binds the @InjectView fields; it must come after setContentView, because the views are
        // looked up in the inflated layout, and before any of those fields is used below.
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();

        // Prefills only when a non-empty value was stored by an earlier successful complaint.
        if (sharedPrefs.getString("CARD_NO", "").length() > 0)
            card.setText(sharedPrefs.getString("CARD_NO", ""));
        if (sharedPrefs.getString("PHONE_NO", "").length() > 0)
            phone.setText(sharedPrefs.getString("PHONE_NO", ""));


        Cursor c = null;
        try {
            c = DB.query(ProviderTypesProvider.CONTENT_URI);
            // One slot more than the row count is reserved for the fixed entry; for example, 3
            // rows give arrays of length 4, with the rows at indexes 1 to 3.
            typesChoices = new String[c.getCount() + 1];
            typesIds = new String[c.getCount() + 1];
            typesChoices[0] = "شركة المتخصصة";
            typesIds[0] = "-1";
            int i = 1;
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("id"));
                String name_ar = c.getString(c.getColumnIndex("name_ar"));
                typesChoices[i] = name_ar;
                typesIds[i] = id;
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the cursor whether or not reading succeeded; read errors are only printed.
            DB.close(c);
        }


        setType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddNewComplainActivity.this);
                builder.setTitle("الجهة المختصة");
                // typeIndex is passed as the checked item, so -1 opens the list with nothing
                // checked, and later opens show the current pick.
                builder.setSingleChoiceItems(typesChoices, typeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        typeText.setText(typesChoices[which]);
                        // A different type makes the earlier provider pick meaningless, so the
                        // label and providerIndex are reset; picking the same type again keeps the
                        // provider.
                        if (typeIndex != which) {
                            providerText.setText("حدد مقدم الخدمة");
                            providerIndex = -1;

                        }
                        typeIndex = which;
                        // The fixed first entry needs no provider, so the provider row is hidden;
                        // any other type shows it.
                        if (typeIndex == 0) {
                            prov.setVisibility(View.GONE);
                        } else
                            prov.setVisibility(View.VISIBLE);

                        Cursor c = null;
                        try {
                            // Loads the providers whose provider_type_id equals the chosen type's
                            // id; for the fixed entry the query uses "-1".
                            c = DB.getWhere(ProvidersProvider.CONTENT_URI, "provider_type_id", typesIds[typeIndex]);
                            // Sized exactly to the row count with no fixed entry, so row i lands
                            // at index i.
                            providersChoices = new String[c.getCount()];
                            providersIds = new String[c.getCount()];
                            int i = 0;
                            while (c.moveToNext()) {
                                String id = c.getString(c.getColumnIndex("id"));
                                String name_ar = c.getString(c.getColumnIndex("name_ar"));
                                providersChoices[i] = name_ar;
                                providersIds[i] = id;
                                i++;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            DB.close(c);
                        }
                    }
                });
                builder.show();
            }
        });


        setProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddNewComplainActivity.this);
                builder.setTitle("مقدم الخدمة");
                // Lists whatever the last type choice built, with providerIndex checked.
                builder.setSingleChoiceItems(providersChoices, providerIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        providerIndex = which;
                        dialog.dismiss();
                        providerText.setText(providersChoices[which]);
                    }
                });
                builder.show();
            }
        });

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, each showing a message and
                // shaking the related view. A type above index 0 needs a provider, and -1 (no
                // type) is rejected, while index 0 passes without a provider.
                if (typeIndex > 0 && providerIndex < 0) {
                    Helper.showErrorMessahe(AddNewComplainActivity.this, "الرجاء إختيار مقدم الخدمة");
                    Helper.shakeView(setProvider);
                } else if (typeIndex == -1) {
                    Helper.showErrorMessahe(AddNewComplainActivity.this, "الرجاء إختيار مقدم الخدمة");
                    Helper.shakeView(setProvider);
                } else if (!Helper.validatePhone(phone.getText().toString())) {
                    Helper.showErrorMessahe(AddNewComplainActivity.this, "الرجاء إدخال رقم هاتف صحيح");
                    Helper.shakeView(phone);
                } else if (card.getText().toString().length() == 0) {
                    Helper.showErrorMessahe(AddNewComplainActivity.this, "الرجاء إدخال رقم البطاقة");
                    Helper.shakeView(card);
                } else if (complain.getText().toString().length() == 0) {
                    Helper.showErrorMessahe(AddNewComplainActivity.this, "الرجاء إدخال الشكوى");
                    Helper.shakeView(complain);
                } else {
                    JSONObject obj = new JSONObject();
                    try {

                        // The device id from TelephonyManager is sent as imei along with the
                        // entered fields.
                        final TelephonyManager telmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        final String imei = telmgr.getDeviceId();
                        obj.put("imei", imei);
                        obj.put("card_no", card.getText().toString());
                        obj.put("phone_no", phone.getText().toString());
                        obj.put("body", complain.getText().toString());
                        // A chosen provider is sent as a number parsed from its id, so id "12"
                        // becomes 12; with none chosen the string "-1" is sent.
                        if (providerIndex >= 0)
                            obj.put("provider", Integer.parseInt(providersIds[providerIndex]));
                        else
                            obj.put("provider", "-1");
                        System.out.println("Request  ::  " + obj);
                        // Only the JSON text goes to the task; a JSONException while building the
                        // object skips the request.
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
        // Home closes the screen without returning here, so the id is still compared with the
        // website item and then handed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        // The website item opens the URL in whatever app handles ACTION_VIEW for it.
        if (id == R.id.website) {
            String url = "http://www.insurer.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner, non-static task that uses the activity's views directly; onPreExecute and
     * onPostExecute run on the UI thread around doInBackground, which does the network call.
     */
    class asyncTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows progress and disables the button and the inputs while waiting, so taps on
            // complete do nothing and the fields keep the values that were sent.
            loading.setVisibility(View.VISIBLE);
            complete.setEnabled(false);
            phone.setEnabled(false);
            card.setEnabled(false);
            complain.setEnabled(false);
        }


        @Override
        protected String doInBackground(String... prm) {
            String function = "complaint";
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
                // An empty or non-JSON body throws here and falls to the catch, which shows
                // Helper.MSG_NOT_SENT.
                JSONObject result = new JSONObject(res);
                // A missing code counts as 600, so only an explicit 200 means success. Other codes
                // show the server's msg, and a reply without msg throws into the catch.
                int code = result.optInt("code", 600);
                if (code == 200) {
                    // Stores the submitted card and phone so onCreate prefills them next time;
                    // apply writes them asynchronously.
                    editor.putString("CARD_NO", card.getText().toString());
                    editor.putString("PHONE_NO", phone.getText().toString());
                    editor.apply();
                    // Result code 987 is returned to the activity that started this one.
                    AddNewComplainActivity.this.setResult(987);
                    Helper.showSuccessMessahe(AddNewComplainActivity.this, true);
                } else {
                    Helper.showErrorMessahe(AddNewComplainActivity.this, result.getString("msg"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                Helper.showErrorMessahe(AddNewComplainActivity.this, Helper.MSG_NOT_SENT);
            }

            // Runs after success and failure alike, undoing what onPreExecute did.
            loading.setVisibility(View.GONE);
            complete.setEnabled(true);
            phone.setEnabled(true);
            card.setEnabled(true);
            complain.setEnabled(true);
        }
    }
}
