/*
 * Presenter for a paged list of friend requests, with subclasses that supply the fetching and row
 * binding for one side of a request. init builds the adapter and hands it to the view. loadData
 * checks connectivity, shows progress and asks the subclass for the page held in currentPage. Each
 * successful page callback adds rows and calls loadMoreElements, which keeps fetching while the
 * page number is within requestsPagesCount. Approve and reject run through FriendInteractor off
 * the main thread and remove the row on success or error. The adapter keeps the shown rows apart
 * from every loaded row so that search can refilter, and onDestroyView must be the last call.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.request;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendRequestObject;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.domain.friend.FriendInteractor;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Subclasses supply getNextRequestsPage, bindView and isInboxRequests, and this class owns the
 * adapter, paging state and row inflation.
 */
abstract class BaseRequestsPresenter {
    /**
     * Set to null by onDestroyView, so async callbacks in subclasses check it before touching the
     * screen.
     */
    protected IRequestsView view;
    protected FriendsListAdapter adapter;
    /**
     * Total page count read from the server's pagination header by subclasses; it stays 0 until a
     * header arrives, which stops loadMoreElements after the first page.
     */
    int requestsPagesCount;
    /**
     * Next page to fetch, starting at 1; subclass callbacks advance it after each success, so
     * loadData fetches whatever page it currently holds.
     */
    int currentPage = 1;
    protected String searchText;
    /**
     * Approve and reject requests still in flight; onDestroyView cancels them with the view.
     */
    private final CompositeSubscription subscriptionsRequests = new CompositeSubscription();

    BaseRequestsPresenter(IRequestsView view) {
        this.view = view;
    }

    /**
     * Must run before loadData or searchWithText, since adapter stays null until it does.
     */
    public void init() {
        createListAdapter();
    }

    /**
     * After this call the presenter must not be used, since every method dereferences view without
     * a null check. Page callbacks that arrive later are dropped.
     */
    void onDestroyView() {
        subscriptionsRequests.unsubscribe();
        view = null;
    }

