/*
 * Binds the specializations table, filled at launch, to its content URI for TableProvider's shared
 * operations.
 */
package sd.mobisoft.almutakhasisa.providers;

import android.net.Uri;

public class SpecializationProvider extends TableProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://sd.mobisoft.almutakhasisa.providers.SpecializationProvider/specializations");

    public SpecializationProvider() {
        super("specializations");
    }
}
