/*
 * Binds ServicesActivity's loading bar, empty-state text, forms header and two row containers from
 * its layout, and reset nulls the same five fields. Each lookup goes through the Finder's
 * findRequiredView, and the quoted field description is what it reports when an id is not found.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

// Generated code from Butter Knife. Do not modify!
public class ServicesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sd.mobisoft.almutakhasisa.ServicesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'appsLoading'");
    target.appsLoading = (SmoothProgressBar) view;
    view = finder.findRequiredView(source, R.id.nothing, "field 'nothing'");
    target.nothing = (TextView) view;
    view = finder.findRequiredView(source, R.id.formsText, "field 'formsText'");
    target.formsText = (TextView) view;
    // The recycler_view id is bound to a LinearLayout field named servicesView, so the cast
    // succeeds only if that layout element is a LinearLayout.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'servicesView'");
    target.servicesView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.forms_view, "field 'forms_view'");
    target.forms_view = (LinearLayout) view;
  }

  public static void reset(sd.mobisoft.almutakhasisa.ServicesActivity target) {
    target.appsLoading = null;
    target.nothing = null;
    target.formsText = null;
    target.servicesView = null;
    target.forms_view = null;
  }
}
