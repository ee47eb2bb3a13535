/*
 * Binds the states table, filled at launch, to its content URI through TableProvider.
 */
package sd.mobisoft.almutakhasisa.providers;

import android.net.Uri;

public class StatesProvider extends TableProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://sd.mobisoft.almutakhasisa.providers.StatesProvider/states");

    public StatesProvider() {
        super("states");
    }
}
