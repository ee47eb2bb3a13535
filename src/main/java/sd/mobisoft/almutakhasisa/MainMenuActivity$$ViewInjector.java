/*
 * Binds the main menu's views to MainMenuActivity's fields for ButterKnife. inject looks up each
 * view by resource id in the source and casts it to the field's type, and reset sets the same
 * eleven fields back to null. inject must run after the layout holding these ids exists, which
 * MainMenuActivity ensures by calling ButterKnife.inject right after setContentView.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.andexert.library.RippleView;

public class MainMenuActivity$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent, and the quoted text names the field in that
   * failure. Ten views are cast to RippleView and one to LinearLayout, so each cast must match the
   * view class used in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final MainMenuActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.about, "field 'about'");
    target.about = (RippleView) view;
    view = finder.findRequiredView(source, R.id.rate, "field 'rate'");
    target.rate = (RippleView) view;
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = (RippleView) view;
    view = finder.findRequiredView(source, R.id.services, "field 'services'");
    target.services = (RippleView) view;
    view = finder.findRequiredView(source, R.id.perfect, "field 'perfect'");
    target.perfect = (RippleView) view;
    view = finder.findRequiredView(source, R.id.complains, "field 'complains'");
    target.complains = (RippleView) view;
    view = finder.findRequiredView(source, R.id.notifications, "field 'notifications'");
    target.notifications = (RippleView) view;
    view = finder.findRequiredView(source, R.id.aboutCompany, "field 'aboutCompany'");
    target.aboutCompany = (RippleView) view;
    view = finder.findRequiredView(source, R.id.suggestion, "field 'suggestion'");
    target.suggestion = (RippleView) view;
    view = finder.findRequiredView(source, R.id.consult, "field 'consult'");
    target.consult = (RippleView) view;
    view = finder.findRequiredView(source, R.id.mobisoft, "field 'mobisoft'");
    target.mobisoft = (LinearLayout) view;
  }

  public static void reset(MainMenuActivity target) {
    target.about = null;
    target.rate = null;
    target.search = null;
    target.services = null;
    target.perfect = null;
    target.complains = null;
    target.notifications = null;
    target.aboutCompany = null;
    target.suggestion = null;
    target.consult = null;
    target.mobisoft = null;
  }
}
