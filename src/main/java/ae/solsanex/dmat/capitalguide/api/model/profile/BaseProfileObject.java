/*
 * Maps the "update" and "delete" keys to a typed item list and a list of deleted ids, with no sync
 * timestamp.
 */
package ae.solsanex.dmat.capitalguide.api.model.profile;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseProfileObject<T>
{
    @SerializedName("delete")
    private List<Long> deletedIdList;

    @SerializedName("update")
    private List<T> updatedList;

    public List<Long> getDeletedIdList() {
        return deletedIdList;
    }

    public List<T> getUpdatedList() {
        return updatedList;
    }
}
