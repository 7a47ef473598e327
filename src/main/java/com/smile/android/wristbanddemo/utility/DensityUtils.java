/*
 * Converts dp to whole pixels and rounds to the nearest: 3 dp at density 1.5 gives 5 px.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;

/**
 * Converts dp to pixels.
 */
public class DensityUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
