/*
 * Robolectric tests of a provider's details screen, reached from the hospital list and run against
 * the stub API. They check the fields shown, rating with a card number, filing a complaint and the
 * static map image. Each test enters through info() and confirms what the app sent by reading it
 * back from the stub with api(). Tests that write also assert that the stub saw the call over
 * https.
 */
package sd.mobisoft.almutakhasisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;
import sd.mobisoft.almutakhasisa.utils.Urls;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Content text of the SweetAlert shown after a card the API does not accept, such as 999, is
     * sent from the rating dialog or the complaint form.
     */
    static final String CARD_MSG = "رقم البطاقة غير صحيح أو غير مشترك";

    /** Search, Hospitals, the hospital named {@code name}: its details, refreshed from the API. */
    static InfoActivity info(String name) throws Exception {
        ProvidersNewActivity list = BrowseTest.providers("المستشفيات");
        Screens.tap(BrowseTest.row(list.mRecyclerView, name));
        InfoActivity info = Screens.next(list);
        // Polls for up to 20 s until appsLoading is hidden, so callers read the fields only after
        // loading ends.
        Screens.waitFor(() -> info.appsLoading.getVisibility() == View.GONE, 20000);
        return info;
    }

    static String api(String function) throws Exception {
        // A blocking GET to the stub at Urls.REQUESTS_URL plus the path, run on the test thread,
        // that returns the body text. It fails with an exception if the stub is unreachable.
        return new OkHttpClient().newCall(new Request.Builder().url(Urls.REQUESTS_URL + function).build())
                .execute().body().string();
    }

    static SweetAlertDialog sweetSays(String text) throws Exception {
        // Polls for up to 15 s until the newest SweetAlert has exactly this content text. It
        // returns null on timeout, so callers' assertNotNull fails.
        return Screens.waitFor(() -> {
            SweetAlertDialog d = Screens.sweetAlert(0);
            return d != null && text.equals(d.getContentText()) ? d : null;
        }, 15000);
    }

    @Test
    public void details() throws Exception {
        InfoActivity info = info(BrowseTest.KRT);
        assertEquals(BrowseTest.KRT, info.getTitle().toString());
        assertEquals(BrowseTest.KRT, info.name.getText().toString());
        // Rating 4 is read from the RatingBar's progress, not from a text view.
        assertEquals(4, info.rateValue.getProgress());
        assertEquals("0183777000", info.contact.getText().toString());
        assertEquals("24 ساعة", info.workTime.getText().toString());
        assertEquals("الخرطوم", info.city.getText().toString());
        assertEquals("الخرطوم", info.state.getText().toString());
        assertEquals("الباطنية", info.special.getText().toString());
        // texts walks the list views in order and keeps only visible, non-empty texts, so the
        // order of the specialities and comments is checked too.
        assertEquals(Arrays.asList("الباطنية", "النساء والتوليد", "الجراحة العامة"), Screens.texts(info.specials));
        assertEquals(Arrays.asList("خدمة ممتازة", "الانتظار طويل في الطوارئ"), Screens.texts(info.comments));
    }

    @Test
    public void rate() throws Exception {
        InfoActivity info = info(BrowseTest.OMD);
        info.rate.performClick();
        // Clicking rate opens a plain Dialog, which getLatestDialog returns because it was the
        // last shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(1);
        ((EditText) dialog.findViewById(R.id.comment)).setText("الخدمة بطيئة");
        // OK with no card is stopped locally with a toast, before any request is made.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("الرجاء إدخال رقم البطاقة", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.card)).setText("999");
        dialog.findViewById(R.id.ok).performClick();
        // An unknown card gets past the local checks and is refused by the API, which surfaces as
        // CARD_MSG.
        assertNotNull(sweetSays(CARD_MSG));
        ((EditText) dialog.findViewById(R.id.card)).setText("100200300");
        dialog.findViewById(R.id.ok).performClick();
        // An accepted card closes the dialog once the call returns, and the success toast follows.
        Screens.waitFor(() -> !dialog.isShowing(), 15000);
        assertEquals("تمت العملية بنجاح", ShadowToast.getTextOfLatestToast());
        assertEquals("https", ApiServer.scheme("provider/rate"));
        JSONObject provider = new JSONObject(api("provider?id=2"));
        // provider?id=2 is OMD in the stub. Its comment list holds only the new comment.
        assertEquals(2, provider.getInt("rating"));
        assertEquals("[\"الخدمة بطيئة\"]", provider.getString("comments"));
    }

    @Test
    public void complain() throws Exception {
        InfoActivity info = info(BrowseTest.KRT);
        info.complain.performClick();
        AddComplainActivity add = Screens.next(info);
        // The complaint screen opens with the provider's name already in complaintText.
        assertEquals(BrowseTest.KRT, add.complaintText.getText().toString());
        add.phone.setText("0912000111");
        add.card.setText("100200300");
        add.complain.setText("تأخير في الاستقبال");
        add.complete.performClick();
        SweetAlertDialog done = Screens.waitFor(() -> Screens.sweetAlert(0), 15000);
        assertEquals("تمت العملية بنجاح", done.getTitleText());
        // Confirming the success alert must finish the complaint screen.
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(add.isFinishing());
        assertEquals("https", ApiServer.scheme("complaint"));
        JSONArray complaints = new JSONArray(api("complaint/list?card_no=100200300"));
        // The stub's list for this card may hold other complaints, so the newest one, at the end,
        // is the one just filed.
        JSONObject kept = complaints.getJSONObject(complaints.length() - 1);
        assertEquals("تأخير في الاستقبال", kept.getString("body"));
        // The provider id comes back as the string "1", which is KRT's id in the stub.
        assertEquals("1", kept.getString("provider"));
    }

    @Test
    public void complainChecksPhoneThenCardThenTextThenTheApi() throws Exception {
        InfoActivity info = info(BrowseTest.KRT);
        info.complain.performClick();
        AddComplainActivity add = Screens.next(info);
        // Each tap with one more field filled moves on to the next check: phone, then card, then
        // text. sweetAlert(0) reads the newest alert.
        add.complete.performClick();
        assertEquals("الرجاء إدخال رقم هاتف صحيح", Screens.sweetAlert(0).getContentText());
        add.phone.setText("0912000111");
        add.complete.performClick();
        assertEquals("الرجاء إدخال رقم البطاقة", Screens.sweetAlert(0).getContentText());
        add.card.setText("999");
        add.complete.performClick();
        assertEquals("الرجاء إدخال الشكوى", Screens.sweetAlert(0).getContentText());
        add.complain.setText("تأخير");
        add.complete.performClick();
        // 999 is non-empty, so it passes the local card check, and only the API refuses it.
        assertNotNull(sweetSays(CARD_MSG));
        assertFalse(add.isFinishing());
    }

    @Test
    public void map() throws Exception {
        InfoActivity info = info(BrowseTest.KRT);
        // Picasso's logging lets the test find the requested map URL in ShadowLog.
        Picasso.with(info).setLoggingEnabled(true);
        info.imageMap.performClick();
        MapActivity map = Screens.next(info);
        assertEquals(BrowseTest.KRT, map.getTitle().toString());
        ImageView image = (ImageView) map.findViewById(R.id.imageMap);
        // Polls until Picasso has set a drawable on the map image.
        assertNotNull(Screens.waitFor(image::getDrawable, 15000));
        // The static-map request must carry zoom 15, size 720x1280 and a marker at KRT's
        // coordinates. %7C is the URL-encoded pipe before them.
        assertTrue(ShadowLog.getLogsForTag("Picasso").stream().anyMatch(log -> log.msg.contains(
                "staticmap?zoom=15&size=720x1280") && log.msg.contains("%7C15.5951,32.5299&")));
    }
}
