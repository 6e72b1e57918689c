package ae.solsanex.dmat.capitalguide.api.model.venues;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Venue sync payload: deletes, updates and timestamp, plus the ids of the venues the user no
 * longer has access to.
 */
public class VenueSyncResponse extends BaseResponseSync<VenueSyncObject>
{
    @SerializedName("lost_access")
    private List<Long> lostAccessIdList;

    public List<Long> getLostAccessIdList() {
        return lostAccessIdList;
    }
}
