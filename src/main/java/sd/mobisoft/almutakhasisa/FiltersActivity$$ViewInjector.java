/*
 * Binds the views of a FiltersActivity layout to that activity's fields, in the style of
 * ButterKnife's generated binders. inject looks up each id in the source and casts it into the
 * matching target field; reset sets the same eight fields back to null. inject must run after the
 * layout is set, since every lookup is required.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.rengwuxian.materialedittext.MaterialEditText;

public class FiltersActivity$$ViewInjector {
  /**
   * Each findRequiredView call gets a description naming the field, which ButterKnife puts in its
   * error when the id is missing from the source. The cast after it must match the field's
   * declared type.
   */
  public static void inject(ButterKnife.Finder finder, final sd.mobisoft.almutakhasisa.FiltersActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (MaterialEditText) view;
    view = finder.findRequiredView(source, R.id.setState, "field 'setState'");
    target.setState = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.stateText, "field 'stateText'");
    target.stateText = (TextView) view;
    view = finder.findRequiredView(source, R.id.setCity, "field 'setCity'");
    target.setCity = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.cityText, "field 'cityText'");
    target.cityText = (TextView) view;
    view = finder.findRequiredView(source, R.id.setSpecial, "field 'setSpecial'");
    target.setSpecial = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.specialText, "field 'specialText'");
    target.specialText = (TextView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = (RippleView) view;
  }

  /**
   * Nulls every field that inject assigns, so the activity holds no view references afterwards.
   */
  public static void reset(sd.mobisoft.almutakhasisa.FiltersActivity target) {
    target.name = null;
    target.setState = null;
    target.stateText = null;
    target.setCity = null;
    target.cityText = null;
    target.setSpecial = null;
    target.specialText = null;
    target.search = null;
  }
}
