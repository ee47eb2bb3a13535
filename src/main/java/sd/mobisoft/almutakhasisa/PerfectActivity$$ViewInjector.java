/*
 * Binds the five views that PerfectActivity needs to its fields by layout id, and clears them
 * again. inject looks each view up through the given finder and casts it to the field's type;
 * reset sets all five fields back to null.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;

import butterknife.ButterKnife;

public class PerfectActivity$$ViewInjector
{
    /**
     * Each cast must match the field type declared in PerfectActivity, or the assignment throws
     * ClassCastException at run time. The quoted text names the field being filled.
     */
    public static void inject(ButterKnife.Finder finder, final sd.mobisoft.almutakhasisa.PerfectActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.loading, "field \'loading\'");
        target.loading = (fr.castorflex.android.smoothprogressbar.SmoothProgressBar) view;
        view = finder.findRequiredView(source, R.id.phone, "field \'phone\'");
        target.phone = (com.rengwuxian.materialedittext.MaterialEditText) view;
        view = finder.findRequiredView(source, R.id.card, "field \'card\'");
        target.card = (com.rengwuxian.materialedittext.MaterialEditText) view;
        view = finder.findRequiredView(source, R.id.complain, "field \'complain\'");
        target.complain = (android.widget.EditText) view;
        view = finder.findRequiredView(source, R.id.complete, "field \'complete\'");
        target.complete = (android.widget.LinearLayout) view;
    }

    /**
     * After this the view fields are null, so inject must run again before the activity touches
     * them.
     */
    public static void reset(sd.mobisoft.almutakhasisa.PerfectActivity target)
    {
        target.loading = null;
        target.phone = null;
        target.card = null;
        target.complain = null;
        target.complete = null;
    }
}
