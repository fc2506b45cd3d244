/*
 * Supplies an item's icon bitmap plus an identifying string for it.
 */
package com.teldario.myapps.glide;

import android.content.Context;
import android.graphics.Bitmap;

public interface MyDataModel {
    Bitmap loadIcon(Context context);
    String getId();
}
