/*
 * Maps font names to typefaces in an LruCache that drops the least recently used font.
 */
package com.solrafen.norranex.application;

import android.graphics.Typeface;
import android.util.LruCache;

/**
 * Keeps the most recently used typefaces in memory.
 */
public class LruFontMemCache {

    /**
     * The cache counts entries, so a 17th font evicts one.
     */
    private static final int MAX_FONTS = 16;

    private final LruCache<String, Typeface> cache = new LruCache<>(MAX_FONTS);

    public Typeface get(String fontName) {
        return cache.get(fontName);
    }

    public void put(String fontName, Typeface typeface) {
        cache.put(fontName, typeface);
    }
}
