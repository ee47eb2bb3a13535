/*
 * Lets the user filter providers of one type, given as JSON in the "data" extra, by name, state,
 * city and specialization. It then opens ProvidersActivity with a "provider/filter?" query built
 * from the choices. onCreate loads three lookup tables from content providers into parallel label
 * and id arrays. Each picker row opens a single-choice dialog that stores the chosen index. The
 * search button turns those indexes back into ids. An index of -1 means nothing was picked for
 * that criterion.
 */
package sd.mobisoft.almutakhasisa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.andexert.library.RippleView;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.providers.CitiesProvider;
import sd.mobisoft.almutakhasisa.providers.SpecializationProvider;
import sd.mobisoft.almutakhasisa.providers.StatesProvider;
import sd.mobisoft.almutakhasisa.utils.DB;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FiltersActivity extends AppCompatActivity {


    /**
     * Filled by ButterKnife.inject in onCreate; null before that call.
     */
    @InjectView(R.id.name)
    MaterialEditText name;
    @InjectView(R.id.setState)
    LinearLayout setState;
    @InjectView(R.id.stateText)
    TextView stateText;
    @InjectView(R.id.setCity)
    LinearLayout setCity;
    @InjectView(R.id.cityText)
    TextView cityText;
    @InjectView(R.id.setSpecial)
    LinearLayout setSpecial;
    @InjectView(R.id.specialText)
    TextView specialText;
    @InjectView(R.id.search)
    RippleView search;
    /**
     * Replaced by the parsed "data" extra; its "id" becomes provider_type_id and "name_ar" goes
     * into the title.
     */
    JSONObject object = new JSONObject();
    /**
     * -1 means no state chosen; it is also passed as the checked item to setSingleChoiceItems, so
     * the dialog opens with nothing ticked until a choice is made.
     */
    int stateIndex = -1;
    /**
     * statesChoices[i] is the Arabic label shown in the dialog and statesIds[i] is the id of the
     * same row; the same pairing holds for the city and specialization arrays.
     */
    String[] statesChoices;
    String[] statesIds;
    int cityIndex = -1;
    String[] citiesChoices;
    String[] citiesIds;
    int specialIndex = -1;
    String[] specialsChoices;
    String[] specialsIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setContentView so the annotated ids exist in the inflated layout.
        ButterKnife.inject(FiltersActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If "data" is missing or not valid JSON, everything up to the matching catch is skipped:
        // no tables are loaded and the three picker rows get no click listeners, though the search
        // listener below is still attached.
        try {
            object = new JSONObject(getIntent().getStringExtra("data"));
            setTitle(getResources().getString(R.string.search) + " " + object.getString("name_ar"));
            Cursor cursor = null;
            try {
                // i advances once per cursor row, filling both arrays in step; they are sized with
                // getCount, so every slot is written.
                int i = 0;
                cursor = DB.query(CitiesProvider.CONTENT_URI);
                citiesChoices = new String[cursor.getCount()];
                citiesIds = new String[cursor.getCount()];

                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String name_ar = cursor.getString(cursor.getColumnIndex("name_ar"));
                    String name_en = cursor.getString(cursor.getColumnIndex("name_en"));
                    citiesChoices[i] = name_ar;
                    citiesIds[i++] = id;

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the cursor is handed to DB.close whether or not reading the
                // rows threw.
                DB.close(cursor);
            }
            setCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FiltersActivity.this);
                    builder.setTitle("حدد المدينة");
                    builder.setSingleChoiceItems(citiesChoices, cityIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the position is kept; the search handler maps it through
                            // citiesIds when building the query.
                            cityIndex = which;
                            dialog.dismiss();
                            cityText.setText(citiesChoices[which]);
                        }
                    });
                    builder.show();

                }
            });

            try {
                int i = 0;
                // Reuses the cursor variable; the previous cursor was already passed to DB.close.
                cursor = DB.query(StatesProvider.CONTENT_URI);
                statesChoices = new String[cursor.getCount()];
                statesIds = new String[cursor.getCount()];

                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String name_ar = cursor.getString(cursor.getColumnIndex("name_ar"));
                    String name_en = cursor.getString(cursor.getColumnIndex("name_en"));
                    statesChoices[i] = name_ar;
                    statesIds[i++] = id;

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DB.close(cursor);
            }
            setState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FiltersActivity.this);
                    builder.setTitle("حدد الولاية");
                    builder.setSingleChoiceItems(statesChoices, stateIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stateIndex = which;
                            dialog.dismiss();
                            stateText.setText(statesChoices[which]);
                        }
                    });
                    builder.show();

                }
            });
            try {
                int i = 0;
                cursor = DB.query(SpecializationProvider.CONTENT_URI);
                specialsChoices = new String[cursor.getCount()];
                specialsIds = new String[cursor.getCount()];

                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String name_ar = cursor.getString(cursor.getColumnIndex("name_ar"));
                    String name_en = cursor.getString(cursor.getColumnIndex("name_en"));
                    specialsChoices[i] = name_ar;
                    specialsIds[i++] = id;

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DB.close(cursor);
            }
            setSpecial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FiltersActivity.this);
                    builder.setTitle("حدد التخصص");
                    builder.setSingleChoiceItems(specialsChoices, specialIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            specialIndex = which;
                            dialog.dismiss();
                            specialText.setText(specialsChoices[which]);
                        }
                    });
                    builder.show();

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs when the ripple animation on the search view finishes, not on the raw tap.
        search.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                boolean hasName = true;
                boolean hasState = true;
                boolean hasCity = true;
                boolean hasSpecial = true;
                boolean hasCriteria = false;

                // Build the filter query from the chosen criteria
                String  nam = name.getText().toString();
                String function="provider/filter?";
                if (nam.length()==0) {
                    hasName = false;
                }else{
                    hasCriteria = true;
                    // The typed name is inserted between single quotes exactly as entered.
                    function = function+"name='" + nam + "'";
                }

                if (specialIndex < 0) {
                    hasSpecial = false;
                }else{
                    if(hasCriteria){
                        function = function+"&specialization_id=" + specialsIds[specialIndex];
                    }else{
                        hasCriteria = true;
                        function = function+"specialization_id=" + specialsIds[specialIndex];
                    }

                }
                if (cityIndex < 0) {
                    hasCity = false;
                }else{
                    if(hasCriteria){
                        function = function+"&city_id=" + citiesIds[cityIndex];
                    }else{
                        hasCriteria = true;
                        function = function+"city_id=" + citiesIds[cityIndex];
                    }

                }
                if (stateIndex < 0) {
                    hasState = false;
                }else{
                    if(hasCriteria){
                        function = function+"&state_id=" + statesIds[stateIndex];
                    }else{
                        function = function+"state_id=" + statesIds[stateIndex];
                    }

                }
                System.out.println(function);
                // Uses the four has* flags rather than hasCriteria, so a state-only filter still
                // passes this check.
                if (!hasName && !hasSpecial && !hasCity &&
                        !hasState) {
                    Toast.makeText(FiltersActivity.this, "الرجاء تحديد فلتر واحد على الأقل", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        // Always prefixed with '&', because this branch is reached only when at
                        // least one criterion was appended. If object lacks "id", getString throws
                        // and the catch skips launching the list.
                        function = function+"&provider_type_id=" + object.getString("id");


                        Intent intent = new Intent(getBaseContext(), ProvidersActivity.class);
                        // Passes the original "data" string on so the next screen sees the same
                        // provider type; 99 is the request code for the result.
                        intent.putExtra("data", getIntent().getStringExtra("data"));
                        intent.putExtra("function",function);
                        startActivityForResult(intent, 99);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }

            }
        });

    }

    /**
     * Reads the LOCATION_PROVIDERS_ALLOWED secure setting through the content resolver of
     * DB.getInstance(). It returns true when that comma-separated provider list contains "gps".
     * The method is static and uses no state of the activity.
     */
    public static boolean isGPSOn() {

        String provider = Settings.Secure.getString(
                DB.getInstance().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        return provider.contains("gps");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();


        // Home finishes the activity but does not return early, so it continues to the website
        // check and ends up in the super call.
        if (id == android.R.id.home) {
            finish();
        }
        // Opens the vendor site in whatever app handles ACTION_VIEW for that URL, and reports the
        // item as handled.
        if (id == R.id.website) {
            String url = "http://www.vendor.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its configured fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
