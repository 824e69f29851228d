/*
 * Keeps bitmaps in a static map keyed by string, reached through one shared instance.
 */
package com.velleno.rasa.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class FamilyImageManager {
    private static FamilyImageManager manager = new FamilyImageManager();
    public static FamilyImageManager getInstance(){
        return manager;
    }
    private static Map<String, Bitmap> m_cache = new HashMap<String, Bitmap>();
    public static final String DEFAULT_KEY = "DEFAULT_KEY";

    public void initCache(String key, Bitmap bitmap){
        // initCache and addToCache both put into the map, so reusing a key replaces the earlier
        // bitmap.
        m_cache.put(key, bitmap);
    }

    public void deinitCache(){
        m_cache.clear();
    }

    public void addToCache(String key, Bitmap bitmap){
        m_cache.put(key, bitmap);
    }

    public Bitmap getFromCache(String key){
        // Returns null for a key never added, or for any key after deinitCache.
        return m_cache.get(key);
    }
}
