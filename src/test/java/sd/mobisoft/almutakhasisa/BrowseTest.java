/*
 * Robolectric tests that start the app and browse the provider lists. providers() waits for the
 * local providers table to reach six rows, taps Search and then the named type, and waits for the
 * list's loading view to hide. The tests then check the listed names, the "function" path the
 * filter screen builds, and the nearby search's GPS check and built path. row(), names() and
 * choose() find rows by their visible text and pick dialog items by label.
 */
package sd.mobisoft.almutakhasisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sd.mobisoft.almutakhasisa.providers.ProvidersProvider;
import sd.mobisoft.almutakhasisa.utils.DB;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Expected provider names, compared in the order the lists show them.
     */
    static final String KRT = "مستشفى الخرطوم التعليمي", OMD = "مستشفى أم درمان", MADANI = "مستشفى ود مدني";

    /**
     * Set by providers() so browseByType can check the types screen it passed through.
     */
    static TypesActivity types;

    /** Main menu Search, the type named {@code type}: its providers screen, loaded. */
    static ProvidersNewActivity providers(String type) throws Exception {
        MainMenuActivity menu = Screens.startApp();
        // Six rows in the local providers table is taken as the end of the sync, before the menu
        // is used.
        Screens.waitFor(() -> {
            Cursor c = DB.query(ProvidersProvider.CONTENT_URI);
            int n = c.getCount();
            c.close();
            return n == 6;
        }, 20000);
        Screens.tap(menu.search);
        types = Screens.next(menu);
        Screens.tap(row(types.mRecyclerView, type));
        ProvidersNewActivity list = Screens.next(types);
        Screens.waitFor(() -> list.appsLoading.getVisibility() == View.GONE, 20000);
        return list;
    }

    /**
     * Returns the first child whose texts contain the text, or fails the test with the texts that
     * were shown.
     */
    static RippleView row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return (RippleView) list.getChildAt(i).findViewById(R.id.row);
            }
        }
        throw new AssertionError(text + " not in " + Screens.texts(list));
    }

    static List<String> names(ProvidersNewActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.mRecyclerView.getChildCount(); i++) {
            // Takes each row's first text as its name.
            names.add(Screens.texts(list.mRecyclerView.getChildAt(i)).get(0));
        }
        return names;
    }

    @Test
    public void browseByType() throws Exception {
        ProvidersNewActivity list = providers("الصيدليات");
        // The types screen lists the three types in table order.
        assertEquals(Arrays.asList("المستشفيات", "الصيدليات", "المعامل"), Screens.texts(types.mRecyclerView));
        assertEquals("الصيدليات", list.getTitle().toString());
        assertEquals(Arrays.asList("صيدلية النيل", "صيدلية الشفاء"), names(list));
        Screens.tap(row(list.mRecyclerView, "صيدلية الشفاء"));
        InfoActivity info = Screens.next(list);
        assertEquals("صيدلية الشفاء", info.getTitle().toString());
    }

    static void choose(View picker, String item) {
        picker.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        // Picks the item by the position of its label in the dialog's list.
        shadowOf(dialog).clickOnItem(items.indexOf(item));
    }

    @Test
    public void filter() throws Exception {
        ProvidersNewActivity list = providers("المستشفيات");
        list.fab.performClick();
        FiltersActivity filters = Screens.next(list);
        choose(filters.setState, "الخرطوم");
        assertEquals("الخرطوم", filters.stateText.getText().toString());
        Screens.tap(filters.search);
        ProvidersActivity found = Screens.next(filters);
        // Only the chosen state and the list's type, id 1, go into the path.
        assertEquals("provider/filter?state_id=1&provider_type_id=1", found.getIntent().getStringExtra("function"));
        Screens.waitFor(() -> found.appsLoading.getVisibility() == View.GONE, 20000);
        assertEquals(Arrays.asList(KRT, OMD), names(found));
        Screens.tap(row(found.mRecyclerView, OMD));
        assertEquals(OMD, Screens.next(found).getTitle().toString());
    }

    @Test
    public void filterQueryTakesCriteriaInOrderAndNeedsOne() throws Exception {
        ProvidersNewActivity list = providers("المستشفيات");
        list.fab.performClick();
        FiltersActivity filters = Screens.next(list);
        Screens.tap(filters.search);
        // With no criterion set, the search shows the toast and starts nothing.
        assertEquals("الرجاء تحديد فلتر واحد على الأقل", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(filters).getNextStartedActivity());
        filters.name.setText("مستشفى");
        choose(filters.setState, "الخرطوم");
        choose(filters.setCity, "أم درمان");
        choose(filters.setSpecial, "الأطفال");
        Screens.tap(filters.search);
        ProvidersActivity found = Screens.next(filters);
        // Criteria appear in this fixed order, with the name quoted, then specialization, city,
        // state and type, whatever order they were set in.
        assertEquals("provider/filter?name='مستشفى'&specialization_id=2&city_id=2&state_id=1&provider_type_id=1",
                found.getIntent().getStringExtra("function"));
        Screens.waitFor(() -> found.appsLoading.getVisibility() == View.GONE, 20000);
        assertEquals(Arrays.asList(OMD), names(found));
    }

    @Test
    public void nearby() throws Exception {
        ProvidersNewActivity list = providers("المستشفيات");
        // With GPS off, the map button shows an alert and starts no screen.
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Screens.tap(list.showInMap);
        assertEquals("الرجاء فتح ال GPS", Screens.sweetAlert(0).getContentText());
        assertNull(shadowOf(list).getNextStartedActivity());
        Screens.gpsFix(14.40, 33.52);
        Screens.tap(list.showInMap);
        ProvidersActivity near = Screens.next(list);
        // Coordinates go in as doubles, so 14.40 appears as 14.4.
        assertEquals("provider/search_map?provider_type_id=1&latitude=14.4&longitude=33.52",
                near.getIntent().getStringExtra("function"));
        Screens.waitFor(() -> near.appsLoading.getVisibility() == View.GONE, 20000);
        assertEquals(Arrays.asList(MADANI, KRT, OMD), names(near));
        // One holder bound to position 1 and then to position 0 must end with position 0's empty
        // contact, so a bind clears what the previous row set.
        RecyclerView.ViewHolder recycled = near.mAdapter.onCreateViewHolder(near.mRecyclerView, 0);
        near.mAdapter.onBindViewHolder(recycled, 1);
        near.mAdapter.onBindViewHolder(recycled, 0);
        assertEquals("", ((TextView) recycled.itemView.findViewById(R.id.contact)).getText().toString());
    }
}
