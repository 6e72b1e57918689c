/*
 * Shows one friend's profile: name, photo, phone, email and where the friend is, either inside a
 * venue or at GPS coordinates, with a button to go there. onCreate reads two intent extras, the
 * main-menu flag and the friend id, builds a FriendProfilePresenter and asks it to load. The
 * presenter answers through bindView and updateLocationData; go-to clicks and activity results are
 * passed back to it. Location text first shows raw coordinates, then is replaced by an address
 * looked up on an IO thread. Only the latest lookup subscription is kept, and onDestroy cancels
 * it.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.Friend;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IProfilePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IProfileView;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.presenter.FriendProfilePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity;
import ae.solsanex.dmat.capitalguide.ui.views.ProfilePhotoView;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendProfileActivity extends VenueWithMenuActivity implements IProfileView {

    /**
     * Key for a boolean extra; when it is absent mainMenuMode keeps its default of false.
     */
    public static final String MAIN_MENU_MODE_EXTRA_KEY = "Main menu mode";

    /**
     * Key for the friend id string; without it loadData is never called and the profile fields
     * stay as inflated.
     */
    public static final String FRIEND_ID_EXTRA_KEY = "Friend Id";

    @BindView(R.id.friend_profile_photo_layout)
    protected ProfilePhotoView profilePhotoView;

    @BindView(R.id.friend_profile_go_to_button)
    protected FloatingActionButton goToButton;

    @BindView(R.id.friend_profile_location_indoor)
    protected InputLayout locationIndoorLayout;

    @BindView(R.id.friend_profile_location_outdoor)
    protected InputLayout locationOutdoorLayout;

    @BindView(R.id.friend_profile_phone_input_layout)
    protected InputLayout phoneLayout;

    @BindView(R.id.friend_profile_email_input_layout)
    protected InputLayout emailLayout;

    @BindView(R.id.friend_profile_venue_menu_layout)
    LinearLayout venueMenuLayout;

    IProfilePresenter presenter;

    /**
     * Holds the latest address lookup so a new lookup can cancel the old one and onDestroy can
     * cancel whichever is pending.
     */
    private Subscription subscribeGetGpsAddress;

    /**
     * Chooses the presenter's mode, hides the venue menu and decides hideNavigationMenu.
     */
    private boolean mainMenuMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = this.inflateLayoutResource(R.layout.activity_friend_profile);

        ButterKnife.bind(this, view);

        this.setScreenTitle(getString(R.string.title_profile_details));

        if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey(MAIN_MENU_MODE_EXTRA_KEY)){
            this.mainMenuMode = getIntent().getExtras().getBoolean(MAIN_MENU_MODE_EXTRA_KEY);
        }

        // mainMenuMode must be read first because it is a constructor argument.
        this.presenter = new FriendProfilePresenter(this.mainMenuMode);

        // The view is attached before loadData so the presenter's callbacks have somewhere to go.
        this.presenter.setView(this);

        if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey(FRIEND_ID_EXTRA_KEY))
            this.presenter.loadData(getIntent().getExtras().getString(FRIEND_ID_EXTRA_KEY));

        // In main-menu mode the venue menu strip is hidden; otherwise it shows.
        venueMenuLayout.setVisibility(this.mainMenuMode?View.GONE:View.VISIBLE);

        this.setSelectedBackground(R.id.venue_menu_button);
    }

    @Override
    public void onDestroy() {
        this.presenter.destroy();

        locationIndoorLayout.destroy();
        locationOutdoorLayout.destroy();

        phoneLayout.destroy();
        emailLayout.destroy();

        // Cancelling the lookup stops its callback from setting text on a layout destroyed just
        // above.
        if (subscribeGetGpsAddress != null && !subscribeGetGpsAddress.isUnsubscribed())
            subscribeGetGpsAddress.unsubscribe();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass back handling.
        finish();
    }

    /**
     * Sets the visibility of three parts: the indoor row shows when inVenue is true and the venue
     * id is found locally; the outdoor row shows when both coordinates are non-empty; the go-to
     * button shows if either row shows. For example, inVenue true with an id not in the local
     * store and both coordinates set gives no indoor row, but does show the outdoor row and the
     * button.
     */
    private void updateCurrentStatusState(String inVenueId,
                                          boolean inVenue,
                                          boolean locationVisible,
                                          String latitude,
                                          String longitude){
        if (locationVisible){

            // Both strings must be non-empty; a latitude without a longitude counts as no GPS
            // location.
            boolean isGpsLocation = !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude);

            Venue venue = null;

            if (inVenueId!=null){
                // A null result from VenueDBSession hides the indoor row even when inVenue is
                // true.
                venue = VenueDBSession.getVenueById(this, inVenueId);
            }

            boolean isVenue = inVenue && venue!=null;

            locationIndoorLayout.setVisibility(isVenue ? View.VISIBLE : View.GONE);

            locationOutdoorLayout.setVisibility(isGpsLocation ? View.VISIBLE : View.GONE);

            goToButton.setVisibility(isVenue || isGpsLocation?View.VISIBLE:View.GONE);

            if (isVenue) {
                locationIndoorLayout.setText(venue.getName());
            }

            if (isGpsLocation) {

                LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                // Coordinates are written only into an empty field, so an address from an earlier
                // lookup is not overwritten on refresh; latitude 25.2 and longitude 55.3 would
                // give "25.2, 55.3".
                if (TextUtils.isEmpty(locationOutdoorLayout.getText())){

                    String gpsLocationText = String.format("%s, %s", latLng.latitude, latLng.longitude);

                    locationOutdoorLayout.setText(gpsLocationText);
                }

                // Cancelling the older lookup keeps a slow earlier result from replacing a newer
                // one.
                if (subscribeGetGpsAddress!=null && !subscribeGetGpsAddress.isUnsubscribed())
                    subscribeGetGpsAddress.unsubscribe();

                // The geocoding call runs on the IO scheduler and its result is applied on the
                // main thread; a null address leaves the coordinates text in place.
                subscribeGetGpsAddress = Observable.just(latLng)
                        .map(latLong -> LocationUtil.getAddressByGpsLocation(this, latLong.latitude, latLong.longitude))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(address -> {
                            if (address != null) {
                                locationOutdoorLayout.setText(address);
                            }
                        }, Throwable::printStackTrace);

            }

        }else {
            // With location hidden, only visibility changes; any earlier text stays in the
            // layouts.
            goToButton.setVisibility(View.GONE);
            locationIndoorLayout.setVisibility(View.GONE);
            locationOutdoorLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.friend_profile_go_to_button)
    void onGoToButtonClicked(){

        presenter.goToProfileLocation();
    }

    @Override
    public void bindView(Object object) {
        // A null object leaves every field unchanged.
        if (object!=null){
            Friend profile = (Friend) object;

            // Null name parts become empty strings, so a friend with only a first name gets that
            // name plus a trailing space.
            String name = (profile.getFirst_name()!=null? profile.getFirst_name() :"") +
                    " " +
                    (profile.getLast_name()!=null? profile.getLast_name() :"");

            profilePhotoView.setTitle(name);

            // The landscape photo is preferred, then the regular photo; with neither, no image is
            // requested.
            if (!TextUtils.isEmpty(profile.getPhoto_url_landscape())){
                profilePhotoView.displayImageWithUrl(profile.getPhoto_url_landscape());
            }else if (!TextUtils.isEmpty(profile.getPhoto_url())){
                profilePhotoView.displayImageWithUrl(profile.getPhoto_url());
            }

            // A code of "1" and a value of "5550100" give "(1) 5550100"; an empty code gives "
            // 5550100" with a leading space.
            String phone = (profile.getPhone_code()!=null && !profile.getPhone_code().isEmpty() ? "(" +profile.getPhone_code()+")":"")
                    + (profile.getPhone_value()!=null? " " + profile.getPhone_value() :"");

            String email = profile.getEmail()!=null?profile.getEmail():"";

            phoneLayout.setText(phone);
            emailLayout.setText(email);

            // The phone row shows only when both code and value are non-empty, so the partial
            // strings built above stay hidden.
            phoneLayout.setVisibility(!TextUtils.isEmpty(profile.getPhone_code()) &&
                    !TextUtils.isEmpty(profile.getPhone_value())?View.VISIBLE:View.GONE);

            emailLayout.setVisibility(!TextUtils.isEmpty(profile.getEmail())?View.VISIBLE:View.GONE);

            // The location rows are refreshed from the same friend object.
            this.updateLocationData(profile);
        }
    }

    @Override
    public void showProgressView() {
        this.showProgress(getString(R.string.loading_wait));
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        // Lets the presenter start activities; their results come back through onActivityResult.
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void updateLocationData(Object object) {
        if (object!=null){
            Friend friend = (Friend) object;

            String in_mall = friend.getIn_mall();
            long in_mall_time = friend.getIn_mall_time();

            // Location shows only when location_access equals exactly 1; any other value hides all
            // location parts and passes null coordinates.
            if (friend.getLocation_access() == 1) {

                // Even when this returns true, the indoor row also needs the venue to be found
                // locally in updateCurrentStatusState.
                boolean inVenue = LocationUtil.isUserInVenue(in_mall, in_mall_time);

                this.updateCurrentStatusState(in_mall,
                        inVenue,
                        true,
                        friend.getGps_latitude(),
                        friend.getGps_longitude());
            }else {
                this.updateCurrentStatusState(in_mall,
                        false,
                        false,
                        null,
                        null);
            }
        }
    }

    @Override
    protected boolean hideNavigationMenu() {
        // Unlike the list screen, navigation hiding here follows mainMenuMode.
        return this.mainMenuMode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded whatever its resultCode, and the presenter sorts it by request
        // code.
        this.presenter.handleResultWithRequestCode(requestCode, data);
    }
}
