package ae.solsanex.dmat.capitalguide.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to an invite approval: a status ("success" when approved) and, on failure, the list of
 * error codes.
 */
public class InviteResponseModel
{
    @SerializedName("status")
    private String status;

    @SerializedName("errors")
    private List<String> errors;

    public String getStatus() {
        return status;
    }

    public List<String> getErrors() {
        return errors;
    }
}
