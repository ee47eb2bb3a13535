/*
 * Runs the app's main menu: it binds the menu tiles and wires each one to open a screen or a web
 * page. Three tiles are gated behind a stored card number, which the user enters once in a form.
 * At creation the activity either shows an update dialog built from stored update_* preferences or
 * starts CheckForAppUpdate, and onEvent can show the same dialog later when a type-0 ResponseEvent
 * arrives. A Google API client connected in onStart feeds the volatile currentLocation field,
 * which gpsTask polls on a background thread before posting the registration id, IMEI and
 * coordinates. onResume starts that post each time until a code-200 reply sets REG_ID_SENT, and
 * gpsTask and the card-check tasks share one non-cancelable progress dialog.
 */
package sd.mobisoft.almutakhasisa;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.events.ResponseEvent;
import sd.mobisoft.almutakhasisa.services.CheckForAppUpdate;
import sd.mobisoft.almutakhasisa.utils.Helper;
import sd.mobisoft.almutakhasisa.utils.UpdateManager;
import sd.mobisoft.almutakhasisa.utils.Urls;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own navigation listener, Google API connection callback target and fused location
 * listener, so drawer item clicks, connection results and location fixes all arrive directly on
 * this activity.
 */
public class MainMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
        , GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Filled by ButterKnife.inject in onCreate through the generated injector; each field stays
     * null until then and must match a view id in activity_main_menu.
     */
    @InjectView(R.id.search)
    RippleView search;
    @InjectView(R.id.services)
    RippleView services;
    @InjectView(R.id.perfect)
    RippleView perfect;
    @InjectView(R.id.complains)
    RippleView complains;
    @InjectView(R.id.about)
    RippleView about;
    @InjectView(R.id.rate)
    RippleView rate;
    @InjectView(R.id.notifications)
    RippleView notifications;
    @InjectView(R.id.mobisoft)
    LinearLayout mobisoft;
    /**
     * sharedPrefs and editor both work on the default shared preferences; editor is created once
     * in onCreate and reused by the form and task callbacks to store CARD_NO, PHONE_NO and
     * REG_ID_SENT.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Looked up in onCreate and used by the toolbar's navigation click to open and close the
     * drawer on the right edge.
     */
    DrawerLayout drawer;
    @InjectView(R.id.aboutCompany)
    RippleView aboutCompany;

    /**
     * Written on the main thread by onConnected and onLocationChanged, and read by gpsTask's
     * background loop; volatile makes each new fix visible to that loop without locking. Null
     * means no fix has arrived yet.
     */
    volatile Location currentLocation = null;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Milliseconds between requested fixes: ask every 10 s and accept them as often as every 2 s.
     * These values are used only when startLocationUpdates runs.
     */
    private long UPDATE_INTERVAL = 10000;
    private long FASTEST_INTERVAL = 2000;
    private LocationRequest mLocationRequest;

    /**
     * One non-cancelable spinner shared by gpsTask and the card-check tasks; each task shows it in
     * onPreExecute and dismisses it in onPostExecute.
     */
    ProgressDialog dialog;

    @InjectView(R.id.suggestion)
    RippleView suggestion;
    @InjectView(R.id.consult)
    RippleView consult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must follow setContentView, because injection finds the tiles in the inflated layout,
        // and every listener set below needs these fields.
        ButterKnife.inject(this);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();

        // A pending update recorded in preferences is shown at once, and updateNotShown is cleared
        // so onEvent will not build the same dialog; otherwise CheckForAppUpdate is started
        // instead.
        if (sharedPrefs.getBoolean("update_found", false)) {
            updateNotShown = false;
            // This local Dialog shadows the ProgressDialog field until the block ends; the field
            // itself is assigned only further down.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.update_app);
            TextView time = (TextView) dialog.findViewById(R.id.app_update_time);
            TextView size = (TextView) dialog.findViewById(R.id.app_size);
            TextView whatsNew = (TextView) dialog.findViewById(R.id.app_whats_new);
            TextView version = (TextView) dialog.findViewById(R.id.app_name);
            // Keeps the first eleven characters of the stored update time, so that value must be
            // at least eleven characters long or substring throws.
            time.setText(sharedPrefs.getString("update_time", "").substring(0, 11));
            size.setText(sharedPrefs.getString("update_size", "") + " MB");

            // update_new is rendered as HTML, so tags in the stored text become formatting in the
            // dialog.
            whatsNew.setText(Html.fromHtml(sharedPrefs.getString("update_new", "")));
            version.setText(getResources().getText(R.string.app_name) + "   " + sharedPrefs.getString("update_version", ""));

            Button install = (Button) dialog.findViewById(R.id.install);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);

            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateManager updateManager = new UpdateManager(getApplicationContext());
                    // Passes the stored update_url twice: once appended to a fixed base address as
                    // the first argument, and once bare as the second.
                    updateManager.update("http://vendor.example/" + sharedPrefs.getString("update_url", ""),
                            sharedPrefs.getString("update_url", ""));
                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            final Intent intent = new Intent(MainMenuActivity.this, CheckForAppUpdate.class);
            startService(intent);
        }

        // Built after the update check so the field is ready before any tile or onResume starts a
        // task that shows it; setCancelable(false) stops the user from dismissing it while a
        // request runs.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("الرجاء الإنتظار لحظة ...");

        // The client is only built here; onStart connects it, and onConnected then seeds
        // currentLocation.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the toolbar's drawer icon and tracks drawer state. The click listener
        // set next replaces the toggle's own click action, so a tap opens or closes the drawer on
        // the right edge.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.RIGHT))
                    drawer.closeDrawer(Gravity.RIGHT);
                else
                    drawer.openDrawer(Gravity.RIGHT);
            }
        });
        // syncState makes the icon match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Each ripple tile acts in onComplete, after its ripple animation finishes, rather than on
        // the raw click.
        search.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(getBaseContext(), TypesActivity.class);
                startActivity(intent);
            }
        });

        services.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(getBaseContext(), ServicesActivity.class);
                startActivity(intent);
            }
        });
        perfect.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // A non-empty CARD_NO, saved by this form or by either of the other two, lets the
                // tile open the list directly. An absent or empty value shows the card and phone
                // form instead.
                if (sharedPrefs.getString("CARD_NO", "").length() > 0) {
                    Intent intent = new Intent(getBaseContext(), PerfectListActivity.class);
                    startActivity(intent);

                } else {
                    final Dialog builder = new Dialog(MainMenuActivity.this);
                    builder.setContentView(R.layout.form_firts_time);
                    final MaterialEditText card = (MaterialEditText) builder.findViewById(R.id.card);
                    final MaterialEditText phone = (MaterialEditText) builder.findViewById(R.id.phone);
                    TextView ok = (TextView) builder.findViewById(R.id.ok);
                    TextView cancel = (TextView) builder.findViewById(R.id.cancel);

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The checks run in order, and the first failure returns with an error
                            // and a shake on that field; an empty card is rejected before the
                            // phone is checked by Helper.validatePhone.
                            if (card.getText().toString().length() == 0) {
                                Helper.showErrorMessahe(MainMenuActivity.this, "الرجاء إدخال رقم البطاقة");
                                Helper.shakeView(card);
                                return;
                            } else if (!Helper.validatePhone(phone.getText().toString())) {
                                Helper.showErrorMessahe(MainMenuActivity.this, "الرجاء إدخال رقم هاتف صحيح");
                                Helper.shakeView(phone);
                                return;
                            } else {
                                // Unlike the consult and complaint forms, this one stores both
                                // values and opens the list without asking the server. apply
                                // writes them asynchronously, and later taps on any gated tile
                                // skip the form.
                                editor.putString("CARD_NO", card.getText().toString());
                                editor.putString("PHONE_NO", phone.getText().toString());
                                editor.apply();
                                Intent intent = new Intent(getBaseContext(), PerfectListActivity.class);
                                startActivity(intent);
                                builder.dismiss();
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
                    Toast.makeText(MainMenuActivity.this, "لايوجد رقم بطاقة مسجل " , Toast.LENGTH_SHORT).show();
                }
            }
        });
        notifications.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(getBaseContext(), NotificationsActivity.class);
                startActivity(intent);
            }
        });
        about.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView v) {
                Intent intent = new Intent(getBaseContext(), AboutActivity.class);
                startActivity(intent);
            }
        });
        consult.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView v) {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Same gate as the perfect tile, but here the entered card is checked with the
                // server before anything is stored.
                if (sharedPrefs.getString("CARD_NO", "").length() > 0) {
                    Intent intent = new Intent(getBaseContext(), ConsultsListActivity.class);
                    startActivity(intent);

                } else {

                    final Dialog builder = new Dialog(MainMenuActivity.this);
                    builder.setContentView(R.layout.form_firts_time);
                    final MaterialEditText card = (MaterialEditText) builder.findViewById(R.id.card);
                    final MaterialEditText phone = (MaterialEditText) builder.findViewById(R.id.phone);
                    TextView ok = (TextView) builder.findViewById(R.id.ok);
                    TextView cancel = (TextView) builder.findViewById(R.id.cancel);

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (card.getText().toString().length() == 0) {
                                Helper.showErrorMessahe(MainMenuActivity.this, "الرجاء إدخال رقم البطاقة");
                                Helper.shakeView(card);
                                return;
                            } else if (!Helper.validatePhone(phone.getText().toString())) {
                                Helper.showErrorMessahe(MainMenuActivity.this, "الرجاء إدخال رقم هاتف صحيح");
                                Helper.shakeView(phone);
                                return;
                            } else {
                                // Hands card and phone to a new task; an AsyncTask can run only
                                // once, so each tap on OK creates another one.
                                new asyncTask().execute(card.getText().toString(), phone.getText().toString());
                            }
                        }

                        // Declared inside the OK listener so it can reach the form's card and
                        // phone fields and the form dialog when the reply arrives.
                        class asyncTask extends AsyncTask<String, String, String> {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                dialog.show();
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                String response = "";
                                try {
                                    // URL-encodes the card number as UTF-8 so that spaces,
                                    // ampersands or non-ASCII characters cannot break the query
                                    // string.
                                    String function = "subscriber/check?card_no=" + URLEncoder.encode(params[0], "UTF-8");
                                    OkHttpClient client = new OkHttpClient();
                                    Request request = new Request.Builder()
                                            .url("https://vendor.example/app/index.php/api/" + function)
                                            .build();
                                    // Runs the GET synchronously, which is allowed because
                                    // doInBackground runs off the main thread. Any failure,
                                    // including a network error, is printed and leaves response
                                    // empty.
                                    Response res = client.newCall(request).execute();
                                    response = res.body().string();
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                                return response;
                            }

                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                dialog.dismiss();
                                try {
                                    System.out.println("Resssultttt ::  " + result);
                                    JSONObject response = new JSONObject(result);
                                    // A reply without a numeric code gets 600, so only an explicit
                                    // 200 counts as success. For example, {"code":404,"msg":"..."}
                                    // shows that msg and keeps the form open.
                                    int code = response.optInt("code", 600);
                                    if (code == 200) {
                                        // Card and phone are read back from the form when the
                                        // reply arrives, not from the task parameters, and are
                                        // saved only after the server has accepted the card.
                                        editor.putString("CARD_NO", card.getText().toString());
                                        editor.putString("PHONE_NO", phone.getText().toString());
                                        editor.apply();
                                        Intent intent = new Intent(getBaseContext(), ConsultsListActivity.class);
                                        startActivity(intent);
                                        builder.dismiss();
                                    } else {
                                        Helper.showErrorMessahe(MainMenuActivity.this, response.getString("msg"));
                                    }


                                } catch (Exception exp) {
                                    // An empty response from a failed request is not valid JSON,
                                    // so it ends up here and the user sees Helper.MSG_NOT_SENT. A
                                    // non-200 reply with no msg also ends up here, because
                                    // getString throws.
                                    exp.printStackTrace();
                                    Helper.showErrorMessahe(MainMenuActivity.this, Helper.MSG_NOT_SENT);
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
                    Toast.makeText(MainMenuActivity.this, "لايوجد رقم بطاقة مسجل " , Toast.LENGTH_SHORT).show();
                }
            }
        });
        suggestion.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView v) {
                Intent intent = new Intent(getBaseContext(), AddSuggestionActivity.class);
                startActivity(intent);
            }
        });
        complains.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Same server-checked gate as the consult tile, with TabsActivity as the
                // destination both when a card is already stored and after a code-200 reply.
                if (sharedPrefs.getString("CARD_NO", "").length() > 0) {
                    Intent intent = new Intent(getBaseContext(), TabsActivity.class);
                    startActivity(intent);

                } else {

                    final Dialog builder = new Dialog(MainMenuActivity.this);
                    builder.setContentView(R.layout.form_firts_time);
                    final MaterialEditText card = (MaterialEditText) builder.findViewById(R.id.card);
                    final MaterialEditText phone = (MaterialEditText) builder.findViewById(R.id.phone);
                    TextView ok = (TextView) builder.findViewById(R.id.ok);
                    TextView cancel = (TextView) builder.findViewById(R.id.cancel);

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (card.getText().toString().length() == 0) {
                                Helper.showErrorMessahe(MainMenuActivity.this, "الرجاء إدخال رقم البطاقة");
                                Helper.shakeView(card);
                                return;
                            } else if (!Helper.validatePhone(phone.getText().toString())) {
                                Helper.showErrorMessahe(MainMenuActivity.this, "الرجاء إدخال رقم هاتف صحيح");
                                Helper.shakeView(phone);
                                return;
                            } else {
                                new asyncTask().execute(card.getText().toString(), phone.getText().toString());
                            }
                        }

                        // Matches the consult task except for the activity it opens on success.
                        class asyncTask extends AsyncTask<String, String, String> {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                dialog.show();
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                String response = "";
                                try {
                                    String function = "subscriber/check?card_no=" + URLEncoder.encode(params[0], "UTF-8");
                                    OkHttpClient client = new OkHttpClient();
                                    Request request = new Request.Builder()
                                            .url("https://vendor.example/app/index.php/api/" + function)
                                            .build();
                                    Response res = client.newCall(request).execute();
                                    response = res.body().string();
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                                return response;
                            }

                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                dialog.dismiss();
                                try {
                                    System.out.println("Resssultttt ::  " + result);
                                    JSONObject response = new JSONObject(result);
                                    int code = response.optInt("code", 600);
                                    // Only code 200 stores the card and phone and opens
                                    // TabsActivity; any other code shows the server's msg and
                                    // leaves the form up.
                                    if (code == 200) {
                                        editor.putString("CARD_NO", card.getText().toString());
                                        editor.putString("PHONE_NO", phone.getText().toString());
                                        editor.apply();
                                        Intent intent = new Intent(getBaseContext(), TabsActivity.class);
                                        startActivity(intent);
                                        builder.dismiss();
                                    } else {
                                        Helper.showErrorMessahe(MainMenuActivity.this, response.getString("msg"));
                                    }


                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                    Helper.showErrorMessahe(MainMenuActivity.this, Helper.MSG_NOT_SENT);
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
                    Toast.makeText(MainMenuActivity.this, "لايوجد رقم بطاقة مسجل " , Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both the company tile and the footer layout open a fixed address with ACTION_VIEW,
        // leaving the choice of app to the system.
        aboutCompany.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                String url = "http://www.insurer.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Uses a plain click listener because this view is a LinearLayout, not a RippleView.
        mobisoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://vendor.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Registration is sent only while a regId exists and REG_ID_SENT is still empty, so this
        // check repeats on every resume until gpsTask gets a code-200 reply.
        if (sharedPrefs.getString("regId", "").length() > 0
                && sharedPrefs.getString("REG_ID_SENT", "").length() == 0) {
            // With GPS off, the dialog offers the location settings screen; coming back from it
            // resumes this activity and runs the check again.
            if (Helper.isGPSOn()) {
                new gpsTask().execute();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_gps)
                        .setTitle(R.string.gps)
                        .setCancelable(false)
                        .setPositiveButton("فتح",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        MainMenuActivity.this.startActivity(intent);
                                    }
                                });
                builder.setNegativeButton("إلغاء",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes the drawer when it is open on the start edge, and otherwise leaves the
        // activity as usual.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so this method adds no items to the options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The website item opens the same fixed address as the company tile; other items fall
        // through to the default handling.
        if (id == R.id.website) {
            String url = "http://www.insurer.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Every drawer item only closes the drawer at the start edge and reports the selection as
        // handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connect and register calls here pair with the removals in onStop, so location
        // callbacks and ResponseEvents reach this activity only between onStart and onStop.
        mGoogleApiClient.connect();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // Location updates are removed and the client disconnected only if it is still connected,
        // because gpsTask may already have disconnected it.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // The last known fix is used at once when there is one. Only when it is null are periodic
        // updates requested, and those feed currentLocation through onLocationChanged.
        Location mCurrentLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);

        if (mCurrentLocation != null) {
            currentLocation = mCurrentLocation;
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    protected void startLocationUpdates() {
        // Requests high accuracy every UPDATE_INTERVAL ms and accepts fixes as often as every
        // FASTEST_INTERVAL ms; this activity is the listener, so fixes arrive in
        // onLocationChanged.
        mLocationRequest = LocationRequest.create()
                .setPriority(
                        LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);

    }

    @Override
    public void onLocationChanged(Location location) {

        // Each fix overwrites the previous one; gpsTask uses whichever fix is newest when its loop
        // sees a non-null value.
        currentLocation = location;
    }

    /**
     * EventBus calls this method by name for each ResponseEvent while the activity is registered,
     * between onStart and onStop. Only type 0 is handled: it builds the update dialog from stored
     * preferences unless onCreate has already shown it.
     */
    public void onEvent(ResponseEvent event) {
        switch (event.getType()) {
            case 0:
                if (updateNotShown) {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.update_app);
                    TextView time = (TextView) dialog.findViewById(R.id.app_update_time);
                    TextView size = (TextView) dialog.findViewById(R.id.app_size);
                    TextView whatsNew = (TextView) dialog.findViewById(R.id.app_whats_new);
                    TextView version = (TextView) dialog.findViewById(R.id.app_name);
                    // As in onCreate, update_time must hold at least eleven characters.
                    time.setText(sharedPrefs.getString("update_time", "").substring(0, 11));
                    size.setText(sharedPrefs.getString("update_size", "") + " MB");

                    whatsNew.setText(Html.fromHtml(sharedPrefs.getString("update_new", "")));
                    version.setText(getResources().getText(R.string.app_name) + "   " + sharedPrefs.getString("update_version", ""));

                    Button install = (Button) dialog.findViewById(R.id.install);
                    Button cancel = (Button) dialog.findViewById(R.id.cancel);

                    install.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UpdateManager updateManager = new UpdateManager(getApplicationContext());
                            updateManager.update("http://vendor.example/" + sharedPrefs.getString("update_url", ""),
                                    sharedPrefs.getString("update_url", ""));
                            dialog.dismiss();
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                break;
        }
    }

    /**
     * Initialised when the activity object is constructed, before onCreate runs, so the false set
     * there for a stored update still holds for later events.
     */
    boolean updateNotShown = true;

    /**
     * Sends the device registration: it waits for a location fix, posts regId, IMEI and
     * coordinates as JSON, and on a code-200 reply sets REG_ID_SENT so that onResume stops
     * starting it.
     */
    class gpsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Stays empty unless the POST completes, and onPostExecute treats an empty result as
            // failure.
            String response = "";
            Date transDate = new Date();
            Date newDate;
            // wait up to two minutes for a location fix
            do {
                // Spins without sleeping, re-reading the volatile currentLocation on each pass as
                // the main thread fills it in.
                newDate = new Date();
                long diff = newDate.getTime() - transDate.getTime();
                // The cast applies to diff before the divisions, and integer division rounds down:
                // 119999 ms gives 119 s and minute 1, so the loop keeps waiting, while 120000 ms
                // gives minute 2 and ends it.
                int minute = (int) diff / 1000 / 60;
                if (minute < 2) {
                    if (currentLocation != null) {
                        break;
                    }
                } else {
                    break;
                }
            }
            while (currentLocation == null);

            // After a timeout with no fix, nothing is sent; the empty response then makes
            // onPostExecute skip REG_ID_SENT, so the next onResume tries again.
            if (currentLocation != null) {
                String function = "device";
                try {
                    JSONObject obj = new JSONObject();
                    TelephonyManager telmgr = (TelephonyManager) MainMenuActivity.this.getSystemService(TELEPHONY_SERVICE);
                    // getDeviceId reads the IMEI through TelephonyManager and needs phone-state
                    // permission; any exception it throws is caught below, just like a network
                    // failure.
                    String imei = telmgr.getDeviceId();
                    obj.put("reg_id", sharedPrefs.getString("regId", ""));
                    obj.put("imei", imei);
                    obj.put("longitude", currentLocation.getLongitude());
                    obj.put("latitude", currentLocation.getLatitude());
                    OkHttpClient client = new OkHttpClient();
                    // Urls.JSON sets the body's media type; the POST body is the four-field JSON
                    // object built above.
                    RequestBody body = RequestBody.create(Urls.JSON, obj.toString());
                    Request request = new Request.Builder()
                            .url("https://vendor.example/app/index.php/api/" + function)
                            .post(body)
                            .build();
                    Response res = client.newCall(request).execute();
                    response = res.body().string();

                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                // Parsing an empty or non-JSON result throws and is caught, and a missing code
                // reads as 600, so only an explicit 200 marks the registration as sent.
                if (new JSONObject(result).optInt("code", 600) == 200) {
                    editor.putString("REG_ID_SENT", "TRUE").apply();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            if (mGoogleApiClient != null) {
                // Disconnects the location client when the task ends, whatever the result; onStop
                // checks isConnected before touching it again, and the next onStart reconnects it.
                mGoogleApiClient.disconnect();
            }

        }
    }
}
