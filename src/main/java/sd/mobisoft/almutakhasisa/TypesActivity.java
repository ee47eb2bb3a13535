/*
 * Reads every provider type row from the local table filled at launch and adds one tappable row
 * per type, in the cursor's order. Tapping a row opens ProvidersNewActivity, after its ripple
 * finishes, with that type's full row as JSON in the "data" extra.
 */
package sd.mobisoft.almutakhasisa;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import org.json.JSONException;
import org.json.JSONObject;

import sd.mobisoft.almutakhasisa.providers.ProviderTypesProvider;
import sd.mobisoft.almutakhasisa.utils.DB;

/**
 * Lists the provider types from the local database; a tap opens that type's providers.
 */
public class TypesActivity extends ToolbarActivity {

    LinearLayout mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_types);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = (LinearLayout) findViewById(R.id.recycler_view);

        // Starts as null so the finally block can close it even when the query itself throws;
        // DB.close ignores null.
        Cursor c = null;
        try {
            c = DB.query(ProviderTypesProvider.CONTENT_URI);
            while (c.moveToNext()) {
                mRecyclerView.addView(addRow(DB.cursorToJSONObject(c)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DB.close(c);
        }
    }

    private View addRow(final JSONObject objectRow) throws JSONException {
        View view = getLayoutInflater().inflate(R.layout.type_row, mRecyclerView, false);
        TextView name = (TextView) view.findViewById(R.id.name);
        RippleView row = (RippleView) view.findViewById(R.id.row);
        name.setText(objectRow.getString("name_ar"));
        // The listener fires once the ripple animation completes, so the next screen opens after
        // the touch feedback.
        row.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(getBaseContext(), ProvidersNewActivity.class);
                // Passes the whole row, so the next screen gets id, name_ar and the other columns
                // as one JSON string.
                intent.putExtra("data", objectRow.toString());
                startActivity(intent);
            }
        });
        return view;
    }
}
