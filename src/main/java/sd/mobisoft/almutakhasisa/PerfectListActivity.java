/*
 * Hosts a single list fragment under a toolbar; subclasses change the screen by overriding
 * layout() for the content view and listFragment() for the fragment put into R.id.container.
 */
package sd.mobisoft.almutakhasisa;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * The stored card's doctor requests; ConsultsListActivity and TabsActivity host their own lists
 * through layout() and listFragment().
 */
public class PerfectListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment already in the container, so
        // adding a fresh one only on first creation avoids a second load.
        if (savedInstanceState == null) {
            show(listFragment());
        }
    }

    protected int layout() {
        return R.layout.activity_requests_list;
    }

    protected Fragment listFragment() {
        return RequestsListFragment.newInstance("doctor/list", PerfectActivity.class);
    }

    void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
