/*
 * Keeps the parent's screen and replaces the task it gets from loadTask() with one that requests
 * the path given in the "function" extra.
 */
package sd.mobisoft.almutakhasisa;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import sd.mobisoft.almutakhasisa.utils.Urls;

/**
 * ProvidersNewActivity's list, filled from the API call named by the "function" extra.
 */
public class ProvidersActivity extends ProvidersNewActivity {

    @Override
    loadData loadTask() {
        return new loadFunction();
    }

    class loadFunction extends loadData {

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(Urls.REQUESTS_URL + getIntent().getStringExtra("function"))
                        .build();
                Response res = client.newCall(request).execute();
                response = res.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
