/*
 * Lists friend requests the current user has sent and binds each row to the recipient, with a
 * single cancel button. Paging works as in the inbox presenter but calls the outbound-requests
 * endpoint: each successful page adds rows, advances currentPage and chains through
 * loadMoreElements until the header's page count is passed. bindView hides the phone, email,
 * location and confirm controls and relabels the delete button. Cancelling goes through the base
 * removeFriendRequest.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.request;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendRequestObject;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendsRequestsList;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class OutboxPresenter  extends BaseRequestsPresenter {

    public OutboxPresenter(IRequestsView view) {
        super(view);
    }

    @Override
    void getNextRequestsPage(int page) {
        RestClient restClient = new RestClient();
        restClient.getApiService().getFriendsRequestFromCurrentUser(PreferencesManager.getUserToken(view.getContext()),
                page, "first_name", new MainRetrofitCallback<FriendsRequestsList>() {
                    @Override
                    public void success(FriendsRequestsList friendsRequestsResponse, Response response) {
                        // Responses that arrive after onDestroyView are dropped, because view is
                        // then null.
                        if (view == null) return;
                        view.hideProgress();
                        if (friendsRequestsResponse != null) {
                            view.showNoDataResult(false);
                            if (response != null && response.getHeaders() != null) {
                                List<Header> headers = response.getHeaders();
                                for (Header header : headers) {
                                    if (header.getName() != null && header.getName().equals("X-Pagination-Page-Count")) {
                                        // The total page count comes from this header; an absent
                                        // header leaves the earlier value, and a non-integer value
                                        // makes parseInt throw.
                                        requestsPagesCount = Integer.parseInt(header.getValue());
                                        break;
                                    }
                                }
                            }

                            // An empty page keeps the rows already loaded, and getCount then
                            // decides whether the empty state shows.
                            if (friendsRequestsResponse.size() > 0) {
                                adapter.addFriendObjects(friendsRequestsResponse);
                            } else {
                                view.showNoDataResult(adapter.getCount() == 0);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Advances even when the body is null, and loadMoreElements then stops
                        // unless a page count was read.
                        currentPage++;
                        loadMoreElements(currentPage);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Leaves currentPage unchanged, so the failed page is the one fetched by
                        // the next loadData.
                        if (view == null) return;
                        view.hideProgress();
                        view.showNoDataResult(false);
                    }
                });
    }

    @Override
    protected View bindView(ViewHolder viewHolder, View convertView, FriendRequestObject requestObject) {
        // Non-null because addFriendObjects, with isInboxRequests false, keeps only requests that
        // have a recipient.
        UserResponse friends = requestObject.getToUserUser();
        viewHolder.textViewName.setText(friends.getFirst_name() + " " +
                friends.getLast_name());
        // Outgoing rows show only the name and photo; phone, email icon and location are hidden.
        viewHolder.textViewPhone.setVisibility(View.GONE);
        viewHolder.imageViewEmailIcon.setVisibility(View.GONE);
        viewHolder.locationLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(friends.getPhoto_url())) {
            int width = view.getContext().getResources().getDimensionPixelSize(R.dimen.list_image_width);
            int height = view.getContext().getResources().getDimensionPixelSize(R.dimen.list_image_height);
            ImagesUtil.setImageWithSize(Uri.parse(friends.getPhoto_url()), viewHolder.imageViewLogo, width, height);
        } else {
            viewHolder.imageViewLogo.setImageURI("");
        }
        convertView.setTag(R.id.venue_id_id, requestObject.getId());
        convertView.setTag(R.id.venue_name_id, friends.getFirst_name());
        convertView.setTag(R.id.venue_image_url, friends.getPhoto_url());

        viewHolder.imageButtonConfirm.setTag(R.id.venue_id_id, requestObject.getId());
        // Only the cancel action applies to a sent request, so confirm is hidden and the delete
        // button shows the cancel label.
        viewHolder.imageButtonConfirm.setVisibility(View.GONE);
        viewHolder.imageButtonCancel.setTag(R.id.venue_id_id, requestObject.getId());
        viewHolder.imageButtonCancel.setText(view.getContext().getString(R.string.cancel));

        // Goes through removeFriendRequest, so a successful cancel also lowers the stored friend
        // request count and the badge, as rejecting an inbox request does.
        viewHolder.imageButtonCancel.setOnClickListener((cancelView) -> {
            String requstId = (String) cancelView.getTag(R.id.venue_id_id);
            if (requstId != null) {
                removeFriendRequest(requstId);
            }
        });
        return convertView;
    }

    /**
     * Makes the base adapter filter, bind and search on the recipient rather than the sender.
     */
    protected boolean isInboxRequests() {
        return false;
    }

}
