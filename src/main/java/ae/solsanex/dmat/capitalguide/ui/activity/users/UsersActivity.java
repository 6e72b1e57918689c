/*
 * Lets the user search other users by name and send them friend requests. Text typed in the
 * action-bar SearchView is pushed into subjectSearchText, which drops repeats, waits for 500 ms of
 * quiet and then, on the main thread, starts a search for any non-empty query. The response, minus
 * the signed-in user, replaces the adapter's list. Tapping a row's add button records the id in
 * requestedUsersIdSet, hides the button and posts a request whose outcome is shown in a dialog,
 * while tapping the row itself opens UserDetailActivity. requestedUsersIdSet also serves as a
 * liveness flag: onDestroy sets it to null, and the search callbacks return early when they find
 * it null.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.users;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.MainRetrofitCallback;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.friends.AddFriendResponse;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.api.model.user.UsersListResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.objects.UserObject;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class UsersActivity extends BaseActivity {

    @BindView(R.id.add_friends_data_list)
    protected ListView listViewData;

    @BindView(R.id.add_friends_no_data_text)
    protected TextView textViewNoData;

    @BindView(R.id.pbLoading)
    protected View pbLoading;

    private Unbinder unbinder;
    private Subscription searchSubscription;

    private FriendsListAdapter listAdapter;
    /**
     * The query most recently sent to the server. Responses for any other query are dropped by
     * comparing against it, and clearing the SearchView resets it to "".
     */
    private String searchText;
    /**
     * Ids this screen has sent requests to during its lifetime, checked by getView so that
     * recycled rows keep the add button hidden for them.
     */
    private HashSet<String> requestedUsersIdSet;

    /**
     * Each row view carries its holder as a tag under view_holder_id, so getView reaches the child
     * views without looking them up again.
     */
    private class UserViewHolder {
        TextView textViewUserName;
        SimpleDraweeView imageViewUserLogo;
        ImageButton buttonAddToFriends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = this.inflateLayoutResource(R.layout.activity_users_list);
        unbinder = ButterKnife.bind(this, v);
        setScreenTitle(R.string.add_friend);
        // Must exist before the first row is drawn, because getView reads it on every call.
        requestedUsersIdSet = new HashSet<>();

        // This only warns about being offline; the screen is still built, and each search checks
        // the connection again.
        if (!ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
        }

        listAdapter = new FriendsListAdapter();
        listViewData.setAdapter(listAdapter);
        // Until a search runs, the list is hidden and the search hint is shown in its place.
        showNoDataText(false, getString(R.string.search_friend));

        // Typing "a", "an", "ann" within 500 ms starts a single search for "ann". Empty strings do
        // reach the subscriber but are ignored there, and an error only prints a stack trace,
        // which ends the subscription.
        searchSubscription = subjectSearchText.distinctUntilChanged()
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s.length() > 0) {
                        searchText = s;
                        getNextFriendsRequestsPage(searchText);
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops a pending debounced query from starting a search after the
        // views are unbound.
        searchSubscription.unsubscribe();
        requestedUsersIdSet.clear();
        // Setting the set to null is the signal the network callbacks check, so they do not touch
        // views that are about to be unbound.
        requestedUsersIdSet = null;
        unbinder.unbind();
        super.onDestroy();
    }

    @OnTouch(R.id.activity_base_list_search_layout)
    boolean onFreeSpaceTaped() {

        // Returning true consumes the touch, so taps on the search area only hide the keyboard.
        this.hideSoftKeyboard();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final SearchView searchView = (SearchView) menu
                .findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed and does nothing more, so searches start only from text
                // changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the field empties the list and shows the hint at once, without waiting
                // for the debounce. The empty text is still emitted but the subscriber skips it.
                if (newText.length() == 0) {
                    searchText = "";
                    listAdapter.clearFriendsObjects();
                    listAdapter.notifyDataSetChanged();
                    showNoDataText(false, getString(R.string.search_friend_response_params));
                }

                subjectSearchText.onNext(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Handled here so the base class does not act on the search item; the SearchView set
            // up in onCreateOptionsMenu does the work.
            case R.id.action_search:
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    public void showProgressViewSearch() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    public void hideProgressViewSearch() {
        pbLoading.setVisibility(View.GONE);
    }

    /**
     * While offline this only shows the dialog and leaves the list as it was. Otherwise it shows
     * progress and asks the API for users matching the query, using the stored user token.
     */
    private void getNextFriendsRequestsPage(String searchText) {
        if (!ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
        } else {
            showProgressViewSearch();

            RestClient restClient = new RestClient();
            restClient.getApiService().getUsersSearchList(
                    PreferencesManager.getUserToken(this),
                    "first_name",
                    searchText,
                    5.0,
                    new MainRetrofitCallback<UsersListResponse>() {

                        @Override
                        public void success(UsersListResponse friendsRequestsResponse, Response response) {
                            // The activity has been destroyed, so its views are unbound and must
                            // not be touched.
                            if (requestedUsersIdSet == null) {
                                return;
                            }
                            hideProgressViewSearch();
                            // The parameter is the query this request was made for, and the field
                            // is the latest query. After searching "an" and then "ann", a late
                            // response for "an" is dropped here.
                            if (!searchText.equals(UsersActivity.this.searchText)) {
                                return;
                            }
                            if (friendsRequestsResponse != null) {
                                hideNoDataText();
                                if (response != null && response.getHeaders() != null) {
                                    List<Header> headerList = response.getHeaders();
                                    for (Header n : headerList) {
                                        if (n.getName() != null && n.getName().equals("X-Pagination-Page-Count")) {
                                            break;
                                        }
                                    }
                                }
                                // Only the first entry whose id equals the stored user id is
                                // removed, so the signed-in user is not offered as a friend.
                                if (friendsRequestsResponse.size() > 0) {
                                    int posToRemove = -1;
                                    for (int i = 0; i < friendsRequestsResponse.size(); i++) {
                                        UserResponse friendRequestObject = friendsRequestsResponse.get(i);
                                        if (friendRequestObject.getId().equals(PreferencesManager.getUserId(UsersActivity.this))) {
                                            posToRemove = i;
                                            break;
                                        }
                                    }
                                    if (posToRemove != -1) {
                                        friendsRequestsResponse.remove(posToRemove);
                                    }

                                    // Each search replaces the list rather than appending to it.
                                    listAdapter.clearFriendsObjects();
                                    listAdapter.addFriendObjects(friendsRequestsResponse, true);
                                } else {
                                    // An empty result hides the list and shows the no-data text.
                                    listAdapter.clearFriendsObjects();
                                    showNoDataText(false);
                                }
                                // A null body skips this whole block, so the list keeps its
                                // previous contents.
                                listAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (requestedUsersIdSet == null) {
                                return;
                            }
                            hideProgressViewSearch();
                            // On failure the list is shown again with whatever rows it held
                            // before.
                            hideNoDataText();
                        }
                    });
        }
    }

    /**
     * By the time this runs, the click handler has already hidden the button and stored the id, so
     * even when offline the button stays hidden for this user. The dialogs below are the only
     * feedback the user gets.
     */
    public void sendFriendRequest(String userId) {
        if (!ConnectionUtil.isNetworkConnected(this)) {
            showDialogNoInternetConnection();
        } else {
            showProgress(getString(R.string.loading_wait));
            RestClient restClient = new RestClient();
            restClient.getApiService().postFriendRequestToUser(
                    PreferencesManager.getUserToken(this),
                    userId,
                    new MainRetrofitCallback<AddFriendResponse>() {
                        @Override
                        public void success(AddFriendResponse addUserResponse, Response response) {
                            hideProgressView();
                            if (addUserResponse != null) {
                                DialogUtil.getAlert(UsersActivity.this,
                                        "",
                                        getString(R.string.request_has_been_sent_success)).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideProgressView();
                            // The error body is read as an AddFriendResponse. "ALREADY_FRIENDS"
                            // gets its own message, any other error text gets the "already sent"
                            // message, and a body without errors shows nothing.
                            if (error != null && error.getBody() != null) {

                                if (((AddFriendResponse) error.getBody()).getErrors() != null) {
                                    String errorText = ((AddFriendResponse) error.getBody()).getErrors().getError();
                                    if (errorText != null && errorText.equals("ALREADY_FRIENDS")) {
                                        DialogUtil.getAlert(UsersActivity.this,
                                                "",
                                                getString(R.string.user_already_added_to_friends)).show();
                                    } else {
                                        DialogUtil.getAlert(UsersActivity.this,
                                                "",
                                                getString(R.string.request_has_been_sent_already)).show();
                                    }

                                }
                            }
                        }
                    });
        }
    }

    protected class FriendsListAdapter extends BaseAdapter {

        /**
         * Stays null until the first add or clear; getCount and getItem treat null as an empty
         * list.
         */
        ArrayList<UserResponse> userObjects;

        /**
         * Appends the given users in the order the server returned them.
         */
        public void addFriendObjects(ArrayList<UserResponse> friendObjects, boolean sortByName) {
            if (userObjects == null) {
                userObjects = new ArrayList<>();
            }
            userObjects.addAll(friendObjects);
        }

        /**
         * Swaps in a new empty list. Callers must call notifyDataSetChanged for the ListView to
         * redraw.
         */
        public void clearFriendsObjects() {
            userObjects = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return userObjects != null ? userObjects.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return userObjects != null ? userObjects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // User ids arrive as strings and are parsed into the adapter's long item id.
            return userObjects != null ? Long.parseLong(userObjects.get(position).getId()) : 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows come from createUserListView, which attaches the holder and the add-button
            // listener once, and recycled rows reuse both.
            if (convertView == null) {
                convertView = createUserListView(parent);
            }
            UserViewHolder userViewHolder = (UserViewHolder) convertView.getTag(R.id.view_holder_id);

            String firstNameLastName = userObjects.get(position).getFirst_name() + " " + userObjects.get(position).getLast_name();
            userViewHolder.textViewUserName.setText(firstNameLastName);
            if (!TextUtils.isEmpty(userObjects.get(position).getPhoto_url())) {
                String photoUrl = userObjects.get(position).getPhoto_url();
                // The url last loaded into this row is kept as a tag. When a recycled row already
                // shows the same url, the image is not loaded again.
                String photoUrlTag = (String) convertView.getTag(R.id.friend_image_url);
                if (!photoUrl.equals(photoUrlTag)) {
                    Uri userLogoUri = Uri.parse(userObjects.get(position).getPhoto_url());
                    ImagesUtil.setImageWithSize(userLogoUri, userViewHolder.imageViewUserLogo, 160, 120);
                }
            } else {
                // Without a photo the image is cleared, so a recycled row does not keep another
                // user's picture.
                userViewHolder.imageViewUserLogo.setImageURI("");
            }

            convertView.setTag(R.id.friend_id_id, userObjects.get(position).getId());
            convertView.setTag(R.id.friend_name_id, userObjects.get(position).getName());
            convertView.setTag(R.id.friend_image_url, userObjects.get(position).getPhoto_url());

            // The single click listener reads the user id from this tag, so the tag must be set
            // again for every position.
            userViewHolder.buttonAddToFriends.setTag(R.id.friend_id_id, userObjects.get(position).getId());
            boolean addFriendEnabled = true;
            // Users already requested keep the button hidden, even in rows that are recycled back
            // into view.
            if (requestedUsersIdSet.contains(userObjects.get(position).getId())) {
                addFriendEnabled = false;
            }
            userViewHolder.buttonAddToFriends.setVisibility(addFriendEnabled ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }

    @NonNull
    private View createUserListView(ViewGroup parent) {
        UserViewHolder userViewHolder = new UserViewHolder();
        View v = getLayoutInflater().inflate(R.layout.item_users_list, parent, false);
        userViewHolder.textViewUserName = (TextView) v.findViewById(R.id.item_user_name);
        userViewHolder.imageViewUserLogo = (SimpleDraweeView) v.findViewById(R.id.item_user_photo);
        userViewHolder.buttonAddToFriends = (ImageButton) v.findViewById(R.id.item_user_add_to_friends);
        // The id is stored before the request is sent, so getView keeps the button hidden whether
        // the request succeeds or fails.
        userViewHolder.buttonAddToFriends.setOnClickListener(v1 -> {
            String userId = (String) v1.getTag(R.id.friend_id_id);
            requestedUsersIdSet.add(userId);
            sendFriendRequest(userId);
            v1.setVisibility(View.GONE);
        });
        v.setTag(R.id.view_holder_id, userViewHolder);

        return v;
    }

    @OnItemClick(R.id.add_friends_data_list)
    public void onItemClick(int position) {
        this.hideSoftKeyboard();
        // A row opens the user's read-only details.
        UserResponse user = (UserResponse) listViewData.getItemAtPosition(position);
        // The detail screen expects a UserObject extra, so the fields it displays are copied over
        // from the list's UserResponse.
        UserObject userObject = new UserObject();
        userObject.setId(user.getId());
        userObject.setFirstName(user.getFirst_name());
        userObject.setLastName(user.getLast_name());
        userObject.setEmail(user.getEmail());
        userObject.setPhone_code(user.getPhone_code());
        userObject.setPhone_value(user.getPhone_value());
        userObject.setPhoto_url(user.getPhoto_url());
        userObject.setPhoto_landscape_url(user.getPhoto_landscape_url());
        startActivity(new Intent(this, UserDetailActivity.class).putExtra(UserDetailActivity.USER_EXTRA, userObject));
    }

    /**
     * Calls onLoadMore when the list scrolls within visibleThreshold rows of its end, and not
     * again until the item count grows. After a reset, the first onScroll reporting 20 items
     * clears loading, sets previousTotal to 20 and currentPage to 1. With 10 rows visible from
     * position 6, 20 - 10 = 10 ≤ 6 + 5 = 11, so onLoadMore(2) runs and loading stays true until
     * the total passes 20.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

        private int currentPage;
        private int visibleThreshold;
        private int previousTotal;
        private boolean loading;

        public EndlessScrollListener() {
            resetPagesData();
        }

        /**
         * resetPagesData sets the threshold to 5, so the custom value is assigned after it. Any
         * later call to resetPagesData restores 5.
         */
        public EndlessScrollListener(int visibleThreshold) {
            resetPagesData();
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            if (!loading && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
                onLoadMore(currentPage + 1);
                loading = true;
            }
        }

        public abstract void onLoadMore(int page);

        public void resetPagesData() {
            this.previousTotal = 0;
            this.visibleThreshold = 5;
            this.currentPage = 0;
            this.loading = true;
        }
    }

    /**
     * Field initialisers run before onCreate, so the subject already exists when onCreate
     * subscribes to it.
     */
    private PublishSubject<String> subjectSearchText = PublishSubject.create();

    /**
     * With withSearch true the text is hidden; the list is hidden in both cases.
     */
    protected final void showNoDataText(boolean withSearch) {
        textViewNoData.setText(getString(R.string.no_data));
        textViewNoData.setVisibility(withSearch ? View.GONE : View.VISIBLE);
        listViewData.setVisibility(View.GONE);

    }

    /**
     * Undoes either showNoDataText overload by showing the list and hiding the text.
     */
    protected final void hideNoDataText() {
        textViewNoData.setVisibility(View.GONE);
        listViewData.setVisibility(View.VISIBLE);
    }

    protected final void showNoDataText(boolean withSearch, String infoText) {
        textViewNoData.setText(infoText);
        textViewNoData.setVisibility(withSearch ? View.GONE : View.VISIBLE);
        listViewData.setVisibility(View.GONE);
    }
}
