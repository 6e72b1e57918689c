package ae.solsanex.dmat.capitalguide.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "errors" object of a server reply: one error code, and the codes of the reasons a route
 * could not be built.
 */
public class ErrorObject
{
    @SerializedName("error")
    private String error;

    @SerializedName("route")
    private List<String> route;

    public String getError() {
        return error;
    }

    public List<String> getRoute() {
        return route;
    }
}
