/*
 * Picks a grid column count from orientation and screen size: landscape gives 3 on large or xlarge
 * screens and 2 otherwise, and portrait gives 2 or 1.
 */
package com.teldario.myapps.utils;

import android.content.Context;

public class ListUtils {
    public static int calcNumberOfColumns(Context context) {
        boolean isLand = !ActivityUtils.isPortrait(context);
        boolean isLargeOrMore = ActivityUtils.isLarge(context) || ActivityUtils.isXLarge(context);
        return isLand ? (isLargeOrMore ? 3 : 2) : (isLargeOrMore ? 2 : 1);
    }
}
