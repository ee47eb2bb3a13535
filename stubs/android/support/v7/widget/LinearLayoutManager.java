// Stand-in for the Android support library's LinearLayoutManager: the vertical list the RecyclerView stand-in always is.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
