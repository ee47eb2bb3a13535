/*
 * Parses the provider row from the "data" extra, titles the screen with its Arabic name and loads
 * a static road map with a red marker at its coordinates into the image view through Picasso.
 */
package sd.mobisoft.almutakhasisa;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Shows the provider passed as the "data" extra on a static map.
 */
public class MapActivity extends ToolbarActivity {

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
            // A missing extra, or a missing name_ar, latitude or longitude key, throws here, and
            // the catch leaves the title and map as they were.
            rowData = new JSONObject(getIntent().getStringExtra("data"));
            setTitle(rowData.getString("name_ar"));
            // The name is URL-encoded because it is Arabic text inside the query; %7C separates
            // the marker's label from its coordinates, and tag(this) marks the request with this
            // screen.
            Picasso.with(this).load("https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=720x1280&maptype=roadmap&markers=color:red%7Clabel:" + URLEncoder.encode(rowData.getString("name_ar"), "UTF-8") + "%7C" + rowData.getString("latitude") + "," + rowData.getString("longitude") + "&key=YOUR_MAPS_API_KEY").tag(this).into(imageMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
