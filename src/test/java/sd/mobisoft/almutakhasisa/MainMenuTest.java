/*
 * Robolectric tests of the main menu. Each button opens its screen or a VIEW intent, and the
 * toolbar button toggles the right-side drawer. The card form, which appears for card-gated
 * buttons when no card is stored, checks its input and saves the card and phone in default
 * SharedPreferences before opening the list. error() uses the errors field to count SweetAlerts
 * already read, so each call returns the next new alert in order.
 */
package sd.mobisoft.almutakhasisa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The default preferences that hold CARD_NO and PHONE_NO. Writing or removing CARD_NO decides
     * whether the gated buttons open their list directly or show the card form first.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Alerts already consumed by error(). JUnit makes a new instance for each test, so it starts
     * at 0 each time.
     */
    private int errors;

    private static String opened(Activity from) throws Exception {
        Intent i = Screens.waitFor(() -> shadowOf(from).getNextStartedActivity(), 15000);
        // An explicit intent yields its class name. An implicit one yields its action and data,
        // e.g. the VIEW action followed by the site address.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    private static void submit(Dialog form, String card, String phone) {
        ((TextView) form.findViewById(R.id.card)).setText(card);
        ((TextView) form.findViewById(R.id.phone)).setText(phone);
        form.findViewById(R.id.ok).performClick();
    }

    private static List<Dialog> shown(Activity owner, Class<?> type) {
        // Keeps dialogs of the given type whose context wraps owner, so dialogs shown by other
        // screens in the same run are left out.
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d)
                && ((ContextWrapper) d.getContext()).getBaseContext() == owner).collect(Collectors.toList());
    }

    private String error(Activity menu) throws Exception {
        return Screens.waitFor(() -> {
            List<Dialog> alerts = shown(menu, SweetAlertDialog.class);
            // Returns the text of the alert at index errors and advances the counter. While no new
            // alert exists it returns null, so waitFor keeps polling. For example, with errors at
            // 1 and two alerts shown, it returns the second alert's text and errors becomes 2.
            return alerts.size() > errors ? ((SweetAlertDialog) alerts.get(errors++)).getContentText() : null;
        }, 15000);
    }

    @Test
    public void buttonsOpenTheirScreensAndToolbarTogglesDrawer() throws Exception {
        MainMenuActivity menu = Screens.startApp();
        // With a card stored, the perfect, consult and complains buttons open their screens
        // without the card form.
        prefs.edit().putString("CARD_NO", "100200300").commit();
        Object[][] buttons = {{menu.search, TypesActivity.class}, {menu.services, ServicesActivity.class},
                {menu.perfect, PerfectListActivity.class}, {menu.consult, ConsultsListActivity.class},
                {menu.complains, TabsActivity.class}, {menu.suggestion, AddSuggestionActivity.class},
                {menu.notifications, NotificationsActivity.class}};
        for (Object[] b : buttons) {
            Screens.tap((RippleView) b[0]);
            assertEquals(((Class<?>) b[1]).getName(), opened(menu));
        }
        Screens.tap(menu.aboutCompany);
        assertEquals("android.intent.action.VIEW http://www.insurer.example", opened(menu));
        menu.mobisoft.performClick();
        assertEquals("android.intent.action.VIEW http://vendor.example", opened(menu));

        DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
        ViewGroup toolbar = (ViewGroup) menu.findViewById(R.id.toolbar);
        // The navigation icon is the toolbar's ImageButton child. The first one found is clicked
        // open and then closed, and the test returns.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
                toolbar.getChildAt(i).performClick();
                assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
                return;
            }
        }
        // Reached only if the toolbar has no ImageButton child.
        fail("no navigation button");
    }

    @Test
    public void cardFormChecksInputAndCardThenOpensList() throws Exception {
        MainMenuActivity menu = Screens.startApp();
        Object[][] buttons = {{menu.perfect, PerfectListActivity.class}, {menu.consult, ConsultsListActivity.class},
                {menu.complains, TabsActivity.class}};
        for (Object[] b : buttons) {
            // Clearing both keys on each round makes every gated button show the form again.
            prefs.edit().remove("CARD_NO").remove("PHONE_NO").commit();
            Screens.tap((RippleView) b[0]);
            // Among this menu's dialogs that contain a card field, reduce keeps the last one,
            // which is the form opened by this tap.
            Dialog form = shown(menu, Dialog.class).stream().filter(d -> d.findViewById(R.id.card) != null)
                    .reduce((x, y) -> y).get();
            // An empty card is reported first, even with a valid phone.
            submit(form, "", "0912000222");
            assertEquals("الرجاء إدخال رقم البطاقة", error(menu));
            // Once a card is present, a short phone is reported next.
            submit(form, "100200301", "09120");
            assertEquals("الرجاء إدخال رقم هاتف صحيح", error(menu));
            // The API's card refusal is exercised only for the consult and complains forms.
            if (b[1] != PerfectListActivity.class) {
                submit(form, "555", "0912000222");
                assertEquals("رقم البطاقة غير صحيح أو غير مشترك", error(menu));
                // A refused card is not stored.
                assertEquals("", prefs.getString("CARD_NO", ""));
                assertEquals("https", ApiServer.scheme("subscriber/check"));
            }
            // A card the stub accepts opens the list, stores the card and phone, and closes the
            // form.
            submit(form, "100200301", "0912000222");
            assertEquals(((Class<?>) b[1]).getName(), opened(menu));
            assertEquals("100200301", prefs.getString("CARD_NO", ""));
            assertEquals("0912000222", prefs.getString("PHONE_NO", ""));
            assertFalse(form.isShowing());
        }
    }

    @Test
    public void aboutShowsTextAndWebsiteOpensSite() throws Exception {
        MainMenuActivity menu = Screens.startApp();
        Screens.tap(menu.about);
        AboutActivity about = Screens.next(menu);
        // texts(Activity) includes the title and all visible text, and the about text must be
        // among them.
        assertTrue(Screens.texts(about).contains(about.getString(R.string.about_text)));
        // The website menu item opens the same site as the aboutCompany button.
        shadowOf(about).clickMenuItem(R.id.website);
        assertEquals("android.intent.action.VIEW http://www.insurer.example", opened(about));
    }
}
