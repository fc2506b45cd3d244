package com.teldario.myapps.glide;

import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public class MyBitmapDecoder implements ResourceDecoder <Bitmap, Bitmap>{

    public static final String NO_TRANSFORM_ID = "";

    /**
     * The bitmap is wrapped as-is, with no copy or scaling; width and height only feed getSize.
     */
    public Resource<Bitmap> decode(final Bitmap source, final int width, final int height) throws IOException {
        return new Resource<Bitmap>() {
            public Bitmap get() {
                return source;
            }

            public int getSize() {
                // The larger of the requested dimensions is reported as the size.
                return Math.max(width, height);
            }

            public void recycle() {
                Log.w("TOMAS"," Recycle Bitmap ");
                Bitmap bitmap = get();
                // Guards against null and already-recycled bitmaps, so a second recycle call does
                // nothing.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        };
    }

    public String getId() {
        return NO_TRANSFORM_ID;
    }
}
