/*
 * Keeps bitmaps in one process-wide LRU cache keyed by string. Callers take the shared instance
 * from getInstance, then store with addBitmapToMemoryCache and read with getBitmapFromMemCache.
 */
package com.calbedor.dealers.entity;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 
 * @Description: 自定义的图片缓存类（单例模式） 
 * @ClassName: ImageCacheEntity 
 */

public class ImageCacheEntity extends LruCache<String, Bitmap> {

    private static ImageCacheEntity myImageCacheEntity;

    /**
     * Budget is a tenth of max heap in bytes; a 64 MB heap gives about 6.7 million bytes.
     */
    private static int mCacheSize =(int) Runtime.getRuntime().maxMemory() / 10;

    public static synchronized ImageCacheEntity getInstance() {

        if (myImageCacheEntity == null) {
            myImageCacheEntity = new ImageCacheEntity(mCacheSize);
        }

        return myImageCacheEntity;
    }

    private ImageCacheEntity(int maxSize) {
        super(maxSize);
    }
    
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Existing keys are never overwritten, and null bitmaps are skipped because LruCache
        // rejects null values.
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null)
                put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return get(key);
    }
    
    @Override
    protected int sizeOf(String key, Bitmap data) {
        // Counts bytes, not entries, so eviction tracks memory: a 100x100 ARGB_8888 bitmap costs
        // 400*100 = 40000.
        return data.getRowBytes() * data.getHeight();
    }
}
