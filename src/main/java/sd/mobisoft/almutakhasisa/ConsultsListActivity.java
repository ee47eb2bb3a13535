/*
 * Reuses PerfectListActivity's screen and changes only its list, which uses the consultation
 * endpoint and opens the consultation add screen.
 */
package sd.mobisoft.almutakhasisa;

import android.app.Fragment;

/**
 * The stored card's consultations.
 */
public class ConsultsListActivity extends PerfectListActivity {

    @Override
    protected Fragment listFragment() {
        return RequestsListFragment.newInstance("consultancy/list", AddCosultActivity.class);
    }
}
