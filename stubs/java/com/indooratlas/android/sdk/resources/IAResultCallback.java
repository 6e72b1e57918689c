/*
 * Stand-in for the IndoorAtlas SDK resources (com.indooratlas.android.sdk.resources, not served by
 * any registry). Floor plans are not downloaded: only those registered with
 * IAResourceManager.registerFloorPlan can be fetched.
 * IAResultCallback: receives the outcome of an IATask.
 */
package com.indooratlas.android.sdk.resources;

public interface IAResultCallback<R> {
    void onResult(IAResult<R> result);
}
