/*
 * Callback run with the app entry of a clicked list item.
 */
package com.teldario.myapps.model;

import android.support.annotation.NonNull;

public interface ItemOnClickAction {
    void onItemClick(@NonNull AppEntry item);
}
