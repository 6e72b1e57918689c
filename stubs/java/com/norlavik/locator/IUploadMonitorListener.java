/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

/**
 * Director class: Java subclasses hear about uploads of recordings.
 */
public abstract class IUploadMonitorListener {

    public abstract void startedUpload(long requestId);

    public abstract void finishedUpload(long requestId, boolean ok);
}
