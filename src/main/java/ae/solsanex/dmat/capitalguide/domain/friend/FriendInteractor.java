/*
 * Wraps the two friend-request API calls, approve and reject. Each builds a new RestClient and
 * returns the API Observable unchanged, so the request is made only when a caller subscribes.
 */
package ae.solsanex.dmat.capitalguide.domain.friend;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendRequestObject;

import rx.Observable;

public class FriendInteractor {

    public Observable<FriendRequestObject> getObserverApproveFriendRequest(String token, String idRequest) {
        return new RestClient().getApiService().approveFriendRequest(token, idRequest);
    }

    public Observable<FriendRequestObject> getObserverRejectFriendRequest(String token, String idRequest) {
        return new RestClient().getApiService().deleteFriendRequest(token, idRequest);
    }
}
