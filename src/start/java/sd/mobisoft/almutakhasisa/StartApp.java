package sd.mobisoft.almutakhasisa;

import android.app.Activity;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sd.mobisoft.almutakhasisa.providers.CitiesProvider;
import sd.mobisoft.almutakhasisa.providers.ProviderTypesProvider;
import sd.mobisoft.almutakhasisa.providers.ProvidersProvider;
import sd.mobisoft.almutakhasisa.providers.SpecializationProvider;
import sd.mobisoft.almutakhasisa.providers.StatesProvider;
import sd.mobisoft.almutakhasisa.utils.DB;

/**
 * Starts the app in Robolectric as a phone would: the stand-in API up, a GPS fix, the launcher
 * intent to the launcher screen, then each screen and service it starts until the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity menu = Screens.startApp(StartApp::show);
        // Lets any remaining background work settle before the menu is printed and the tables are
        // counted.
        Screens.settle(1000);
        show(menu);
        // Providers are not among the splash tables, so their count shows what was stored after
        // the splash.
        System.out.println("== local DB: provider types " + count(DB.query(ProviderTypesProvider.CONTENT_URI))
                + ", states " + count(DB.query(StatesProvider.CONTENT_URI))
                + ", cities " + count(DB.query(CitiesProvider.CONTENT_URI))
                + ", specializations " + count(DB.query(SpecializationProvider.CONTENT_URI))
                + ", providers " + count(DB.query(ProvidersProvider.CONTENT_URI)));
    }

    /**
     * Closes the cursor so each count releases its query.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
    }
}
