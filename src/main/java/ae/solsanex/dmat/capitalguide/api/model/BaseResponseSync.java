/*
 * Gson-mapped base for incremental sync replies: a typed list of updated items, the ids of deleted
 * items and the server timestamp, each exposed only through getters, with no setters.
 */
package ae.solsanex.dmat.capitalguide.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class BaseResponseSync<T> extends BaseResponse
{

    @SerializedName("delete")
    private List<Long> deletedIdList;

    @SerializedName("update")
    private List<T> updatedList;

    @SerializedName("timestamp")
    private long syncTimeStamp;

    public List<Long> getDeletedIdList() {
        return deletedIdList;
    }

    public List<T> getUpdatedList() {
        return updatedList;
    }

    public long getSyncTimeStamp() {
        return syncTimeStamp;
    }
}
