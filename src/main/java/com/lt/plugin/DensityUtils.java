package com.lt.plugin;

import android.content.Context;

public class DensityUtils {
    /**
     * Converts dp to whole pixels at the display density, e.g. 44dp gives 132 px at 3x.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
