/*
 * Lists the providers of one provider type from the local database and offers a search for that
 * type near the device's location. The type arrives as a JSON string in the data extra. onCreate
 * parses it into object, sets the title and starts loadData, which queries ProvidersProvider off
 * the UI thread and fills mDataset for MyAdapter. The Google API client is connected in onStart
 * and disconnected in onStop, and feeds fused location updates into currentLocation. The map
 * button starts asyncTask, which waits for that field and then opens ProvidersActivity with a
 * search_map function built from the type id and the coordinates.
 */
package sd.mobisoft.almutakhasisa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.andexert.library.RippleView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.providers.CitiesProvider;
import sd.mobisoft.almutakhasisa.providers.ProvidersProvider;
import sd.mobisoft.almutakhasisa.utils.DB;
import sd.mobisoft.almutakhasisa.utils.Helper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProvidersNewActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * data collects every loaded row as a JSONObject. object holds the provider type parsed from
     * the data extra, and stays an empty object if parsing fails.
     */
    JSONArray data = new JSONArray();
    JSONObject object = new JSONObject();
    @InjectView(R.id.loading)
    SmoothProgressBar appsLoading;
    @InjectView(R.id.nothing)
    TextView nothing;
    @InjectView(R.id.showInMap)
    RippleView showInMap;
    @InjectView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @InjectView(R.id.fab)
    FloatingActionButton fab;
    LinearLayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    int currentPage = 1;
    boolean loading = true;
    /**
     * MyAdapter wraps this same list, not a copy; loadData appends row strings here.
     */
    ArrayList<String> mDataset = new ArrayList<>();
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Written on the UI thread by onLocationChanged and polled from asyncTask's background thread.
     * volatile makes each new value visible to that loop.
     */
    volatile Location currentLocation = null;
    /**
     * The dialog is not cancelable, so it stays up during asyncTask's wait until onPostExecute
     * dismisses it.
     */
    ProgressDialog dialog;


    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Both intervals are in milliseconds: updates are requested every 10 s and accepted as often
     * as every 2 s.
     */
    private long UPDATE_INTERVAL = 10 * 1000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_providers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dialog = new ProgressDialog(ProvidersNewActivity.this);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("في إنتظار الإحداثيات");

        // The callbacks point back at this activity, so onConnected starts location updates once
        // onStart has connected the client.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();
        try {
            // A missing or malformed data extra lands in the catch. object stays empty and the
            // title unchanged, and the later object.getString calls throw inside their own try
            // blocks.
            object = new JSONObject(getIntent().getStringExtra("data"));
            setTitle(object.getString("name_ar"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // nothing appears when the load fails or returns no rows. showInMap appears whenever the
        // result parses, even when it is empty.
        nothing.setVisibility(View.GONE);
        showInMap.setVisibility(View.GONE);
        // The list's size does not depend on its contents, so data changes do not force a
        // re-measure.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Because the adapter shares mDataset, rows added by loadData appear after its
        // notifyDataSetChanged call.
        mAdapter = new MyAdapter(mDataset);
        mRecyclerView.setAdapter(mAdapter);
        appsLoading.setVisibility(View.VISIBLE);
        // The progress bar shown above is hidden again in loadData.onPostExecute.
        loadTask().execute();

        showInMap.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            // The GPS setting is checked first, so the location wait only starts when the gps
            // provider is enabled.
            @Override
            public void onComplete(RippleView rippleView) {
                //check if gps open or not
                if (!isGPSOn())
                    Helper.showErrorMessahe(ProvidersNewActivity.this, "الرجاء فتح ال GPS");
                else
                    new asyncTask().execute();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FiltersActivity receives the same provider type JSON; it is {} when the data
                // extra failed to parse.
                Intent intent = new Intent(getBaseContext(), FiltersActivity.class);
                intent.putExtra("data", object.toString());
                startActivity(intent);
            }
        });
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
        // The up arrow closes the activity. R.id.website opens the fixed URL in whatever app
        // handles ACTION_VIEW.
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
     * Returns a fresh task on each call, because an AsyncTask instance can be executed only once.
     */
    loadData loadTask() {
        return new loadData();
    }

    class loadData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            System.out.println(getIntent().getStringExtra("function"));
            try {
                String id = object.getString("id");
                // Selects the rows whose provider_type_id equals the type's id. Each cursor row
                // becomes a JSONObject in a local array that shadows the field data, and the
                // cursor is closed before returning.
                Cursor c2 = DB.getWhere(ProvidersProvider.CONTENT_URI, "provider_type_id", id);
                JSONArray data = new JSONArray();
                while (c2.moveToNext()) {
                    data.put(DB.cursorToJSONObject(c2));
                }
                DB.close(c2);
                // On any exception response stays empty; onPostExecute then fails to parse it and
                // shows the nothing-to-load state.
                response = data.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("Response  :  " + s);
            appsLoading.setVisibility(View.GONE);
            try {
                currentPage++;
                JSONArray response = new JSONArray(s);
                // Example: [{"name_ar":"A"}] adds one row and shows showInMap, leaving nothing
                // hidden. [] shows both nothing and showInMap.
                if (response.length() == 0) {
                    nothing.setVisibility(View.VISIBLE);
                }
                for (int j = 0; j < response.length(); j++) {
                    // Each row is stored twice, as an object in data and as a string in mDataset.
                    JSONObject row = new JSONObject(response.getString(j));
                    data.put(row);
                    mDataset.add(row.toString());
                }
                mAdapter.notifyDataSetChanged();
                loading = true;

                showInMap.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(ProvidersNewActivity.this, "Nothing to Load", Toast.LENGTH_SHORT).show();
                nothing.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Renders each JSON string in its list as a provider row. The list is the activity's mDataset,
     * so add and remove change the activity's data too.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<String> mDataset;

        public void add(int position, String item) {
            mDataset.add(position, item);
            notifyItemInserted(position);
        }

        public void remove(String item) {
            // Removes the first entry equal to item and notifies the adapter of that position.
            int position = mDataset.indexOf(item);
            mDataset.remove(position);
            notifyItemRemoved(position);
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView contact;
            public TextView address;
            public ImageView icon;
            public RippleView row;

            public ViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.name);
                contact = (TextView) view.findViewById(R.id.contact);
                address = (TextView) view.findViewById(R.id.address);
                icon = (ImageView) view.findViewById(R.id.icon);
                row = (RippleView) view.findViewById(R.id.row);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(ArrayList<String> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.provider_row, parent, false);
            MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, int position) {
            // Get element from your dataset at this position
            // replace the contents of the view with that element
            try {
                // Each bind parses the row string again. The address line is the city name, when
                // the row has a city_id matching a CitiesProvider row, then " - " and address_ar.
                // Example: city X and address Y give "X - Y"; with no matching city it reads " -
                // Y".
                final JSONObject objectRow = new JSONObject(mDataset.get(position));
                holder.name.setText(objectRow.getString("name_ar"));
                String address = "";
                if (objectRow.has("city_id")) {
                    Cursor c = DB.getWhere(CitiesProvider.CONTENT_URI, "id", objectRow.getString("city_id"));
                    if (c.moveToNext()) {
                        address += c.getString(c.getColumnIndex("name_ar"));
                    }
                    // The city cursor is closed on every bind, whether or not a row matched.
                    c.close();
                }
                holder.address.setText(address + " - " + objectRow.getString("address_ar"));
                // getString returns a JSON null as the text "null", so that value leaves the
                // contact field empty; any other value is shown after a label.
                if (objectRow.getString("contact") != null && !objectRow.getString("contact").equals("null"))
                    holder.contact.setText(" للإتصال " + objectRow.getString("contact"));
                else
                    holder.contact.setText("");
                // The icon comes from the type's image in object, not from the row, so every row
                // in this list loads the same icon.
                Picasso.with(ProvidersNewActivity.this).load("http://vendor.example/app/assets/uploads/icons/" + object.getString("image")).into(holder.icon);
                // The listener is replaced on each bind, so a recycled view opens InfoActivity
                // with its current row as data and the raw type extra as type.
                holder.row.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        Intent intent = new Intent(getBaseContext(), InfoActivity.class);
                        intent.putExtra("data", objectRow.toString());
                        intent.putExtra("type",getIntent().getStringExtra("data"));
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    /**
     * Reads the allowed location providers setting through the content resolver from
     * DB.getInstance(). Any value containing gps counts as on.
     */
    public static boolean isGPSOn() {
        String provider = Settings.Secure.getString(DB.getInstance().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider.contains("gps"))
            return true;
        else
            return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onConnected is called back once the connection is made; onStop disconnects, so updates
        // run only while the activity is started.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnecting the client invalidates it.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            // stop location updates before disconnecting API client
            mGoogleApiClient.disconnect();
        }
        // only stop if it's connected, otherwise we crash
        super.onStop();
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // Updates start only after a successful connection. onConnectionFailed and
        // onConnectionSuspended do nothing, so currentLocation then keeps its last value.
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * High accuracy uses the intervals above. This activity is the listener, so each fix arrives
     * in onLocationChanged.
     */
    protected void startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }


    @Override
    public void onLocationChanged(Location location) {
        // Only the newest fix is kept, and it is never cleared, so a fix from an earlier
        // connection still counts after onStop.
        currentLocation = location;
    }


    /**
     * Waits on a background thread for a location fix while the dialog covers the screen, then
     * starts the map search or reports failure.
     */
    class asyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            Date transDate = new Date();
            Date newDate;
            long timeDifferenceMilli;
            int timeDifferenceMin;
            // wait up to two minutes for a location fix
            do {
                newDate = new Date();
                timeDifferenceMilli = newDate.getTime() - transDate.getTime();
                // The elapsed minutes round down, so the wait lasts two full minutes: 119999 ms
                // gives 1 and keeps looping, and 120000 ms gives 2 and stops. The loop polls
                // without sleeping and exits as soon as currentLocation is set.
                timeDifferenceMin = (int) timeDifferenceMilli / 1000 / 60;
            }
            while (timeDifferenceMin < 2 && currentLocation == null);

            // The result is unused, because onPostExecute reads currentLocation directly.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            try {
                // The field is read again here, so a fix that arrives between the loop's exit and
                // this check still counts.
                if (currentLocation != null) {
                    String function;

                    // Example: type id 4 at latitude 15.5, longitude 32.5 gives
                    // provider/search_map?provider_type_id=4&latitude=15.5&longitude=32.5.
                    function = "provider/search_map?provider_type_id=" + object.getString("id") +
                            "&latitude=" + currentLocation.getLatitude() +
                            "&longitude=" + currentLocation.getLongitude();
                    Intent intent = new Intent(getBaseContext(), ProvidersActivity.class);
                    intent.putExtra("data", getIntent().getStringExtra("data"));
                    intent.putExtra("function", function);
                    // ProvidersActivity is started for a result with request code 99, and gets the
                    // original data extra unchanged.
                    startActivityForResult(intent, 99);

                } else {
                    Helper.showErrorMessahe(ProvidersNewActivity.this, "تعذر الحصول علي الإحداثيات الرجاء المحاولة مرةاخرى");
                }
            } catch (Exception ex) {
                // Errors such as a missing id are only printed; the dialog was already dismissed
                // above.
                ex.printStackTrace();
            }
        }
    }
}
