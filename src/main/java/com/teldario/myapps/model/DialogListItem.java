/*
 * Row for a choice dialog: an app entry with a title, an optional bitmap and an optional click
 * action, each set once in the constructor. The annotations allow only the bitmap and the action
 * to be null, so callers must check those before use.
 */
package com.teldario.myapps.model;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Choose List Item */
public class DialogListItem {
    private final AppEntry mItem;
    private final String mTitle;
    private final Bitmap mBitmap;
    private final ItemOnClickAction mAction;

    public DialogListItem(@NonNull AppEntry item,
                          @NonNull String title,
                          @Nullable  Bitmap bitmap,
                          @Nullable  ItemOnClickAction action) {
        this.mItem = item;
        mTitle = title;
        mBitmap = bitmap;
        mAction = action;
    }

    public @NonNull String getTitle() {
        return mTitle;
    }

    public @Nullable Bitmap getBitmap() {
        return mBitmap;
    }

    public @Nullable ItemOnClickAction getAction() {
        return mAction;
    }

    public @NonNull AppEntry getAppEntry(){
        return mItem;
    }
}
