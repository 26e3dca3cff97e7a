package com.talrivo.photocollage.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap that holds at most maxSize entries and drops the eldest one beyond that. With
 * accessOrder true, a get or a re-put makes an entry the newest, so the least recently used one
 * goes first.
 */
public class LRU<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    /**
     * maxSize is both the initial capacity and the most entries kept.
     */
    public LRU(int maxSize, float loadFactor, boolean accessOrder) {
        super(maxSize, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
