/*
 * Looks up each of ten required views by id in a source object through the given finder, and casts
 * each one into the matching field of an AddNewComplainActivity; reset later clears those same
 * fields. Each lookup is passed a short description of its field. The casts assume the layout
 * holds views of the listed types, and a view of another type fails with a ClassCastException
 * right at the cast. inject must run after the layout is set, so that the ids can be found in it.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class AddNewComplainActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final AddNewComplainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = (SmoothProgressBar) view;
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = (MaterialEditText) view;
    view = finder.findRequiredView(source, R.id.card, "field 'card'");
    target.card = (MaterialEditText) view;
    view = finder.findRequiredView(source, R.id.complain, "field 'complain'");
    target.complain = (EditText) view;
    view = finder.findRequiredView(source, R.id.complete, "field 'complete'");
    target.complete = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.setType, "field 'setType'");
    target.setType = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.typeText, "field 'typeText'");
    target.typeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.prov, "field 'prov'");
    target.prov = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.setProvider, "field 'setProvider'");
    target.setProvider = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.providerText, "field 'providerText'");
    target.providerText = (TextView) view;
  }

  /**
   * Sets all ten fields that inject filled back to null, so the target stops holding those views;
   * no other state is touched.
   */
  public static void reset(AddNewComplainActivity target) {
    target.loading = null;
    target.phone = null;
    target.card = null;
    target.complain = null;
    target.complete = null;
    target.setType = null;
    target.typeText = null;
    target.prov = null;
    target.setProvider = null;
    target.providerText = null;
  }
}
