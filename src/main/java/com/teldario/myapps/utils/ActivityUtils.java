/*
 * Static checks on the current resource Configuration: each size check masks screenLayout with
 * SCREENLAYOUT_SIZE_MASK and compares the result to one size bucket, while isPortrait compares the
 * orientation field directly.
 */
package com.teldario.myapps.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ActivityUtils {
    public static boolean isNormal(Context context) {
        // The mask is needed because screenLayout packs other layout bits next to the size;
        // comparing the raw field would fail whenever those bits are set.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isLarge(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isXLarge(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Small and normal screens both return true; large, xlarge and undefined sizes return false.
     */
    public static boolean isNormalOrSmallSize(Context context) {
        int size = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
