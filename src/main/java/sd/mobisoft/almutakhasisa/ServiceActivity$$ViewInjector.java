/*
 * Wires ServiceActivity's four view fields to views in its layout and clears them again. inject
 * looks up each required id through the Finder and casts the view to the field's type, and reset
 * sets every field back to null.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ServiceActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sd.mobisoft.almutakhasisa.ServiceActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.info, "field 'info'");
    target.info = (TextView) view;
    view = finder.findRequiredView(source, R.id.forms, "field 'forms'");
    target.forms = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.subscrice, "field 'subscrice'");
    target.subscrice = (TextView) view;
  }

  /**
   * Nulls the same four fields that inject assigned, which drops the activity's references to
   * those views.
   */
  public static void reset(sd.mobisoft.almutakhasisa.ServiceActivity target) {
    target.name = null;
    target.info = null;
    target.forms = null;
    target.subscrice = null;
  }
}
