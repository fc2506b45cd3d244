/*
 * Plugs models into Glide. Each request gets a fetcher whose loadData asks the model for its icon
 * using the stored context, and whose getId returns the model's id for Glide to key the request
 * by. Width and height are ignored, and cleanup and cancel do nothing.
 */
package com.teldario.myapps.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Gives Glide the model's own icon; the model's id keys the request.
 */
public class MyUrlLoader implements ModelLoader<MyDataModel, Bitmap> {

    private final Context mContext;

    public MyUrlLoader(Context context) {
        mContext = context;
    }

    @Override
    public DataFetcher<Bitmap> getResourceFetcher(final MyDataModel model, int width, int height) {
        return new DataFetcher<Bitmap>() {
            @Override
            public Bitmap loadData(Priority priority) {
                return model.loadIcon(mContext);
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                return model.getId();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
