/*
 * Binds the providers table to its content URI; the browse tests wait until it holds six rows.
 */
package sd.mobisoft.almutakhasisa.providers;

import android.net.Uri;

public class ProvidersProvider extends TableProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://sd.mobisoft.almutakhasisa.providers.ProvidersProvider/providers");

    public ProvidersProvider() {
        super("providers");
    }
}
