/*
 * Stand-in for the IndoorAtlas SDK resources (com.indooratlas.android.sdk.resources, not served by
 * any registry). Floor plans are not downloaded: only those registered with
 * IAResourceManager.registerFloorPlan can be fetched.
 * IATask: a pending request whose outcome goes to the callback on the callback's looper, unless
 * the task is cancelled first.
 */
package com.indooratlas.android.sdk.resources;

import android.os.Handler;
import android.os.Looper;

public final class IATask<R> {

    private final IAResult<R> result;
    private volatile boolean cancelled;

    IATask(IAResult<R> result) {
        this.result = result;
    }

    public void setCallback(final IAResultCallback<R> callback, Looper looper) {
        new Handler(looper).post(() -> {
            if (!cancelled) {
                callback.onResult(result);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
