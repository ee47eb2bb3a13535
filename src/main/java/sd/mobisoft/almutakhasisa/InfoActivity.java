/*
 * Shows one provider's details, first from a JSON object passed in the launching intent and then
 * refreshed from the server. onCreate parses the "data" and "type" extras into rowData and type
 * and fills the text views. It looks up city, state and specialization names by id, loads an icon
 * and a static map with Picasso, builds comment and specialization rows, and then starts loadData.
 * loadData fetches the provider by id, replaces rowData with the server's object and repeats the
 * same filling. The map, complaint and rating handlers read whichever rowData is current when
 * tapped, and the rating dialog posts its JSON through the nested addComment task.
 */
package sd.mobisoft.almutakhasisa;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.providers.CitiesProvider;
import sd.mobisoft.almutakhasisa.providers.SpecializationProvider;
import sd.mobisoft.almutakhasisa.providers.StatesProvider;
import sd.mobisoft.almutakhasisa.utils.DB;
import sd.mobisoft.almutakhasisa.utils.Helper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The injector assigns these annotated fields by name, so a field renamed here must change there
 * too.
 */
public class InfoActivity extends AppCompatActivity {

    @InjectView(R.id.loading)
    SmoothProgressBar appsLoading ;
    @InjectView(R.id.complain)
    LinearLayout complain ;
    @InjectView(R.id.workLayout)
    LinearLayout workLayout ;
    @InjectView(R.id.rate)
    LinearLayout rate ;
    @InjectView(R.id.name)
    TextView name ;
    @InjectView(R.id.workTime)
    TextView workTime ;
    @InjectView(R.id.city)
    TextView city ;
    @InjectView(R.id.state)
    TextView state ;
    @InjectView(R.id.contact)
    TextView contact ;
    @InjectView(R.id.commentsCard)
    CardView commentsCard ;
    @InjectView(R.id.specialsCard)
    CardView specialsCard ;
    @InjectView(R.id.special)
    TextView special ;
    @InjectView(R.id.rateValue)
    MaterialRatingBar rateValue ;
    @InjectView(R.id.expand_text_view)
    ExpandableTextView address ;
    @InjectView(R.id.imageMap)
    ImageView imageMap ;
    @InjectView(R.id.prov_image)
    ImageView provImage ;
    @InjectView(R.id.comments)
    LinearLayout comments ;
    @InjectView(R.id.specials)
    LinearLayout specials ;

    /**
     * Both start as empty objects, so code that reads them without a successful parse gets an
     * object, not null. A missing key then throws JSONException, which the surrounding catch
     * blocks log.
     */
    JSONObject type = new JSONObject();
    JSONObject rowData = new JSONObject();

    SharedPreferences sharedPrefs ;
    SharedPreferences.Editor editor ;

