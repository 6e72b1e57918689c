package com.norlavik.surface;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.norlavik.library.model.TileKey;

/**
 * Tile bitmaps by key, limited to an eighth of the heap in bytes.
 */
public class TileBitmapCache extends LruCache<TileKey, Bitmap> {

    public TileBitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(TileKey key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
