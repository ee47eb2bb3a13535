/*
 * Binds ProvidersNewActivity's progress bar, empty-state text, map button, list and floating
 * button to its fields by layout id; reset clears all five. The R.id.loading view goes into the
 * field appsLoading, because the activity's field named loading is a boolean.
 */
package sd.mobisoft.almutakhasisa;

import android.view.View;

import butterknife.ButterKnife;

public class ProvidersNewActivity$$ViewInjector
{
    /**
     * Each cast must match the field type declared in the activity, or inject throws
     * ClassCastException at run time.
     */
    public static void inject(ButterKnife.Finder finder, final sd.mobisoft.almutakhasisa.ProvidersNewActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.loading, "field \'appsLoading\'");
        target.appsLoading = (fr.castorflex.android.smoothprogressbar.SmoothProgressBar) view;
        view = finder.findRequiredView(source, R.id.nothing, "field \'nothing\'");
        target.nothing = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.showInMap, "field \'showInMap\'");
        target.showInMap = (com.andexert.library.RippleView) view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field \'mRecyclerView\'");
        target.mRecyclerView = (android.support.v7.widget.RecyclerView) view;
        view = finder.findRequiredView(source, R.id.fab, "field \'fab\'");
        target.fab = (android.support.design.widget.FloatingActionButton) view;
    }

    /**
     * The fields stay null until inject runs again.
     */
    public static void reset(sd.mobisoft.almutakhasisa.ProvidersNewActivity target)
    {
        target.appsLoading = null;
        target.nothing = null;
        target.showInMap = null;
        target.mRecyclerView = null;
        target.fab = null;
    }
}