    /**
     * One spinner is shared by every rating submission. It is shown in addComment's onPreExecute
     * and dismissed in its onPostExecute.
     */
    ProgressDialog dialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before ButterKnife.inject, because injection finds the
        // fields' views in this layout. getSupportActionBar reads the toolbar installed just
        // above.
        setContentView(R.layout.activity_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Default shared preferences supply any saved CARD_NO that prefills the rating dialog.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();

        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("الرجاء الإنتظار");


        // A single try covers all of the filling. The first failing step (absent extra, bad JSON,
        // missing key) skips every later step, and those views keep their layout contents.
        try
        {

            specialsCard.setVisibility(View.GONE);

            // Both extras must hold JSON text. type is read only later, for its id, when a rating
            // is sent.
            rowData = new JSONObject(getIntent().getStringExtra("data"));
            type = new JSONObject(getIntent().getStringExtra("type"));

            setTitle(rowData.getString("name_ar"));
            name.setText(rowData.getString("name_ar"));

            // getString returns a JSON null as the text "null" and throws if the key is missing.
            // The text comparison therefore keeps "null" off screen, while a missing key aborts
            // the block.
            if (rowData.getString("address_ar") != null && !rowData.getString("address_ar").equals("null")){
                address.setText(rowData.getString("address_ar"));
            }

            // getInt also accepts a numeric string such as "4". Any other value throws and ends
            // the block here.
            rateValue.setProgress(rowData.getInt("rating"));



            if (rowData.getString("contact") != null && !rowData.getString("contact").equals("null")){
                contact.setText(rowData.getString("contact"));
            }

            // The work-time row starts hidden and is shown only for a non-empty value other than
            // "null"; for example, "" keeps it hidden.
            workLayout.setVisibility(View.GONE);
            if (rowData.getString("work_time") != null && !rowData.getString("work_time").equals("null") && rowData.getString("work_time").length() > 0){
                workLayout.setVisibility(View.VISIBLE);
                workTime.setText(rowData.getString("work_time"));
            }

            Cursor c ;
            // Each id is optional. When present, DB.getWhere is called with the provider URI,
            // column "id" and the id, and the first row's name_ar becomes the text. With no row
            // the view is unchanged, and the cursor is closed either way.
            if (rowData.has("city_id")){

                c = DB.getWhere(CitiesProvider.CONTENT_URI,
                        "id",
                        rowData.getString("city_id"));

                if (c.moveToNext()){
                    city.setText(c.getString(c.getColumnIndex("name_ar")));
                }
                c.close();
            }

            if (rowData.has("state_id")){

                c = DB.getWhere(StatesProvider.CONTENT_URI,
                        "id",
                        rowData.getString("state_id"));

                if (c.moveToNext()){
                    state.setText(c.getString(c.getColumnIndex("name_ar")));
                }
                c.close();
            }

            if (rowData.has("specialization_id")){

                c = DB.getWhere(SpecializationProvider.CONTENT_URI,
                        "id",
                        rowData.getString("specialization_id"));

                if (c.moveToNext()){
                    special.setText(c.getString(c.getColumnIndex("name_ar")));
                }
                c.close();
            }


            // The icon's file name is appended to a fixed uploads path. Picasso loads
            // asynchronously, so the image arrives after onCreate returns.
            Picasso.with(this).load("http://backend.example/app/assets/uploads/icons/" + rowData.getString("image")).into(provImage);
            // The marker value joins color, label and position with %7C, the percent-encoded '|'.
            // The name is URL-encoded as UTF-8 because it sits in a query, while latitude and
            // longitude are appended as given, e.g. label:Name%7C15.5,32.5. The request is tagged
            // with the activity.
            Picasso.with(this).load("https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=1280x300&maptype=roadmap&markers=color:red%7Clabel:"+URLEncoder.encode(rowData.getString("name_ar"), "UTF-8")+"%7C" + rowData.getString("latitude") + "," + rowData.getString("longitude") + "&key=YOUR_MAPS_API_KEY").tag(this).into(imageMap);


            // comments is read with getString and then parsed. This works whether the server sends
            // a JSON array or a string holding one, because getString on an array yields its JSON
            // text.
            JSONArray allComments = new JSONArray(rowData.getString("comments"));
            if (allComments.length() == 0){
                commentsCard.setVisibility(View.GONE);
            }


            // Clears the container before adding rows, so only this list's entries appear.
            comments.removeAllViews();
            for (int i = 0; i < allComments.length(); i++){
                View v = getLayoutInflater().inflate(R.layout.comment_row , comments , false);
                TextView comment = (TextView) v.findViewById(R.id.comment);
                comment.setText(allComments.getString(i));
                comments.addView(v);
            }


            // The specializations card stays hidden here whatever the count. loadData's
            // onPostExecute decides its visibility after rebuilding these rows from the server's
            // list.
            specialsCard.setVisibility(View.GONE);
            // Unlike comments, getJSONArray needs a real JSON array here; a string value throws.
            JSONArray specializations = rowData.getJSONArray("specializations");
            if (specializations.length() == 0){
                specialsCard.setVisibility(View.GONE);
            }
            for (int i = 0; i < specializations.length(); i++){
                View v = getLayoutInflater().inflate(R.layout.specail_row , specials , false);
                TextView comment = (TextView) v.findViewById(R.id.comment);
                // Each array entry is an id. Its name_ar fills the row's text view, and an id with
                // no matching row leaves that text unset.
                c = DB.getWhere(SpecializationProvider.CONTENT_URI,
                        "id",
                        specializations.getString(i));

                if (c.moveToNext()){
                    comment.setText(c.getString(c.getColumnIndex("name_ar")));
                }
                c.close();
                specials.addView(v);
            }
        }catch (Exception e){
            // Failures are only logged. The listeners below are still attached and loadData still
            // starts.
            e.printStackTrace();
        }


        // Listeners read rowData at click time, so after loadData succeeds they pass the server's
        // object rather than the intent's.
        imageMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getBaseContext(), MapActivity.class);
                intent.putExtra("data" , rowData.toString());
                startActivity(intent);

            }
        });

        complain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getBaseContext(), AddComplainActivity.class);
                intent.putExtra("data" , rowData.toString());
                startActivity(intent);

            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each tap. Its views come from comment_rate and are
                // captured as finals by the handlers below.
                final Dialog builder = new Dialog(InfoActivity.this);
                builder.setContentView(R.layout.comment_rate);

                final MaterialRatingBar rating = (MaterialRatingBar) builder.findViewById(R.id.ratingBar);
                final EditText comment = (EditText) builder.findViewById(R.id.comment);
                final MaterialEditText card = (MaterialEditText) builder.findViewById(R.id.card);

                // With the "" default, a missing CARD_NO reads as empty and leaves the field
                // blank; a saved number prefills it.
                if (sharedPrefs.getString("CARD_NO" , "").length() > 0){
                    card.setText(sharedPrefs.getString("CARD_NO" , ""));
                }

                TextView ok = (TextView) builder.findViewById(R.id.ok);
                TextView cancel = (TextView) builder.findViewById(R.id.cancel);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only the card number is required. An empty comment is sent as "", and
                        // the rating as the bar's float value, e.g. 3.5.
                        if (card.getText().toString().length() == 0){
                            Toast.makeText(InfoActivity.this, "الرجاء إدخال رقم البطاقة", Toast.LENGTH_SHORT).show();
                        } else {

                            try {
                                JSONObject rateObj = new JSONObject();
                                // rowData.getString("id") throws when rowData has no id, for
                                // example when the data extra failed to parse. The catch then logs
                                // the error and nothing is sent.
                                rateObj.put("id" , rowData.getString("id"));
                                rateObj.put("type_id" , type.getString("id"));
                                rateObj.put("rating" , rating.getRating());
                                rateObj.put("card_no" , card.getText().toString());
                                rateObj.put("description" , comment.getText().toString());

                                // A new task is created per submission, because an AsyncTask
                                // instance can execute only once.
                                new addComment().execute(rateObj.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    // Declared inside the OK listener so it can reach builder and close the dialog
                    // on success.
                    class addComment extends AsyncTask<String, String, String> {

                        /**
                         * Marks the posted body as JSON encoded in UTF-8.
                         */
                        public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            // Shows the shared spinner on the main thread before the network call
                            // starts.
                            dialog.show();
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            // Runs off the main thread. Any failure, such as no connection, is
                            // logged and "" is returned, which onPostExecute reports as not sent.
                            OkHttpClient client = new OkHttpClient();
                            String response = "";

                            try {
                                RequestBody body = RequestBody.create(JSON, params[0]);
                                Request request = new Request.Builder()
                                        .url("https://backend.example/app/index.php/api/provider/rate")
                                        .post(body)
                                        .build();
                                Response res = client.newCall(request).execute();
                                // The body is read whatever the HTTP status is; success is judged
                                // only from the JSON code field.
                                response = res.body().string();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            return response;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);

                            try {

                                // An empty string from a failed request throws here and goes to
                                // the catch.
                                JSONObject response = new JSONObject(s);

                                // optInt with default 600 makes a missing or non-numeric code
                                // count as failure; only 200 succeeds. On failure the server's msg
                                // is shown, and a missing msg throws into the catch, which shows
                                // the generic not-sent message. The dialog closes only on success,
                                // so the user can edit and retry.
                                if (response.optInt("code" , 600) == 200){
                                    Helper.showSuccessMessahe(InfoActivity.this , true);
                                    builder.dismiss();
                                } else {
                                    Helper.showErrorMessahe(InfoActivity.this , response.getString("msg"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Helper.showErrorMessahe(InfoActivity.this , Helper.MSG_NOT_SENT);
                            }

                            // Reached after either branch and after the catch, so the spinner is
                            // dismissed on each of those paths.
                            dialog.dismiss();

                        }
                    }

                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        builder.dismiss();
                    }
                });

                // show comes last so that both buttons have their listeners before the user can
                // tap.
                builder.show();
            }
        });

        // Started after the intent data is parsed, because the fetch needs rowData's id.
        new loadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Calligraphy wraps the base context so that inflated text views pick up its configured
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home case finishes the activity but does not return. It falls through to the super
        // call, whose result is returned.
        if ( id == android.R.id.home) {
            finish();
        }
        if ( id == R.id.website) {
            // Opens a fixed site in whichever app handles ACTION_VIEW for that URL.
            String url = "http://www.customer.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the provider from the server without a dialog. The appsLoading bar shows progress
     * until onPostExecute hides it.
     */
    class loadData extends AsyncTask<String, String, String>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = "";

            try {

                // rowData is read on this background thread, before onPostExecute replaces it. A
                // missing id throws, is logged, and "" is returned.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("http://backend.example/app/index.php/api/provider?id=" + rowData.getString("id"))
                        .build();

                Response res = client.newCall(request).execute();

                response = res.body().string();

            }catch (Exception e){
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Writes the raw response to standard output.
            System.out.println("Response  :  " + s);

            // Hidden before the try, so the bar goes away even when the response is empty or not
            // valid JSON.
            appsLoading.setVisibility(View.GONE);

            try {

                // rowData is replaced as soon as the text parses. If a later key is missing, the
                // click handlers get this new object while the views keep the intent's values.
                rowData = new JSONObject(s);

                // Here the card's visibility follows the server's list: visible when it holds at
                // least one id.
                JSONArray specializations = rowData.getJSONArray("specializations");
                if (specializations.length() == 0){
                    specialsCard.setVisibility(View.GONE);
                } else {
                    specialsCard.setVisibility(View.VISIBLE);
                }

                // drop the rows already added from the intent data
                specials.removeAllViews();
                for (int i = 0; i < specializations.length(); i++){

                    View v = getLayoutInflater().inflate(R.layout.specail_row , specials , false);
                    TextView comment = (TextView) v.findViewById(R.id.comment);
                    Cursor c = DB.getWhere(SpecializationProvider.CONTENT_URI,
                            "id",
                            specializations.getString(i));

                    if (c.moveToNext()){
                        comment.setText(c.getString(c.getColumnIndex("name_ar")));
                    }
                    c.close();
                    specials.addView(v);

                }


                name.setText(rowData.getString("name_ar"));

                if (rowData.getString("address_ar") != null && !rowData.getString("address_ar").equals("null")){
                    address.setText(rowData.getString("address_ar"));
                }

                rateValue.setProgress(rowData.getInt("rating"));

                if (rowData.getString("contact") != null && !rowData.getString("contact").equals("null")){
                    contact.setText(rowData.getString("contact"));
                }

                workLayout.setVisibility(View.GONE);
                // Here any value other than "null" shows the row, including an empty string.
                if (rowData.getString("work_time") != null && !rowData.getString("work_time").equals("null")){
                    workLayout.setVisibility(View.VISIBLE);
                    workTime.setText(rowData.getString("work_time"));
                }

                Cursor c ;
                // These are the same optional-id lookups as in onCreate. A missing id key leaves
                // that view with the intent's text.
                if (rowData.has("city_id")){

                    c = DB.getWhere(CitiesProvider.CONTENT_URI,
                            "id",
                            rowData.getString("city_id"));

                    if (c.moveToNext()){
                        city.setText(c.getString(c.getColumnIndex("name_ar")));
                    }
                    c.close();
                }

                if (rowData.has("state_id")){

                    c = DB.getWhere(StatesProvider.CONTENT_URI,
                            "id",
                            rowData.getString("state_id"));

                    if (c.moveToNext()){
                        state.setText(c.getString(c.getColumnIndex("name_ar")));
                    }
                    c.close();
                }

                if (rowData.has("specialization_id")){

                    c = DB.getWhere(SpecializationProvider.CONTENT_URI,
                            "id",
                            rowData.getString("specialization_id"));

                    if (c.moveToNext()){
                        special.setText(c.getString(c.getColumnIndex("name_ar")));
                    }
                    c.close();
                }


                Picasso.with(InfoActivity.this).load("http://backend.example/app/assets/uploads/icons/" + rowData.getString("image")).into(provImage);
                // Inside this class, this refers to the loadData instance, so the map request is
                // tagged with the task rather than the activity.
                Picasso.with(InfoActivity.this).load("https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=1280x300&maptype=roadmap&markers=color:red%7Clabel:"+URLEncoder.encode(rowData.getString("name_ar"), "UTF-8")+"%7C" + rowData.getString("latitude") + "," + rowData.getString("longitude") + "&key=YOUR_MAPS_API_KEY").tag(this).into(imageMap);

                JSONArray allComments = new JSONArray(rowData.getString("comments"));
                // The card is only hidden here; a non-empty list leaves it as onCreate set it.
                if (allComments.length() == 0){
                    commentsCard.setVisibility(View.GONE);
                }


                comments.removeAllViews();
                for (int i = 0; i < allComments.length(); i++){
                    View v = getLayoutInflater().inflate(R.layout.comment_row , comments , false);
                    TextView comment = (TextView) v.findViewById(R.id.comment);
                    comment.setText(allComments.getString(i));
                    comments.addView(v);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // getBooleanExtra defaults to false, so only a launch that sets splash to true opens
        // MainMenuActivity once this screen is destroyed.
        if (getIntent().getBooleanExtra("splash" , false)){
            startActivity(new Intent(this , MainMenuActivity.class));
        }
    }
}
