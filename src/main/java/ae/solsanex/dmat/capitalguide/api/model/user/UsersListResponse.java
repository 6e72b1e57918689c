package ae.solsanex.dmat.capitalguide.api.model.user;

import java.util.ArrayList;

/**
 * {@link ArrayList} of {@link UserResponse}
 */
public class UsersListResponse extends ArrayList<UserResponse>
{
}
