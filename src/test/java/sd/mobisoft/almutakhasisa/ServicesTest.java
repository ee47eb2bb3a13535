/*
 * Robolectric tests that walk the services screens from the main menu against the ApiServer. Each
 * waits for the lists to fill, checks the Arabic texts shown, and taps rows to open a service or
 * queue a form download. The second test also pushes a subscription form through its checks in
 * order: missing name, bad phone, server down, then success. assertDownload is the shared check
 * for a tapped form: it expects exactly one queued DownloadManager request, plays its completion
 * through shadows and a broadcast, and expects the completion toast.
 */
package sd.mobisoft.almutakhasisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void sdCard() {
        // Runs before each test, so every form download below happens with external storage
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void servicesListsServicesAndFormsAndDownloadsForms() throws Exception {
        MainMenuActivity main = Screens.startApp();
        Screens.tap(main.services);
        ServicesActivity services = Screens.next(main);
        // Polls for up to 15000 ms until both lists are filled from the API: two service rows and
        // three form rows.
        Screens.waitFor(() -> services.servicesView.getChildCount() == 2 && services.forms_view.getChildCount() == 3, 15000);
        assertEquals(View.VISIBLE, services.formsText.getVisibility());
        // Two rows but three expected strings, so at least one row shows more than one of these
        // texts.
        assertTrue(Screens.texts(services.servicesView).containsAll(Arrays.asList(
                "التأمين الصحي للأسر", "تغطية علاجية لأفراد الأسرة", "التأمين الصحي للشركات")));
        // Index 2 is the third form; the first text in its row is its title, and that row's
        // download is the one checked next.
        assertEquals("كشف الموظفين", Screens.texts(services.forms_view.getChildAt(2)).get(0));

        Screens.tap(row(services.forms_view, 2));
        assertDownload("https://backend.example/portal/assets/uploads/pdf/employees_list.pdf");

        // Index 1 in servicesView is the company service, so the ServiceActivity opened must carry
        // that name.
        Screens.tap(row(services.servicesView, 1));
        ServiceActivity service = Screens.next(services);
        assertEquals("التأمين الصحي للشركات", service.name.getText().toString());
    }

    @Test
    public void serviceShowsItsFormsAndTakesSubscriptions() throws Exception {
        MainMenuActivity main = Screens.startApp();
        Screens.tap(main.services);
        ServicesActivity services = Screens.next(main);
        // Only the service rows are awaited, because this test does not use the forms list on this
        // screen.
        Screens.waitFor(() -> services.servicesView.getChildCount() == 2, 15000);
        Screens.tap(row(services.servicesView, 0));
        ServiceActivity service = Screens.next(services);
        // The detail screen uses the tapped service's name as its activity title; info is trimmed,
        // so surrounding whitespace is not compared.
        assertEquals("التأمين الصحي للأسر", service.getTitle().toString());
        assertEquals("يغطي العلاج والدواء لكل أفراد الأسرة في المستشفيات والصيدليات المتعاقدة.", service.info.getText().toString().trim());
        // This service lists exactly one form, and its row queues the family form download.
        assertEquals(1, service.forms.getChildCount());
        Screens.tap(row(service.forms, 0));
        assertDownload("https://backend.example/portal/assets/uploads/pdf/family_form.pdf");

        // Opens the subscription form, read back as the latest dialog shown. Each tapFor(ok) below
        // taps OK and gives back an alert whose text or type is checked.
        service.subscrice.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        View ok = form.findViewById(R.id.ok);
        // With both fields empty, the name is reported first.
        assertEquals("الرجاء إدخال الإسم", RequestsTest.tapFor(ok).getContentText());
        ((EditText) form.findViewById(R.id.name)).setText("سارة");
        ((EditText) form.findViewById(R.id.phone)).setText("0941234567");
        // A ten-digit number starting 09 is rejected with BAD_PHONE, while the +249 form set next
        // passes the phone check.
        assertEquals(RequestsTest.BAD_PHONE, RequestsTest.tapFor(ok).getContentText());
        ((EditText) form.findViewById(R.id.phone)).setText("+249 912 345 678");
        // With the API server stopped the request cannot go through: NOT_SENT is shown, and
        // service.dialog is no longer showing afterwards.
        ApiServer.stop();
        assertEquals(RequestsTest.NOT_SENT, RequestsTest.tapFor(ok).getContentText());
        assertFalse(service.dialog.isShowing());
        // Once the server runs again, the same filled form is sent. The alert is of success type,
        // the form closes, and the server has recorded the name under request and received
        // subscriber/request over https.
        ApiServer.start();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, RequestsTest.tapFor(ok).getAlerType());
        assertFalse(form.isShowing());
        assertEquals("سارة", ApiServer.last("request").getString("name"));
        assertEquals("https", ApiServer.scheme("subscriber/request"));
    }

    /**
     * Taps go to the RippleView with id row inside each list child, not to the child itself; the
     * cast throws if that view is of another type.
     */
    private static RippleView row(LinearLayout list, int i) {
        return (RippleView) list.getChildAt(i).findViewById(R.id.row);
    }

    /**
     * Only one download may be queued per test. The request count must be exactly 1, and the
     * completion broadcast names id 0, the first id Robolectric's DownloadManager hands out.
     */
    private static void assertDownload(String url) throws Exception {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The URL is also fetched with a plain OkHttp GET and must answer 200, so the link has to
        // be live, not just queued.
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().code());
        File form = new File(shadowOf(request).getDestination().getPath());
        assertEquals("Almutakhasisa", form.getParentFile().getName());
        // Robolectric's DownloadManager transfers nothing, so the file is written here with a PDF
        // header before the request is marked successful and the completion broadcast is sent.
        Files.write(form.toPath(), "%PDF-1.4".getBytes());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Lets the app's receiver handle the broadcast; it must show the Download Completed toast
        // and leave the file in place.
        Screens.settle(100);
        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
        assertTrue(form.exists());
    }
}
