/*
 * Binds the cities table to its content URI; TableProvider does all reads and writes on it.
 */
package sd.mobisoft.almutakhasisa.providers;

import android.net.Uri;

public class CitiesProvider extends TableProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://sd.mobisoft.almutakhasisa.providers.CitiesProvider/cities");

    public CitiesProvider() {
        super("cities");
    }
}
