/*
 * Keeps the running application in a static field so DB can reach the content resolver, and
 * records the app's version name at startup.
 */
package sd.mobisoft.almutakhasisa.utils;

import android.app.Application;
import android.content.pm.PackageManager;

public class Almutakhasisa extends Application {

    static Almutakhasisa instance;
    public static String Version = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure Version keeps its initial value.
            e.printStackTrace();
        }
    }
}
