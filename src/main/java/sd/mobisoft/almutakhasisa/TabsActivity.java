/*
 * Uses PerfectListActivity's screen with the tabbed layout: the complaints list shows on first
 * creation, and each of the two tab views replaces the container's fragment with a new complaints
 * list or a suggestions fragment.
 */
package sd.mobisoft.almutakhasisa;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Complaints: the stored card's complaints in the first tab, a new suggestion in the second.
 */
public class TabsActivity extends PerfectListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the parent sets the content view from layout(), so the tab views exist
        // only after it.
        super.onCreate(savedInstanceState);
        TextView complainsTab = (TextView) findViewById(R.id.complainsTab);
        TextView suggestionsTab = (TextView) findViewById(R.id.suggestionsTab);
        complainsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment on each tap, so tapping the complaints tab again reloads from the
                // server.
                show(listFragment());
            }
        });
        suggestionsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(SuggestionsListFragment.newInstance(1));
            }
        });
    }

    @Override
    protected int layout() {
        return R.layout.activity_tabs;
    }

    @Override
    protected Fragment listFragment() {
        return RequestsListFragment.newInstance("complaint/list", AddNewComplainActivity.class);
    }
}
