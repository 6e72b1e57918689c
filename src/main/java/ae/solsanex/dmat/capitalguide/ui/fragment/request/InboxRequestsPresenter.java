/*
 * Lists friend requests sent to the current user and binds each row to its sender, with confirm
 * and delete buttons. getNextRequestsPage calls the inbound-requests endpoint for one page, reads
 * the total page count from a response header, adds the rows and chains to the next page through
 * loadMoreElements. bindView shows the sender's name, phone or email and photo, and tags each
 * button with the request id so that a click approves or rejects the row it is currently bound to.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.request;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendRequestObject;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendsRequestsList;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class InboxRequestsPresenter extends BaseRequestsPresenter {

    public InboxRequestsPresenter(IRequestsView view) {
        super(view);
    }

    @Override
    void getNextRequestsPage(int page) {
        RestClient restClient = new RestClient();
        restClient.getApiService().getFriendsRequestToCurrentUser(PreferencesManager.getUserToken(view.getContext()),
                page, "first_name", new MainRetrofitCallback<FriendsRequestsList>() {
                    @Override
                    public void success(FriendsRequestsList friendsRequestsResponse, Response response) {
                        // The fragment may be gone by the time the response arrives; onDestroyView
                        // nulls view, and the response is then dropped.
                        if (view == null) return;
                        view.hideProgress();
                        if (friendsRequestsResponse != null) {
                            view.showNoDataResult(false);
                            if (response != null && response.getHeaders() != null) {
                                List<Header> headers = response.getHeaders();
                                for (Header header : headers) {
                                    // X-Pagination-Page-Count carries the total number of pages
                                    // and must be an integer, or parseInt throws. When the header
                                    // is absent, the earlier value is kept.
                                    if (header.getName() != null && header.getName().equals("X-Pagination-Page-Count")) {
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
                        // Runs even when the body is null; with the count still 0, the
                        // loadMoreElements call that follows fetches nothing more.
                        currentPage++;
                        loadMoreElements(currentPage);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // currentPage is left unchanged, so a later loadData retries the same
                        // page.
                        if (view == null) return;
                        view.hideProgress();
                        view.showNoDataResult(false);
                    }
                });
    }

    @Override
    protected View bindView(ViewHolder viewHolder, View convertView, FriendRequestObject friendRequestObject) {

        // The sender is known to be non-null here, because addFriendObjects drops inbox requests
        // without one.
        viewHolder.textViewName.setText(friendRequestObject.getFromUser().getFirst_name() + " " +
                friendRequestObject.getFromUser().getLast_name());
        // A phone number is shown only when both parts are non-empty, for example code 971 and
        // value 501234567 give "(971)501234567"; otherwise the email is shown with a mail icon.
        if (friendRequestObject.getFromUser().getPhone_code() != null
                && !TextUtils.isEmpty(friendRequestObject.getFromUser().getPhone_code())
                && friendRequestObject.getFromUser().getPhone_value() != null
                && !TextUtils.isEmpty(friendRequestObject.getFromUser().getPhone_value())) {
            String phone = "(" + friendRequestObject.getFromUser().getPhone_code() + ")"
                    + friendRequestObject.getFromUser().getPhone_value();
            viewHolder.textViewPhone.setText(phone);
        } else {
            viewHolder.imageViewEmailIcon.setImageResource(R.drawable.mail);
            viewHolder.textViewPhone.setText(friendRequestObject.getFromUser().getEmail());
        }
        // Request rows never show the location block.
        viewHolder.locationLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(friendRequestObject.getFromUser().getPhoto_url())) {
            // The photo is requested at the list image size taken from dimension resources.
            int width = view.getContext().getResources().getDimensionPixelSize(R.dimen.list_image_width);
            int height = view.getContext().getResources().getDimensionPixelSize(R.dimen.list_image_height);
            ImagesUtil.setImageWithSize(Uri.parse(friendRequestObject.getFromUser().getPhoto_url()),
                    viewHolder.imageViewLogo, width, height);
        } else {
            viewHolder.imageViewLogo.setImageURI("");
        }
        convertView.setTag(R.id.venue_id_id, friendRequestObject.getId());
        convertView.setTag(R.id.venue_name_id, friendRequestObject.getFromUser().getFirst_name());
        convertView.setTag(R.id.venue_image_url, friendRequestObject.getFromUser().getPhoto_url());

        // Listeners read the id from the clicked button's tag, which each bind overwrites, so a
        // recycled button always acts on the request it currently shows.
        viewHolder.imageButtonConfirm.setTag(R.id.venue_id_id, friendRequestObject.getId());
        viewHolder.imageButtonCancel.setTag(R.id.venue_id_id, friendRequestObject.getId());
        viewHolder.imageButtonConfirm.setOnClickListener((confirmView) -> {
            String requstId = (String) confirmView.getTag(R.id.venue_id_id);
            if (requstId != null) {
                approveFriendRequest(requstId);
            }
        });

        viewHolder.imageButtonCancel.setOnClickListener((cancelView) -> {
            String requstId = (String) cancelView.getTag(R.id.venue_id_id);
            if (requstId != null) {
                removeFriendRequest(requstId);
            }
        });
        return convertView;
    }

    /**
     * Makes the base adapter filter, bind and search on the sender.
     */
    protected boolean isInboxRequests() {
        return true;
    }
}
