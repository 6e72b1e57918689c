package ae.solsanex.dmat.capitalguide.api.model.sign;

import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;

/**
 * Reply to a login, sign-up or recovery: the session token and the user's profile, in the fields
 * of a user's profile. The flags are 1 when on.
 */
public class SignResponse extends UserResponse
{
}
