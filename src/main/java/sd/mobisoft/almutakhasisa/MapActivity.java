package sd.mobisoft.almutakhasisa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the provider passed as the "data" extra on a static map.
 */
public class MapActivity extends AppCompatActivity {

    JSONObject rowData = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView imageMap = (ImageView) findViewById(R.id.imageMap);
        try {
            rowData = new JSONObject(getIntent().getStringExtra("data"));
            setTitle(rowData.getString("name_ar"));
            Picasso.with(this).load("https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=720x1280&maptype=roadmap&markers=color:red%7Clabel:" + rowData.getString("name_ar") + "%7C" + rowData.getString("latitude") + "," + rowData.getString("longitude") + "&key=YOUR_MAPS_API_KEY").tag(this).into(imageMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.website) {
            String url = "http://www.insurer.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
