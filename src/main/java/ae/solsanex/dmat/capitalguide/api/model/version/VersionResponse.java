package ae.solsanex.dmat.capitalguide.api.model.version;

import ae.solsanex.dmat.capitalguide.websockets.response.BaseResponse;

/**
 * POJO representing a version value.<br>
 * Version info can be retrieved using {@link #getVersion()}.
 */
public class VersionResponse extends BaseResponse
{

    /**
     * Parent is the websockets BaseResponse, not the api model one.
     */
    private String version;
    private String platform;

    public String getVersion() {
        return version;
    }
}
