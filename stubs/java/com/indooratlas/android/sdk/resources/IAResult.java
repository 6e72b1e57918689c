/*
 * Stand-in for the IndoorAtlas SDK resources (com.indooratlas.android.sdk.resources, not served by
 * any registry). Floor plans are not downloaded: only those registered with
 * IAResourceManager.registerFloorPlan can be fetched.
 * IAResult: the outcome of an IATask, a result or an error.
 */
package com.indooratlas.android.sdk.resources;

public final class IAResult<R> {

    private final R result;
    private final Exception error;

    private IAResult(R result, Exception error) {
        this.result = result;
        this.error = error;
    }

    static <R> IAResult<R> success(R result) {
        return new IAResult<>(result, null);
    }

    static <R> IAResult<R> failure(Exception error) {
        return new IAResult<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * The result, or null when the task failed.
     */
    public R getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }

    @Override
    public String toString() {
        return isSuccess() ? "IAResult{success, " + result + "}" : "IAResult{failed, " + error + "}";
    }
}
