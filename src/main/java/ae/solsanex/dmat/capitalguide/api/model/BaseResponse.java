package ae.solsanex.dmat.capitalguide.api.model;

import ae.solsanex.dmat.capitalguide.api.APIConstants;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of the server replies: a status ("success" or "errors"), the error codes, and the
 * date the reply was made (taken from the HTTP "Date" header by the sync use cases).
 */
public class BaseResponse
{
    @SerializedName("status")
    private String status;

    @SerializedName("errors")
    private ErrorObject errors;

    private String date;

    public boolean isSuccess() {
        return APIConstants.SUCCESS_STATUS.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public ErrorObject getErrors() {
        return errors;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
