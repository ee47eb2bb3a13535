// Stand-in for the Android support library's ViewCompat: the one call MaterialRatingBar makes.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        return View.resolveSizeAndState(size, measureSpec, childMeasuredState);
    }
}
