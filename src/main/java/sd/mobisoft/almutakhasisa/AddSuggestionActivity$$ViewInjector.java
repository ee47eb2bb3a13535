/*
 * Finds four required views by id through the given finder and casts them into the loading, phone,
 * complain and complete fields of an AddSuggestionActivity; inject must run once the layout is
 * set.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class AddSuggestionActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final AddSuggestionActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = (SmoothProgressBar) view;
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = (MaterialEditText) view;
    view = finder.findRequiredView(source, R.id.complain, "field 'complain'");
    target.complain = (EditText) view;
    view = finder.findRequiredView(source, R.id.complete, "field 'complete'");
    target.complete = (LinearLayout) view;
  }

  /**
   * Clears just the four fields that inject set, so the activity stops holding those views.
   */
  public static void reset(AddSuggestionActivity target) {
    target.loading = null;
    target.phone = null;
    target.complain = null;
    target.complete = null;
  }
}
