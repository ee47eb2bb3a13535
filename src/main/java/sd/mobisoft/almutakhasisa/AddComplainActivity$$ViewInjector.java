/*
 * Connects the complaint screen's six layout views to the matching fields of the activity, and
 * detaches them again. inject fetches each view by id through the ButterKnife finder and casts it
 * to the field's widget type, so the layout must be set before inject runs. reset sets the same
 * six fields back to null.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class AddComplainActivity$$ViewInjector {
    /**
     * source holds the views, which here is the activity itself passed by
     * ButterKnife.inject(this). Each label string names the field that the lookup fills.
     */
    public static void inject(ButterKnife.Finder finder, final AddComplainActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
        target.loading = (SmoothProgressBar) view;
        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phone = (MaterialEditText) view;
        view = finder.findRequiredView(source, R.id.card, "field 'card'");
        target.card = (MaterialEditText) view;
        view = finder.findRequiredView(source, R.id.complain, "field 'complain'");
        target.complain = (EditText) view;
        view = finder.findRequiredView(source, R.id.complaintText, "field 'complaintText'");
        target.complaintText = (TextView) view;
        view = finder.findRequiredView(source, R.id.complete, "field 'complete'");
        target.complete = (LinearLayout) view;
    }

    /**
     * Clears exactly the fields that inject assigned, so the activity no longer refers to the
     * views.
     */
    public static void reset(AddComplainActivity target) {
        target.loading = null;
        target.phone = null;
        target.card = null;
        target.complain = null;
        target.complaintText = null;
        target.complete = null;
    }
}
