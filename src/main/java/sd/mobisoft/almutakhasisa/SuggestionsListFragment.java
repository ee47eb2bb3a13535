/*
 * Provides a page for sending a complaint or suggestion with an optional phone number.
 * onCreateView inflates the form, fills the phone from the PHONE_NO preference and checks the
 * input when complete is tapped. Valid input goes to asyncTask as a JSON string. The task disables
 * the controls and shows the loading bar, posts the JSON to the suggestion endpoint, reports the
 * outcome and then enables everything again.
 */
package sd.mobisoft.almutakhasisa;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class SuggestionsListFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_CATEGORY = "category";

    SmoothProgressBar loading;
    LinearLayout complete;

    MaterialEditText phone;
    EditText complain;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    private int position;

    /**
     * Stores the position in the argument bundle. onCreate reads it back through getArguments, so
     * the fragment needs an argument bundle such as the one built here.
     */
    public static SuggestionsListFragment newInstance(int position) {
        SuggestionsListFragment f = new SuggestionsListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_add_suggestion, container,
                false);
        phone = (MaterialEditText) rootView.findViewById(R.id.phone);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        editor = sharedPrefs.edit();
        // Only a non-empty saved PHONE_NO is copied into the phone field.
        if (sharedPrefs.getString("PHONE_NO", "").length() > 0) {
            phone.setText(sharedPrefs.getString("PHONE_NO", ""));
        }
        complain = (EditText) rootView.findViewById(R.id.complain);
        loading = (SmoothProgressBar) rootView.findViewById(R.id.loading);
        complete = (LinearLayout) rootView.findViewById(R.id.complete);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone number is optional: an empty field skips validation, while any
                // non-empty text must pass Helper.validatePhone. For example, an empty phone with
                // a typed complaint is sent, but a non-empty phone that fails validation stops the
                // submission here.
                if (phone.getText().toString().length() > 0 && !Helper.validatePhone(phone.getText().toString())) {
                    Helper.showErrorMessahe(getActivity(), "الرجاء إدخال رقم هاتف صحيح");
                    Helper.shakeView(phone);
                } else if (complain.getText().toString().length() == 0) {
                    Helper.showErrorMessahe(getActivity(), "الرجاء إدخال الشكوى");
                    Helper.shakeView(complain);
                } else {
                    // The body carries the phone_no key, which may be empty, and the body key.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("phone_no", phone.getText().toString());
                        obj.put("body", complain.getText().toString());
                        new asyncTask().execute(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return rootView;
    }

    class asyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button and both fields while the request runs blocks a second
            // submission and further edits until onPostExecute enables them again.
            loading.setVisibility(View.VISIBLE);
            complete.setEnabled(false);
            phone.setEnabled(false);
            complain.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // The endpoint name is appended to the API base path, which gives the suggestion
            // route.
            String function = "suggestion";
            OkHttpClient client = new OkHttpClient();
            Response res = null;
            String response = "";
            try {
                RequestBody body = RequestBody
                        .create(Urls.JSON, params[0]);
                Request request = new Request.Builder()
                        .url("https://backend.example/portal/index.php/api/" + function).post(body)
                        .build();
                res = client.newCall(request).execute();
                // Errors are printed and leave the empty string as the result.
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
                System.out.println("Resssultttt ::  " + result);
                // An empty or non-JSON result throws here and is reported with
                // Helper.MSG_NOT_SENT.
                JSONObject response = new JSONObject(result);
                // A msg key marks success. Otherwise the error value is shown in a toast, and a
                // reply with neither key throws in getString and goes to the catch.
                if (response.has("msg")) {
                    Helper.showSuccessMessahe(getActivity(), false);
                } else {
                    Toast.makeText(getActivity(), response.getString("error"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Helper.showErrorMessahe(getActivity(), Helper.MSG_NOT_SENT);
            }

            // The controls are restored after every outcome, success or failure, so the user can
            // edit and send again.
            loading.setVisibility(View.GONE);
            complete.setEnabled(true);
            phone.setEnabled(true);
            complain.setEnabled(true);
        }
    }
}
