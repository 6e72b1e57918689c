/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * Where recordings wait for upload.
 */
public class UploadContext {

    final String directory;

    public UploadContext(String directory) {
        this.directory = directory;
    }
}
