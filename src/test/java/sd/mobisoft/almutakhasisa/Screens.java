package sd.mobisoft.almutakhasisa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import apistub.ApiServer;

/** Drives screens as a person and the phone would: the API, a GPS fix, taps, waiting for tasks. */
public class Screens {

    public static void startApi() {
        // Reset follows start on every call, so each test that starts the app works against a
        // reset stub.
        ApiServer.start();
        ApiServer.reset();
    }

    public static void gpsFix(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The GPS provider is enabled before the fix is simulated, and the fix is stamped with the
        // current time.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Idles the main looper in real time until the condition holds or the time runs out. */
    public static <T> T waitFor(Callable<T> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round advances the main looper by 10 ms of posted work and then sleeps 10 ms of
            // real time, so background requests can finish.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            T value = condition.call();
            // Returns as soon as the value is neither null nor FALSE. On timeout it returns the
            // last value, even null or false, so callers must check it.
            if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > end) {
                return value;
            }
            Thread.sleep(10);
        }
    }

    public static void settle(long millis) throws Exception {
        // The condition never holds, so this only runs the looper for the given time.
        waitFor(() -> false, millis);
    }

    /**
     * Starts the app as a phone would: the API up, a GPS fix, the launcher intent, then each
     * screen and service it starts until the main menu shows; each screen goes to {@code seen}.
     */
    public static MainMenuActivity startApp(Consumer<Activity> seen) throws Exception {
        startApi();
        // A fix is set before launch so that screens asking for a location find one.
        gpsFix(15.5007, 32.5599);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        seen.accept(screen);
        // Follows each screen started in turn, running the services it asked for, until the main
        // menu shows.
        while (!(screen instanceof MainMenuActivity)) {
            screen = next(screen);
            runServices();
            seen.accept(screen);
        }
        return (MainMenuActivity) screen;
    }

    public static MainMenuActivity startApp() throws Exception {
        return startApp(screen -> { });
    }

    /** Runs each service the app has asked to start, as the system would. */
    public static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Waits for the screen that {@code from} starts, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) throws Exception {
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity(), 15000);
        // A timeout, or an intent with no component such as a web link, is not a screen.
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError("no screen started from " + from.getClass().getSimpleName());
        }
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a RippleView: its listener fires from draw(), which a screen runs frame by frame. */
    public static void tap(RippleView view) throws Exception {
        // The click listener fires only when the ripple animation ends inside draw(). Eighty 10 ms
        // frames are enough to finish it.
        view.animateRipple(1, 1);
        // At least 1x1, because a view that has not been laid out measures 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 80; i++) {
            view.draw(canvas);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** The newest SweetAlert dialog among those shown after the first {@code from}, or null. */
    public static SweetAlertDialog sweetAlert(int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back to index from, so older alerts are ignored.
        for (int i = shown.size() - 1; i >= from; i--) {
            if (shown.get(i) instanceof SweetAlertDialog) {
                return (SweetAlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The texts a person sees on a screen, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A hidden view and all its children are skipped, and empty texts are dropped.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        // The title comes first, then the texts of the window's views in tree order.
        out.add(String.valueOf(screen.getTitle()));
        out.addAll(texts(screen.getWindow().getDecorView()));
        return out;
    }
}
