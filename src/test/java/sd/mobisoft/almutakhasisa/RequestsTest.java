/*
 * Robolectric tests of the request screens against the stub API: doctor requests, consultations,
 * complaints with suggestions, standalone suggestions and notifications. The list tests go through
 * list(), add() and send(). The list is opened with a stored card, the form that the add button
 * starts for a result is built from the captured intent, the form is sent, and its result is
 * handed back so the list shows one more row. The started field carries the captured intent from
 * add() to send(), so the two must run in that order on one instance. The form tests check the
 * order of validation messages, what the stub received, and that it was reached over https.
 */
package sd.mobisoft.almutakhasisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;
import sd.mobisoft.almutakhasisa.providers.ProvidersProvider;
import sd.mobisoft.almutakhasisa.utils.DB;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * CARD is a card the stub accepts; it is stored before opening lists and prefills the forms.
     * PHONE passes the local phone check.
     */
    static final String CARD = "100200300", PHONE = "0912000111";
    /**
     * The validation and failure texts that the forms show as SweetAlert content.
     */
    static final String BAD_PHONE = "الرجاء إدخال رقم هاتف صحيح", NO_CARD = "الرجاء إدخال رقم البطاقة",
            NO_TEXT = "الرجاء إدخال الشكوى", NO_PROVIDER = "الرجاء إختيار مقدم الخدمة",
            NOT_SENT = "تعذر إتمام العملية الرجاء المحاولة مرة أخرى";

    /**
     * Set by add() from getNextStartedActivityForResult and read by send(), so the result returns
     * with the same intent that started the form.
     */
    private ShadowActivity.IntentForResult started;

    @Test
    public void doctorRequestsListAddAndReload() throws Exception {
        Activity list = list(m -> m.perfect);
        assertEquals(PerfectListActivity.class, list.getClass());
        // One seeded row before adding, two after.
        assertTrue(rows(list, 1).contains("أحتاج طبيب أطفال في أم درمان"));
        PerfectActivity form = add(list);
        // The form takes its card from the card stored by list().
        assertEquals(CARD, form.card.getText().toString());
        send(list, form, "أحتاج طبيب عيون");
        assertTrue(rows(list, 2).contains("أحتاج طبيب عيون"));
        assertEquals("https", ApiServer.scheme("doctor/list"));
    }

    @Test
    public void consultationsListAddWithSpecializationAndReload() throws Exception {
        Activity list = list(m -> m.consult);
        assertEquals(ConsultsListActivity.class, list.getClass());
        assertTrue(rows(list, 1).contains("ما هو العلاج المناسب للصداع المتكرر؟"));
        AddCosultActivity form = add(list);
        // The dialog has four items, and choosing index 1 sends specialization_id 2, as asserted
        // below.
        assertEquals("الأطفال", choose(form.setSpecial, 1, 4));
        assertEquals("الأطفال", form.specialText.getText().toString());
        send(list, form, "طفلي يعاني من الحمى");
        assertTrue(rows(list, 2).contains("طفلي يعاني من الحمى"));
        assertEquals("2", ApiServer.last("consultancy").getString("specialization_id"));
        assertEquals("https", ApiServer.scheme("consultancy"));
    }

    @Test
    public void complaintsTabsListAddWithProviderAndSuggest() throws Exception {
        TabsActivity tabs = list(m -> m.complains);
        assertTrue(rows(tabs, 1).contains("تأخر صرف الدواء"));
        // synced waits until the local provider table is filled before the type and provider
        // dialogs are used.
        AddNewComplainActivity form = synced(add(tabs));
        // Type index 2 of four, then provider index 1 of the two listed for that type. The stub
        // stores that provider as id 4.
        assertEquals("الصيدليات", choose(form.setType, 2, 4));
        assertEquals("صيدلية الشفاء", choose(form.setProvider, 1, 2));
        send(tabs, form, "الصيدلية مغلقة");
        assertTrue(rows(tabs, 2).contains("الصيدلية مغلقة"));
        assertEquals(4, ApiServer.last("complaint").getInt("provider"));
        assertEquals("https", ApiServer.scheme("complaint"));

        tabs.findViewById(R.id.suggestionsTab).performClick();
        // The suggestions tab swaps the container fragment, so the test polls up to 5 s for a
        // SuggestionsListFragment to appear there.
        SuggestionsListFragment suggest = Screens.waitFor(() -> tabs.getFragmentManager().findFragmentById(R.id.container)
                instanceof SuggestionsListFragment ? (SuggestionsListFragment) tabs.getFragmentManager().findFragmentById(R.id.container) : null, 5000);
        suggest.complain.setText("زيادة الصيدليات المتعاقدة");
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, tapFor(suggest.complete).getAlerType());
        assertEquals("زيادة الصيدليات المتعاقدة", ApiServer.last("suggestion").getString("body"));
        assertEquals("https", ApiServer.scheme("suggestion"));
    }

    @Test
    public void suggestionPhoneOptionalButValidTextRequired() throws Exception {
        MainMenuActivity main = Screens.startApp();
        Screens.tap(main.suggestion);
        AddSuggestionActivity form = Screens.next(main);
        // The phone is optional, so with both fields empty the first message is about the missing
        // text.
        assertEquals(NO_TEXT, tapFor(form.complete).getContentText());
        form.complain.setText("تمديد ساعات العمل");
        // A phone that is given must be valid.
        form.phone.setText("0912");
        assertEquals(BAD_PHONE, tapFor(form.complete).getContentText());
        form.phone.setText("");
        // With the stub stopped the send fails with NOT_SENT. After a restart the same form
        // succeeds without re-entry.
        ApiServer.stop();
        assertEquals(NOT_SENT, tapFor(form.complete).getContentText());
        ApiServer.start();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, tapFor(form.complete).getAlerType());
        assertEquals("تمديد ساعات العمل", ApiServer.last("suggestion").getString("body"));
        assertEquals("https", ApiServer.scheme("suggestion"));
    }

    @Test
    public void notificationsListed() throws Exception {
        MainMenuActivity main = Screens.startApp();
        Screens.tap(main.notifications);
        NotificationsActivity screen = Screens.next(main);
        // The stub holds two notifications, and texts collects their titles and bodies from the
        // visible rows.
        Screens.waitFor(() -> screen.list.getChildCount() == 2, 15000);
        assertTrue(Screens.texts(screen.list).containsAll(Arrays.asList("تجديد الاشتراك",
                "يبدأ تجديد الاشتراكات السنوية أول الشهر القادم", "صيدليات جديدة")));
    }

    @Test
    public void formsCheckPhoneCardSpecializationTextInOrder() throws Exception {
        Screens.startApp();
        for (Class<? extends Activity> screen : Arrays.asList(PerfectActivity.class, AddCosultActivity.class)) {
            // The forms are built directly rather than through a list. startApp has already
            // brought the stub up.
            Activity form = Robolectric.buildActivity(screen).setup().get();
            View complete = form.findViewById(R.id.complete);
            // An 081 number is refused, while the spaced 00249 form passes, so the next message is
            // about the missing card.
            field(form, R.id.phone).setText("0812345678");
            assertEquals(BAD_PHONE, tapFor(complete).getContentText());
            field(form, R.id.phone).setText("00249 912 345 678");
            assertEquals(NO_CARD, tapFor(complete).getContentText());
            field(form, R.id.card).setText(CARD);
            if (form instanceof AddCosultActivity) {
                // Only the consultation form requires a specialization, checked after the card and
                // before the text. The expected text is the app's message exactly as shown,
                // trailing space included.
                assertEquals("الرجاء إختيلر التخصص ", tapFor(complete).getContentText());
                choose(form.findViewById(R.id.setSpecial), 0, 4);
            }
            assertEquals(NO_TEXT, tapFor(complete).getContentText());
        }
    }

    @Test
    public void complaintTypeAndProviderRules() throws Exception {
        Screens.startApp();
        AddNewComplainActivity form = synced(Robolectric.buildActivity(AddNewComplainActivity.class).setup().get());
        form.phone.setText(PHONE);
        form.card.setText(CARD);
        form.complain.setText("سوء المعاملة");
        // With no type chosen, the form still asks for a provider.
        assertEquals(NO_PROVIDER, tapFor(form.complete).getContentText());
        choose(form.setType, 1, 4);
        // Type 1 shows the provider picker, but nothing is picked yet.
        assertEquals(View.VISIBLE, form.prov.getVisibility());
        assertEquals(NO_PROVIDER, tapFor(form.complete).getContentText());
        form.setProvider.performClick();
        assertEquals(Arrays.asList("مستشفى الخرطوم التعليمي", "مستشفى أم درمان", "مستشفى ود مدني"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Switching to type 3 resets the provider label, so the earlier pick no longer counts.
        choose(form.setType, 3, 4);
        assertEquals("حدد مقدم الخدمة", form.providerText.getText().toString());
        assertEquals(NO_PROVIDER, tapFor(form.complete).getContentText());
        // Type 0 hides the picker and needs no provider, and the complaint is sent with provider
        // -1.
        choose(form.setType, 0, 4);
        assertEquals(View.GONE, form.prov.getVisibility());
        ApiServer.stop();
        assertEquals(NOT_SENT, tapFor(form.complete).getContentText());
        ApiServer.start();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, tapFor(form.complete).getAlerType());
        // A successful send sets result code 987 on the form.
        assertEquals(987, shadowOf(form).getResultCode());
        assertEquals("-1", ApiServer.last("complaint").getString("provider"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T list(Function<MainMenuActivity, RippleView> button) throws Exception {
        MainMenuActivity main = Screens.startApp();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("CARD_NO", CARD).apply();
        Screens.tap(button.apply(main));
        return (T) Screens.next(main);
    }

    private static List<String> rows(Activity screen, int count) throws Exception {
        RequestsListFragment f = (RequestsListFragment) screen.getFragmentManager().findFragmentById(R.id.container);
        // Polls until exactly count rows show and loading is hidden. On timeout it still returns
        // the texts, and the caller's contains check then fails.
        Screens.waitFor(() -> f.list.getChildCount() == count && f.loading.getVisibility() == View.GONE, 15000);
        return Screens.texts(f.list);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T add(Activity list) throws Exception {
        // Clicks add in the container fragment's view. The fragment starts the form for a result,
        // which is captured in started and then built with that intent.
        list.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.add).performClick();
        started = shadowOf(list).getNextStartedActivityForResult();
        return (T) Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
    }

    /** Sends the form, confirms the success dialog and hands the form's result back to the list. */
    private void send(Activity list, Activity form, String text) throws Exception {
        // Only phone and text are filled here. The card comes from the form's prefill, and any
        // choices are made before send is called.
        field(form, R.id.phone).setText(PHONE);
        field(form, R.id.complain).setText(text);
        SweetAlertDialog done = tapFor(form.findViewById(R.id.complete));
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlerType());
        done.findViewById(R.id.confirm_button).performClick();
        assertTrue(form.isFinishing());
        // Passing started.intent with the form's result code and intent routes the result back to
        // the list, which then shows the new row.
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static EditText field(Activity form, int id) {
        return (EditText) form.findViewById(id);
    }

    /** Picks an item of the single-choice dialog the view opens; returns the item's text. */
    private static String choose(View opener, int item, int count) {
        opener.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // The count check makes a changed list fail here rather than quietly picking the wrong
        // item.
        assertEquals(count, items.length);
        shadowOf(dialog).clickOnItem(item);
        return items[item].toString();
    }

    /** Taps the view and waits for the SweetAlert dialog it brings up. */
    static SweetAlertDialog tapFor(View view) throws Exception {
        // Counting the dialogs before the tap makes sweetAlert skip older alerts, so an earlier
        // alert cannot satisfy the wait.
        int before = ShadowDialog.getShownDialogs().size();
        view.performClick();
        return Screens.waitFor(() -> Screens.sweetAlert(before), 15000);
    }

    private static <T> T synced(T form) throws Exception {
        // Polls up to 15 s until the local provider table holds exactly six rows, closing the
        // cursor on each poll. The form is returned even on timeout.
        Screens.waitFor(() -> {
            Cursor c = DB.query(ProvidersProvider.CONTENT_URI);
            try {
                return c.getCount() == 6;
            } finally {
                c.close();
            }
        }, 15000);
        return form;
    }
}
