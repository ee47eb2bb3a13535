/*
 * Binds InfoActivity's view fields to views looked up by resource id in a source, and clears them
 * again. inject asks the ButterKnife finder for each of eighteen ids; the finder throws with the
 * quoted field description when a view is absent. inject then casts the view to the field's
 * declared type and stores it on the target. reset nulls the same eighteen fields, so the target
 * stops holding those views. Each id and cast must stay paired with the matching @InjectView field
 * on InfoActivity, because fields are assigned directly by name.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;

import butterknife.ButterKnife;

public  class InfoActivity$$ViewInjector {
  /**
   * Lookups and casts run in order. A view of the wrong type at any id throws ClassCastException
   * at that cast, and every field after it stays unset.
   */
  public static void inject(ButterKnife.Finder finder, final sd.mobisoft.almutakhasisa.InfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'appsLoading'");
    target.appsLoading = (fr.castorflex.android.smoothprogressbar.SmoothProgressBar) view;
    view = finder.findRequiredView(source, R.id.complain, "field 'complain'");
    target.complain = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.workLayout, "field 'workLayout'");
    target.workLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.rate, "field 'rate'");
    target.rate = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.workTime, "field 'workTime'");
    target.workTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.city, "field 'city'");
    target.city = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.state, "field 'state'");
    target.state = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.contact, "field 'contact'");
    target.contact = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.commentsCard, "field 'commentsCard'");
    target.commentsCard = (android.support.v7.widget.CardView) view;
    view = finder.findRequiredView(source, R.id.specialsCard, "field 'specialsCard'");
    target.specialsCard = (android.support.v7.widget.CardView) view;
    view = finder.findRequiredView(source, R.id.special, "field 'special'");
    target.special = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.rateValue, "field 'rateValue'");
    target.rateValue = (me.zhanghai.android.materialratingbar.MaterialRatingBar) view;
    // The field named address is bound to the expand_text_view id, not to an id called address.
    // The description string names the field so that a failed lookup points to it.
    view = finder.findRequiredView(source, R.id.expand_text_view, "field 'address'");
    target.address = (com.ms.square.android.expandabletextview.ExpandableTextView) view;
    view = finder.findRequiredView(source, R.id.imageMap, "field 'imageMap'");
    target.imageMap = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.prov_image, "field 'provImage'");
    target.provImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.comments, "field 'comments'");
    target.comments = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.specials, "field 'specials'");
    target.specials = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls every field that inject sets, in the same order. The views and their listeners are left
   * untouched.
   */
  public static void reset(InfoActivity target) {
    target.appsLoading = null;
    target.complain = null;
    target.workLayout = null;
    target.rate = null;
    target.name = null;
    target.workTime = null;
    target.city = null;
    target.state = null;
    target.contact = null;
    target.commentsCard = null;
    target.specialsCard = null;
    target.special = null;
    target.rateValue = null;
    target.address = null;
    target.imageMap = null;
    target.provImage = null;
    target.comments = null;
    target.specials = null;
  }
}
