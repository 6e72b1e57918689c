package ae.solsanex.dmat.capitalguide.websockets.response;

import ae.solsanex.dmat.capitalguide.api.APIConstants;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the location socket (and of the version request): a status ("success" when the
 * request was accepted) and, otherwise, an error code.
 */
public class BaseResponse {

    /**
     * Error code sent when the socket's token was not accepted or has expired.
     */
    public static final String ERROR_AUTH_ERROR = "AUTH_ERROR";

    @SerializedName("status")
    private String status;

    @SerializedName("error")
    private String error;

    public boolean isSuccess() {
        return APIConstants.SUCCESS_STATUS.equals(status);
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "status='" + status + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}