    /**
     * With no network only an error is shown and nothing is fetched; otherwise the progress
     * message stays up until a subclass callback hides it.
     */
    public void loadData() {
        if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
            ConnectionUtil.showNoConnectionError(view.getContext());
        } else {
            view.showProgress(view.getContext().getString(R.string.loading_wait));
            getNextRequestsPage(currentPage);
        }
    }

    /**
     * Expects non-null text and an adapter that has already received a page, because the filter
     * lowercases the text and clears the shown list directly.
     */
    public void searchWithText(String text) {
        searchText = text;
        adapter.searchRequestFriendsFilter(text);
    }

    void handleItemSelection(int position) {
    }

    /**
     * Chains page loads without any scrolling: with a page count of 3, success on page 1 asks for
     * 2, then 3, and page 4 exceeds the count and stops the chain.
     */
    void loadMoreElements(int page) {
        if (page <= requestsPagesCount) {
            getNextRequestsPage(page);
        }
    }

    private void createListAdapter() {
        adapter = new FriendsListAdapter();
        view.setListAdapter(adapter);
    }

    /**
     * A null id is ignored silently. The id must be a decimal string that fits in an int, because
     * it is also used as the system notification id.
     */
    void approveFriendRequest(String requestId) {
        if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
            ConnectionUtil.showNoConnectionError(view.getContext());
        } else if (requestId != null) {
            view.showProgress(view.getContext().getString(R.string.loading_wait));
            // Held in subscriptionsRequests so onDestroyView can cancel it before the callbacks,
            // which all dereference view, can run.
            subscriptionsRequests.add(new FriendInteractor().getObserverApproveFriendRequest(
                    PreferencesManager.getUserToken(view.getContext()), requestId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(friendRequestObject -> {
                        view.hideProgress();
                        removeRequestFromList(requestId);
                        MainSyncService.startSyncFriendRequest(view.getContext());
                        NotificationManager mNotificationManager =
                                (NotificationManager) view.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Removes the system notification whose id is the request id parsed as an
                        // int.
                        mNotificationManager.cancel(Integer.parseInt(requestId));
                    }, throwable -> {
                        throwable.printStackTrace();
                        view.hideProgress();
                        removeRequestFromList(requestId);
                    }));
        }
    }

    /**
     * Same flow as approveFriendRequest, and on success it also lowers the stored friend request
     * count and the launcher badge by one.
     */
    void removeFriendRequest(String requestId) {
        if (!ConnectionUtil.isNetworkConnected(view.getContext())) {
            ConnectionUtil.showNoConnectionError(view.getContext());
        } else if (requestId != null) {
            view.showProgress(view.getContext().getString(R.string.loading_wait));
            subscriptionsRequests.add(new FriendInteractor().getObserverRejectFriendRequest(
                    PreferencesManager.getUserToken(view.getContext()), requestId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(friendRequestObject -> {
                        view.hideProgress();
                        removeRequestFromList(requestId);
                        int count = PreferencesManager.getFriendRequestCount(view.getContext());
                        // There is no lower bound: a stored count of 3 becomes 2, and a stored
                        // count of 0 becomes -1 and is saved as such.
                        count--;
                        PreferencesManager.setFriendRequestCount(view.getContext(), count);
                        ShortcutBadger.applyCount(view.getContext(), count);
                        MainSyncService.startSyncFriendRequest(view.getContext());
                        NotificationManager mNotificationManager =
                                (NotificationManager) view.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(Integer.parseInt(requestId));
                    }, throwable -> {
                        throwable.printStackTrace();
                        view.hideProgress();
                        removeRequestFromList(requestId);
                    }));
        }
    }

    /**
     * Removes the request from both adapter lists. The empty state is checked against the shown
     * list only, so a search whose last match is removed shows it even if other requests are
     * loaded.
     */
    private void removeRequestFromList(String requestId) {
        adapter.removeRequestWithId(requestId);
        adapter.notifyDataSetChanged();
        if (adapter.friendsObjects.isEmpty()) {
            view.showNoDataResult(true);
        }
    }

    /**
     * Implementations fetch the given page, add its rows to adapter, increment currentPage, call
     * loadMoreElements and ignore results once view is null.
     */
    abstract void getNextRequestsPage(int page);

    /**
     * Keeps two lists: friendsObjects is what the list shows, and filterFriends holds every loaded
     * request and is the source that search filters.
     */
    protected class FriendsListAdapter extends BaseAdapter {

        /**
         * Null until the first addFriendObjects call; getCount and getItem treat null as an empty
         * list.
         */
        ArrayList<FriendRequestObject> friendsObjects;
        ArrayList<FriendRequestObject> filterFriends;

        /**
         * Keeps only requests whose other party is present, the sender for inbox and the recipient
         * for outbox, so bindView and search can dereference that user. A null list still creates
         * both empty lists.
         */
        void addFriendObjects(ArrayList<FriendRequestObject> userResponseList) {
            if (friendsObjects == null) friendsObjects = new ArrayList<>();
            if (filterFriends == null) filterFriends = new ArrayList<>();
            ArrayList<FriendRequestObject> friendsWithIds = new ArrayList<>();
            if (userResponseList != null) {
                for (FriendRequestObject friendRequestObject : userResponseList) {
                    UserResponse friends = isInboxRequests() ?
                            friendRequestObject.getFromUser() : friendRequestObject.getToUserUser();
                    if (friends != null) {
                        friendsWithIds.add(friendRequestObject);
                    }
                }
            }
            friendsObjects.addAll(friendsWithIds);
            filterFriends.addAll(friendsWithIds);
        }

        /**
         * Searches each list on its own, because under an active filter the same request can sit
         * at different positions. Only the first match in each list is removed.
         */
        void removeRequestWithId(String requestId) {
            int positionToDelete = -1;
            for (int i = 0; i < friendsObjects.size(); i++) {
                FriendRequestObject friendsObject = friendsObjects.get(i);
                if (friendsObject.getId().equals(requestId)) {
                    positionToDelete = i;
                    break;
                }
            }
            if (positionToDelete != -1) {
                friendsObjects.remove(positionToDelete);
            }

            int filterPosDelete = -1;
            for (int i = 0; i < filterFriends.size(); i++) {
                FriendRequestObject friendsObject = filterFriends.get(i);
                if (friendsObject.getId().equals(requestId)) {
                    filterPosDelete = i;
                    break;
                }
            }
            if (filterPosDelete != -1) {
                filterFriends.remove(filterPosDelete);
            }
        }

        /**
         * Matches case-insensitively on a substring of the first or last name, so "an" matches a
         * first name of "Dana". Empty text restores every loaded request. Because && binds tighter
         * than ||, each name is checked for emptiness before its own contains test.
         */
        void searchRequestFriendsFilter(String charText) {
            charText = charText.toLowerCase();
            friendsObjects.clear();

            if (filterFriends != null) {
                if (charText.length() == 0) {
                    friendsObjects.addAll(filterFriends);
                } else {
                    for (FriendRequestObject friendRequestObject : filterFriends) {
                        UserResponse friends = isInboxRequests() ? friendRequestObject.getFromUser() : friendRequestObject.getToUserUser();
                        if (!TextUtils.isEmpty(friends.getFirst_name()) &&
                                friends.getFirst_name().toLowerCase().contains(charText)
                                || !TextUtils.isEmpty(friends.getLast_name()) &&
                                friends.getLast_name().toLowerCase().contains(charText)) {
                            friendsObjects.add(friendRequestObject);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Every time the list asks for the count, this also updates the view's empty-state
         * indicator, so the indicator follows the shown list.
         */
        @Override
        public int getCount() {
            int count = friendsObjects != null ? friendsObjects.size() : 0;
            view.showNoDataResult(count == 0);
            return count;
        }

        @Override
        public Object getItem(int position) {
            return friendsObjects != null ? friendsObjects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Request ids must parse as a long, or this throws NumberFormatException.
            return friendsObjects != null ? Long.parseLong(friendsObjects.get(position).getId()) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when the list supplies none, and the
            // cached holder is read back from the view_holder_id tag.
            if (convertView == null) {
                convertView = createRequestListView(parent);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.view_holder_id);
            return bindView(viewHolder, convertView, friendsObjects.get(position));
        }
    }

    @NonNull
    private View createRequestListView(ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View convertView = view.getViewLayoutInflater().inflate(R.layout.item_friends_requests_list, parent, false);
        viewHolder.textViewName = (TextView) convertView.findViewById(R.id.item_friend_requests_list_name);
        viewHolder.textViewPhone = (TextView) convertView.findViewById(R.id.item_friend_requests_list_phone);
        viewHolder.imageViewEmailIcon = (ImageView) convertView.findViewById(R.id.item_friend_requests_email_icon);
        viewHolder.textViewLocation = (TextView) convertView.findViewById(R.id.item_friend_requests_list_location_text);
        viewHolder.imageViewLogo = (SimpleDraweeView) convertView.findViewById(R.id.item_friend_requests_list_photo);
        viewHolder.imageButtonConfirm = (AppCompatButton)
                convertView.findViewById(R.id.item_friend_requests_list_confirm);
        viewHolder.imageButtonCancel = (AppCompatButton)
                convertView.findViewById(R.id.item_friend_requests_list_delete);
        viewHolder.locationLayout = (LinearLayout)
                convertView.findViewById(R.id.item_list_location_layout);
        convertView.setTag(R.id.view_holder_id, viewHolder);
        return convertView;
    }

    /**
     * Fills a possibly recycled row for one request and must set every field it relies on, since
     * values from the previous row remain.
     */
    protected abstract View bindView(ViewHolder viewHolder, View convertView, FriendRequestObject friendRequestObject);

    /**
     * True shows and searches the request's sender (getFromUser); false uses its recipient
     * (getToUserUser).
     */
    protected abstract boolean isInboxRequests();

    /**
     * Child views of one request row, filled by createRequestListView and reused across binds.
     */
    protected class ViewHolder {

        TextView textViewName;
        TextView textViewPhone;
        ImageView imageViewEmailIcon;
        TextView textViewLocation;
        LinearLayout locationLayout;
        SimpleDraweeView imageViewLogo;
        AppCompatButton imageButtonConfirm;
        AppCompatButton imageButtonCancel;
    }
}
