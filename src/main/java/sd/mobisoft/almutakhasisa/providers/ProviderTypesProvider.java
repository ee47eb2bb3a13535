/*
 * Binds the provider_types table, filled at launch and read by the types list, to its content URI.
 */
package sd.mobisoft.almutakhasisa.providers;

import android.net.Uri;

public class ProviderTypesProvider extends TableProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://sd.mobisoft.almutakhasisa.providers.ProviderTypesProvider/provider_types");

    public ProviderTypesProvider() {
        super("provider_types");
    }
}
