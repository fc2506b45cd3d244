package com.teldario.myapps.glide;

import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

import java.io.IOException;

public class MyBitmapDecoder implements ResourceDecoder <Bitmap, Bitmap>{

    public static final String NO_TRANSFORM_ID = "";

    /**
     * The bitmap is wrapped as-is, with no copy or scaling; width and height are not used.
     */
    public Resource<Bitmap> decode(final Bitmap source, final int width, final int height) throws IOException {
        return new Resource<Bitmap>() {
            public Bitmap get() {
                return source;
            }

            public int getSize() {
                // The memory cache counts bytes, so the bitmap's byte size is reported. An icon
                // that gave no bitmap counts as 0.
                return (source != null) ? Util.getBitmapByteSize(source) : 0;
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
