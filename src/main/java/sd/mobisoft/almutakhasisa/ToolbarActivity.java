/*
 * Subclasses inherit the font-wrapping context, the inflated main_menu and its item handling; each
 * subclass still installs its own toolbar as the action bar in its onCreate.
 */
package sd.mobisoft.almutakhasisa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * What the added screens share with the others: the Calligraphy wrap, up navigation and the main
 * menu's website item.
 */
public class ToolbarActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up finishes the screen instead of navigating to a declared parent, returning to
            // whichever screen started it; the call then continues to the superclass.
            finish();
        }
        if (id == R.id.website) {
            String url = "http://www.insurer.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // Opens the address through an implicit ACTION_VIEW intent, and returning true marks
            // the item as handled.
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
