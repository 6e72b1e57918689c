/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * The engine's on-disk building data cache.
 */
public class CacheManager {

    private final String path;

    public CacheManager(String path) {
        this.path = path;
    }
}
