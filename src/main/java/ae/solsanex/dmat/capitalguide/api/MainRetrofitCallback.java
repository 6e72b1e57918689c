/*
 * Retrofit Callback holding a canceled flag that cancel() sets; success and failure check it first
 * and otherwise do nothing further.
 */
package ae.solsanex.dmat.capitalguide.api;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainRetrofitCallback<T> implements Callback<T> {
    private boolean canceled = false;

    @Override
    public void success(T resultObject, Response response) {
        if (canceled) {
            return;
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (canceled) {
            return;
        }
    }

    public void cancel() {
        canceled = true;
    }
}
