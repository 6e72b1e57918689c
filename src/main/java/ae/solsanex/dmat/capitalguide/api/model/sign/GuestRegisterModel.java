package ae.solsanex.dmat.capitalguide.api.model.sign;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;

/**
 * Reply to a guest login: the guest's user id and the token of the session.
 */
public class GuestRegisterModel extends BaseResponse
{
    private long id;

    private String token;

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
