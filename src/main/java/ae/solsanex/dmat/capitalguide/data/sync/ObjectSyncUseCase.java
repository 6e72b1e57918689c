/*
 * Base for the incremental sync classes. Subclasses store their own last-sync timestamp, build an
 * Observable that fetches changes since then and applies them, and wrap it in start and stop.
 * checkIsNeedLoadData reports whether a full load is needed, which is true only when the stored
 * timestamp is 0.
 */
package ae.solsanex.dmat.capitalguide.data.sync;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.content.Context;

import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

import rx.Observable;

public abstract class ObjectSyncUseCase<T> {

    protected long UPDATE_TIME_LIMIT = 15768000365L; //half year

    Context context;

    public ObjectSyncUseCase(Context context) {
        this.context = context;
    }

    public abstract long getLastSyncTimeStamp();

    public boolean checkIsNeedLoadData() {
        return getLastSyncTimeStamp() == 0;
    }

    public abstract void saveLastSyncTimeStamp(long timestamp);

    public abstract Observable<T> getObserverSync(long currentTimestamp);

    public abstract void start();

    public abstract void stop();


    protected void parseHeaderDate(Response response, BaseResponse baseResponse) {
        if (baseResponse!=null) {
            List<Header> retrofitHeader = response.getHeaders();
            // Only the first header named exactly "Date" (case-sensitive) is used. With no such
            // header the response's date is left unchanged, and a null response skips the scan
            // entirely.
            for (Header header : retrofitHeader) {
                if (header.getName().equals("Date")) {
                    String stringDateFromServer = TimeUtil.getStringDateFromServer(header.getValue());
                    baseResponse.setDate(stringDateFromServer);
                    return;
                }
            }
        }
    }
}
