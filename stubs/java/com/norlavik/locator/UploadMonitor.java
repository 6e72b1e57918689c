/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

import java.io.File;

/**
 * Watches the recordings waiting in the upload directory. This stand-in has no upload
 * transport, so triggering an upload only reports how many recordings wait.
 */
public class UploadMonitor {

    private final UploadContext uploadContext;
    private IUploadMonitorListener listener;

    public UploadMonitor(UploadContext uploadContext) {
        this.uploadContext = uploadContext;
    }

    public void setListener(IUploadMonitorListener listener) {
        this.listener = listener;
    }

    /**
     * @return the number of recordings the upload covers
     */
    public long triggerUpload() {
        return getPendingUploads();
    }

    public long getPendingUploads() {
        File[] files = new File(uploadContext.directory).listFiles();
        return files == null ? 0 : files.length;
    }
}
