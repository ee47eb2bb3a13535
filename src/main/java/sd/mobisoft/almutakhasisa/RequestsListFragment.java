/*
 * Reads its endpoint and add-screen class from the arguments set by newInstance, builds its views
 * in onCreateView and starts a load each time the view is created. Each load hides the empty text
 * and shows the progress bar, fetches the endpoint with the stored card number as card_no off the
 * UI thread, then clears the list and adds one row per returned item. addRow and value are static
 * so NotificationsActivity can build the same rows.
 */
package sd.mobisoft.almutakhasisa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.utils.Urls;

/**
 * The stored card's requests from one list endpoint ("doctor/list", "consultancy/list",
 * "complaint/list"); the add button opens the screen that posts a new one and the list reloads
 * when that screen answers 987.
 */
public class RequestsListFragment extends Fragment {
    /**
     * Argument keys shared by newInstance, onCreate and the add button's click handler.
     */
    private static final String ARG_FUNCTION = "function";
    private static final String ARG_ADD_SCREEN = "add_screen";

    SmoothProgressBar loading;
    TextView nothing;
    LinearLayout list;

    SharedPreferences sharedPrefs;

    /**
     * Endpoint path, read from the arguments in onCreate, before onCreateView starts the first
     * load.
     */
    private String function;

    /**
     * The add screen is stored as a Serializable Class so it survives with the arguments when the
     * fragment is recreated.
     */
    public static RequestsListFragment newInstance(String function, Class addScreen) {
        RequestsListFragment f = new RequestsListFragment();
        Bundle b = new Bundle();
        b.putString(ARG_FUNCTION, function);
        b.putSerializable(ARG_ADD_SCREEN, addScreen);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        function = getArguments().getString(ARG_FUNCTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_requests, container,
                false);
        // The card number is read from these preferences under CARD_NO on each load, so a newly
        // stored card shows after the next reload.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        loading = (SmoothProgressBar) rootView.findViewById(R.id.loading);
        nothing = (TextView) rootView.findViewById(R.id.nothing);
        list = (LinearLayout) rootView.findViewById(R.id.list);
        FloatingActionButton add = (FloatingActionButton) rootView.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), (Class) getArguments().getSerializable(ARG_ADD_SCREEN));
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult, where only the result code is checked.
                startActivityForResult(intent, 1);
            }
        });
        new loadData().execute();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the add screens answer 987 once the server took the new request
        if (resultCode == 987) {
            new loadData().execute();
        }
    }

    static View addRow(LinearLayout parent, String text, String info, String date) {
        // Inflated with attachToRoot false so the caller decides where to add it; the parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        ((TextView) view.findViewById(R.id.text)).setText(text);
        ((TextView) view.findViewById(R.id.info)).setText(info);
        ((TextView) view.findViewById(R.id.date)).setText(date);
        return view;
    }

    static String value(JSONObject row, String key) {
        // isNull is true both for a missing key and for JSON null, so {"reply": null} gives an
        // empty reply rather than optString's text "null".
        return row.isNull(key) ? "" : row.optString(key);
    }

    class loadData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before each load, including reloads after an add, so an
            // earlier empty-state text is hidden.
            nothing.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            String response = "";
            try {
                Request request = new Request.Builder()
                        .url(Urls.REQUESTS_URL + function + "?card_no=" + URLEncoder.encode(sharedPrefs.getString("CARD_NO", ""), "UTF-8"))
                        .build();
                Response res = client.newCall(request).execute();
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
            loading.setVisibility(View.GONE);
            // Clearing first stops a reload from duplicating rows already shown.
            list.removeAllViews();
            try {
                JSONArray response = new JSONArray(s);
                // An empty array shows the empty text; a body that is not an array, including a
                // failed request's empty response, does the same through the catch.
                if (response.length() == 0) {
                    nothing.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < response.length(); i++) {
                    JSONObject row = response.getJSONObject(i);
                    // body is the row's main text, reply the info line and created the date.
                    list.addView(addRow(list, value(row, "body"), value(row, "reply"), value(row, "created")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                nothing.setVisibility(View.VISIBLE);
            }
        }
    }
}
