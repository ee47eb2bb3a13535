/*
 * Shows a static screen from its layout, with the layout's toolbar installed as the action bar and
 * an up arrow that ToolbarActivity answers by finishing the screen.
 */
package sd.mobisoft.almutakhasisa;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * The about text (R.string.about_text, shown by the layout itself).
 */
public class AboutActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
