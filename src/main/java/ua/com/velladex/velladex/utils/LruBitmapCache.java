package ua.com.velladex.velladex.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * In-memory image cache for Volley's ImageLoader. Entries are weighed by their bitmap's size in
 * bytes; the least recently used ones are dropped when the total exceeds the limit.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

    // An eighth of the memory the VM may use, in bytes.
    public LruBitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
