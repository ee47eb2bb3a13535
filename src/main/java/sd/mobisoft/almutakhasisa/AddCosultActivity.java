/*
 * Screen for requesting a consultation in a chosen specialization. onCreate prefills card and
 * phone from preferences, loads all specializations from the local content provider into two
 * index-aligned arrays, and wires a single-choice dialog that records the picked index. Tapping
 * the complete view validates phone, card, specialization and text in that order. It then builds a
 * JSON body with the device id and the chosen specialization's id and hands it to the inner
 * AsyncTask. On code 200 that task saves card and phone and sets a result for the caller;
 * otherwise it shows the server's message.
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

import sd.mobisoft.almutakhasisa.providers.SpecializationProvider;
import sd.mobisoft.almutakhasisa.utils.DB;
import sd.mobisoft.almutakhasisa.utils.Helper;
import sd.mobisoft.almutakhasisa.utils.Urls;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddCosultActivity extends AppCompatActivity {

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

    @InjectView(R.id.setSpecial)
    LinearLayout setSpecial;

    @InjectView(R.id.specialText)
    TextView specialText;

    /**
     * These are the same preferences and keys the complaint screen uses, so numbers saved on
     * either screen prefill both.
     */
    SharedPreferences sharedPrefs;

    SharedPreferences.Editor editor;


    /**
     * Display names of the specializations, aligned index by index with specialsIds and filled
     * once in onCreate.
     */
    String[] specialsChoices;

    /**
     * Server ids matching specialsChoices at the same index. The id at specialIndex is the one
     * that gets sent.
     */
    String[] specialsIds;

    /**
     * Index of the chosen specialization. -1 means none is chosen yet; the dialog then shows no
     * checked item and validation rejects the form.
     */
    int specialIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_consult);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setContentView so the injected views exist.
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);;
        sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();
        if(sharedPrefs.getString("CARD_NO","").length()>0)
            card.setText(sharedPrefs.getString("CARD_NO",""));
        if(sharedPrefs.getString("PHONE_NO","").length()>0)
            phone.setText(sharedPrefs.getString("PHONE_NO",""));

        Cursor c = null;
        try{
            // Both arrays are sized from the row count before the loop, so each row fills one
            // slot. For example, rows (id "3", name A) and (id "7", name B) give choices [A, B]
            // and ids ["3", "7"].
            c = DB.query(SpecializationProvider.CONTENT_URI);
            specialsChoices = new String[c.getCount()];
            specialsIds = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()){
                // Column indices are looked up by name on every row, so column order in the
                // provider does not matter.
                String id = c.getString(c.getColumnIndex("id"));
                String nameAr = c.getString(c.getColumnIndex("name_ar"));
                specialsChoices[i]  = nameAr;
                specialsIds[i] = id;
                i++;
            }
        }catch (Exception e){
            // A failure is only printed, and the arrays stay as far as they had been built.
            e.printStackTrace();
        }finally {
            // The cursor is handed to DB.close in finally, whether the loop finished or threw.
            DB.close(c);
        }

        setSpecial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddCosultActivity.this);
                builder.setTitle("التخصص");
                // Passing specialIndex preselects the previous choice when the dialog is reopened.
                // The starting value of -1 preselects nothing.
                builder.setSingleChoiceItems(specialsChoices, specialIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a row closes the dialog at once and shows the chosen name. For
                        // example, choosing the second row sets specialIndex to 1, and
                        // specialsIds[1] is sent later.
                        specialIndex = which;
                        dialog.dismiss();
                        specialText.setText(specialsChoices[specialIndex]);
                    }
                });
                builder.show();
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check shows a message and shakes its view. A missing
                // specialization shakes the picker row.
                if(!Helper.validatePhone(phone.getText().toString())) {
                    Helper.showErrorMessahe(AddCosultActivity.this, "الرجاء إدخال رقم هاتف صحيح");
                    Helper.shakeView(phone);
                }else if(card.getText().toString().length() == 0){
                    Helper.showErrorMessahe(AddCosultActivity.this, "الرجاء إدخال رقم البطاقة");
                    Helper.shakeView(card);
                }else if(specialIndex < 0){
                    Helper.showErrorMessahe(AddCosultActivity.this, "الرجاء إختيلر التخصص ");
                    Helper.shakeView(setSpecial);
                }else if(complain.getText().toString().length() == 0){
                    Helper.showErrorMessahe(AddCosultActivity.this, "الرجاء إدخال الشكوى");
                    Helper.shakeView(complain);
                } else {
                    JSONObject obj = new JSONObject();
                    try{
                        TelephonyManager telmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String imei= telmgr.getDeviceId();
                        obj.put("imei",imei);
                        obj.put("card_no",card.getText().toString());
                        obj.put("phone_no",phone.getText().toString());
                        obj.put("body",complain.getText().toString());
                        // specialIndex is at least 0 here, because the earlier branch rejected -1.
                        obj.put("specialization_id",specialsIds[specialIndex]);
                        // A JSONException while building the body is caught below, and nothing is
                        // sent.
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
        // Home closes the screen but does not return, so the call continues to the superclass.
        if(id ==android.R.id.home)
            this.finish();

        //noinspection SimplifiableIfStatement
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
     * Follows the same flow as the complaint task but posts to the consultancy endpoint. Each send
     * creates a new instance, since an AsyncTask executes only once.
     */
    class asyncTask extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks the text inputs and the send control while the request is in flight.
            loading.setVisibility(View.VISIBLE);
            complete.setEnabled(false);
            phone.setEnabled(false);
            card.setEnabled(false);
            complain.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            String function = "consultancy";
            String response  = "";
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(Urls.JSON, params[0]);

                Request request = new Request.Builder()
                        .url("https://api.service.example/app/index.php/api/"+function)
                        .post(body)
                        .build();

                Response res = client.newCall(request).execute();
                // Any network or read error leaves the empty string, which onPostExecute cannot
                // parse and reports as not sent.
                response = res.body().string();
            }catch (Exception e){
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                System.out.println("Resssultttt ::  "+result);
                JSONObject response = new JSONObject(result);
                // Only an explicit code 200 counts as success, because a missing code falls back
                // to 600.
                if(response.optInt("code",600) == 200){
                    editor.putString("CARD_NO",card.getText().toString());
                    editor.putString("PHONE_NO",phone.getText().toString());
                    editor.apply();
                    // result code telling the caller that a consultation was sent
                    setResult(987);
                    Helper.showSuccessMessahe(AddCosultActivity.this,true);
                }else{
                    // A reply without msg throws and falls through to the generic not-sent
                    // message.
                    Helper.showErrorMessahe(AddCosultActivity.this, response.getString("msg"));
                }
            }catch (Exception e){
                e.printStackTrace();
                Helper.showErrorMessahe(AddCosultActivity.this, Helper.MSG_NOT_SENT);
            }
            // Runs after success, server error and parse failure alike, so the form is usable
            // again.
            loading.setVisibility(View.GONE);
            complete.setEnabled(true);
            phone.setEnabled(true);
            card.setEnabled(true);
            complain.setEnabled(true);
        }
    }
}
