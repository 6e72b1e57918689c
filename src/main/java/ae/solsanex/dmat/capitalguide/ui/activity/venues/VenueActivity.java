/*
 * Shows the home screen of the venue whose id is stored in preferences: a header with the venue's
 * name and logo, plus themed buttons for categories, the indoor map, friends, children and cars.
 * On create it loads the venue from the local database and starts a cursor loader for the venue's
 * applied theme. Unless the launching intent carries a non-empty NOT_RELOAD_FLOORS extra, it then
 * either opens the sync screen (online) or goes straight to the positioning prompt (offline). The
 * sync result comes back through onActivityResult: a forbidden result deletes the venue locally
 * and closes the screen, and any other result leads to the indoor-positioning prompt. The theme
 * query reruns when onResume finds a different venue id or when a SynchronizationCompletedEvent
 * reaches onSyncCompleted. Guest mode is re-read on every resume; it shows lock icons and turns
 * friend, child and car taps into a registration notification.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.theme.ThemeObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.FloorDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.ThemeDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StartPositioningInVenue;
import ae.solsanex.dmat.capitalguide.events.location.indoors.StopManualPositioning;
import ae.solsanex.dmat.capitalguide.events.sync.SynchronizationCompletedEvent;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView;
import ae.solsanex.dmat.capitalguide.ui.activity.car.CarsInVenueActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.child.ChildrenInVenueActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.FriendsInVenueActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.categories.TypesActivity;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;
import ae.solsanex.dmat.capitalguide.util.MathUtil;
import ae.solsanex.dmat.capitalguide.util.SubscriptionUtil;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class VenueActivity extends VenueWithMenuActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Tag for the Crashlytics debug log lines written by this screen.
	 */
	private static final String TAG = "VenueActivity";

	/**
	 * Intent extra key: any non-empty string under it skips the floor sync in
	 * loadDataForSelectedVenue, while a missing or empty value triggers it.
	 */
	public static final String NOT_RELOAD_FLOORS = "not reload floors";

	@BindView(R.id.venue_background_drawee)
	SimpleDraweeView backgroundImage;
	@BindView(R.id.venue_header)
	RelativeLayout venueHeaderLayout;
	@BindView(R.id.categories_text_view)
	TextView categoriesTextView;
	@BindView(R.id.my_car_text_view)
	TextView myCarTextView;
	@BindView(R.id.my_child_text_view)
	TextView myChildTextView;
	@BindView(R.id.my_friends_text_view)
	TextView myFriendsTextView;

	@BindView(R.id.my_child_image_view)
	ImageView myChildImageView;
	@BindView(R.id.my_car_image_view)
	ImageView myCarImageView;
	@BindView(R.id.my_friend_image_view)
	ImageView myFriendImageView;
	@BindView(R.id.categories_image_view)
	ImageView categoriesImageView;

	/**
	 * The three lock icons are visible only in guest mode; setViewForGuest sets them on each
	 * resume.
	 */
	@BindView(R.id.child_lock)
	ImageView childLockImageView;
	@BindView(R.id.friend_lock)
	ImageView friendLockImageView;
	@BindView(R.id.car_lock)
	ImageView carLockImageView;

	/**
	 * Venue loaded for the id held in preferences; onResume keeps it in step with that id and
	 * onDestroy clears it.
	 */
	private Venue selectedVenue;
	/**
	 * Header views are looked up inside venueHeaderLayout in onCreate rather than bound by
	 * ButterKnife.
	 */
	private SimpleDraweeView venueLogoView;
	private AutofitTextView venueNameTextView;

	/**
	 * isCurrentLocationInsideVenue counts a distance equal to this value as inside.
	 */
	private static final int IN_VENUE_RADIUS_DISTANCE_IN_METERS = 500;

	/**
	 * String form of the selected venue id, used in the theme query's where clause, subscription
	 * checks and log lines.
	 */
	private String venueId;
	private Unbinder unbinder;
	private ThemeObject themeObject;
	/**
	 * Cached by setViewForGuest on each resume and read by the friend, child and car click
	 * handlers.
	 */
	private boolean isGuest;

	/**
	 * The intent carries no extras, so NOT_RELOAD_FLOORS is absent and the floor sync runs on
	 * create.
	 */
	public static void startActivity(Context context)
	{
		Intent intent = new Intent(context, VenueActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The colorId argument receives an ARGB colour value from callers, not a resource id. mutate()
	 * gives this drawable its own state, so the tint does not spread to other uses of the same
	 * resource. SRC_IN paints the colour wherever the icon is opaque and keeps the icon's alpha.
	 */
	private static Drawable applyColorFilter(Drawable drawable, int colorId)
	{
		drawable = drawable.mutate();
		drawable.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	private void setViewForGuest()
	{
		// Read on every resume, so a guest-mode change made on another screen shows up when the
		// user returns here.
		isGuest = PreferencesManager.isGuestMode(this);
		childLockImageView.setVisibility(isGuest ? View.VISIBLE : View.GONE);
		friendLockImageView.setVisibility(isGuest ? View.VISIBLE : View.GONE);
		carLockImageView.setVisibility(isGuest ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int contentId = R.layout.activity_venue;
		View contentView = inflateLayoutResource(contentId);
		// Binding targets the inflated content view because the layout is inflated into the base
		// class's container rather than set with setContentView.
		unbinder = ButterKnife.bind(this, contentView);
		// venueHeaderLayout must already be bound by the line above before its children can be
		// looked up.
		venueLogoView = (SimpleDraweeView) venueHeaderLayout.findViewById(R.id.venue_header_image);
		venueNameTextView = (AutofitTextView) venueHeaderLayout.findViewById(R.id.venue_header_full_name);

		// May call finish() if the stored venue no longer exists in the database.
		loadDataForSelectedVenue();
        // Highlights this screen's entry in the venue menu.
        setSelectedBackground(R.id.venue_menu_button);
	}

	@Override
	public void onResume()
	{
		super.onResume();
        setViewForGuest();
		String currentVenueId = PreferencesManager.getCurrentSelectedVenueId(this);
		// Acts when no venue is loaded yet or when the stored id differs from the loaded one. For
		// example, a loaded venue with id 12 and a stored "15" triggers a reload. Long.parseLong
		// throws on a non-numeric stored id.
		if (currentVenueId != null && (selectedVenue == null || !selectedVenue.getId().equals(Long.parseLong(currentVenueId))))
		{
			// has been switched
			venueId = currentVenueId;
			selectedVenue = VenueDBSession.getVenueById(this, venueId);

			if (selectedVenue != null)
			{
				setScreenTitle(selectedVenue.getName());
				venueNameTextView.setText(selectedVenue.getName());
				showVenueLogo();
				// restartLoader rather than initLoader, so the query is rebuilt with the new
				// venueId; initLoader would hand back the previous venue's loader.
				getLoaderManager().restartLoader(ThemeDBSession.ThemeQueryDetail.TOKEN, null, this);
			}
			else
			{
				// The stored id no longer matches any venue in the database, so the screen closes.
				finish();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Stops theme queries before the views they update are unbound below.
		getLoaderManager().destroyLoader(ThemeDBSession.ThemeQueryDetail.TOKEN);
		BusProvider.getInstance().post(new StopManualPositioning());
		// Drops the tinted drawables from the icon views before unbinding.
		myChildImageView.setImageDrawable(null);
		myCarImageView.setImageDrawable(null);
		myFriendImageView.setImageDrawable(null);
		categoriesImageView.setImageDrawable(null);
		selectedVenue = null;
		themeObject = null;
		unbinder.unbind();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SyncDataActivity.SYNC_REQUEST_CODE)
		{
			ISyncView.SyncResult result = (ISyncView.SyncResult) data.getSerializableExtra(SyncDataActivity.RESULT_EXTRA);
			// A forbidden sync shows an alert whose callback deletes this venue from the local
			// database and closes the screen. Every other result, including success, goes on to
			// the positioning prompt.
			if (result == ISyncView.SyncResult.SyncResultUserForbidden)
			{
				DialogUtil.getAlert(this, this.getString(R.string.error), this.getString(R.string.venue_unavailable) , dialog -> {
					ArrayList<Long> removeVenues = new ArrayList<>();
					removeVenues.add(selectedVenue.getId());
					VenueDBSession.deleteVenuesList(this, removeVenues);
					dialog.dismiss();
					finish();
				}).show();
			}
			else
			{
				startPositioningInVenue();
			}
		}
	}

	/**
	 * Shows the selected venue's logo in the header, or clears it when the venue has none.
	 */
	private void showVenueLogo()
	{
		// TextUtils.isEmpty treats null and "" alike, so either one clears the logo.
		if (!TextUtils.isEmpty(selectedVenue.getImageUrl()))
		{
			Uri uri = Uri.parse(selectedVenue.getImageUrl());
			// The logo is requested as a square whose side is the venue_header_logo_size
			// dimension.
			ImagesUtil.setImageWithSize(uri, venueLogoView, getResources().getDimensionPixelSize(R.dimen.venue_header_logo_size), getResources()
					.getDimensionPixelSize(R.dimen.venue_header_logo_size));
		}
		else
		{
			// Clearing is needed when switching from a venue with a logo to one without, or the
			// old logo would stay.
			venueLogoView.setImageURI((Uri) null);
		}
	}

	private void loadDataForSelectedVenue()
	{
		// If no id is stored, selectedVenue keeps its current value (null on first create), and
		// the header and loader are left unset.
		venueId = PreferencesManager.getCurrentSelectedVenueId(this);
		Crashlytics.log(android.util.Log.DEBUG, TAG, "selected venue:"+venueId);
		if (venueId != null)
		{
			selectedVenue = VenueDBSession.getVenueById(this, venueId);
			if (selectedVenue == null)
			{
				finish();
				return;
			}
		}

		if (selectedVenue != null)
		{
			setScreenTitle(selectedVenue.getName());
			venueNameTextView.setText(selectedVenue.getName());
			// initLoader reuses a live loader with the same token across recreation; its results
			// arrive in onLoadFinished.
			getLoaderManager().initLoader(ThemeDBSession.ThemeQueryDetail.TOKEN, null, this);

			showVenueLogo();
			String isNeedReloadfloors = this.getIntent().getStringExtra(NOT_RELOAD_FLOORS);
			// Floors reload only when the NOT_RELOAD_FLOORS extra is missing or empty.
			if ((isNeedReloadfloors == null) || (isNeedReloadfloors.isEmpty()))
			{
				loadVenueFloors();
			}
		}
	}

	@OnClick(R.id.categories_button)
	void openCategories()
	// - main venue screen
	{
		Crashlytics.log(android.util.Log.DEBUG, TAG, "openCategories: venue:"+venueId);
		Intent intent = new Intent(this, TypesActivity.class);
		startActivity(intent);
		// Zero resources turn off the transition animation.
		this.overridePendingTransition(0, 0);
	}

	@OnClick(R.id.my_map_button)
	void openVenueMap()
	// - main venue screen
	{
		Crashlytics.log(android.util.Log.DEBUG, TAG, "openVenueMap: venue:"+venueId);
		// The map is gated per venue by the subscription check; a refusal shows the restriction
		// alert instead.
		if (SubscriptionUtil.checkFeatureAvailability(this, SubscriptionUtil.FeatureType.FeatureTypeViewMap, venueId))
		{
			Intent intent = new Intent(this, VenueIndoorMapActivity.class);
			Intent extras = getIntent();
			// Forwards every extra this screen was started with, NOT_RELOAD_FLOORS included, to
			// the map screen.
			intent.putExtras(extras);
			startActivity(intent);
			this.overridePendingTransition(0, 0);
		}
		else
		{
			SubscriptionUtil.showMapRestrictionAlert(this);
		}
	}

	@OnClick(R.id.my_friends_button)
	void openFriends()
	// - main venue screen
	{
		Crashlytics.log(android.util.Log.DEBUG, TAG, "openFriends: venue:"+venueId);
		// Guests get a registration notification instead of the friends screen.
		if (isGuest)
		{
			ServiceNotification.showNotificationGuestRegistration(this);
		}
		else
		{
			Intent intent = new Intent(this, FriendsInVenueActivity.class);
			startActivity(intent);
		}
	}

	@OnClick(R.id.my_child_button)
	void openChild()
	// - main venue screen
	{
		Crashlytics.log(android.util.Log.DEBUG, TAG, "openChild: venue:"+venueId);
		// Same guest gate as openFriends.
		if (isGuest)
		{
			ServiceNotification.showNotificationGuestRegistration(this);
		}
		else
		{
			Intent intent = new Intent(this, ChildrenInVenueActivity.class);
			startActivity(intent);
		}
	}

	@OnClick(R.id.my_car_button)
	void openCar()
	// - main venue screen
	{
		Crashlytics.log(android.util.Log.DEBUG, TAG, "openCar: venue:"+venueId);
		// Same guest gate as openFriends.
		if (isGuest)
		{
			ServiceNotification.showNotificationGuestRegistration(this);
		}
		else
			{
			Intent intent = new Intent(this, CarsInVenueActivity.class);
			startActivity(intent);
		}
	}

	private void loadVenueFloors()
	{
		// Offline, the sync is skipped but positioning is still offered from local data, and then
		// the no-internet dialog is shown. Online, the sync screen gets the venue id as a string
		// and reports back to onActivityResult under SYNC_REQUEST_CODE.
		if (!ConnectionUtil.isNetworkConnected(this))
		{
			startPositioningInVenue();
			showDialogNoInternetConnection();
		}
		else
		{
			Intent intent = new Intent(this, SyncDataActivity.class);
			intent.putExtra(SyncDataActivity.EXTRA_VENUE_ID, String.valueOf(selectedVenue.getId()));
			startActivityForResult(intent, SyncDataActivity.SYNC_REQUEST_CODE);
		}
	}

	public void forcedStartPositioningInVenue()
	{
		Crashlytics.log(android.util.Log.DEBUG, TAG, "forcedStartPositioningInVenue: venue:"+venueId);
		// Posts the start request on the event bus, carrying the venue id as a string.
		BusProvider.getInstance().post(new StartPositioningInVenue(String.valueOf(selectedVenue.getId())));
	}

	public boolean needForcedPositioningInVenue()
	{
		// All of these must hold: the device sensor is not missing, no indoor-location venue is
		// stored (-1), the user is within the venue radius, and the venue has both a non-empty
		// positioning key and a non-empty secret. Short-circuiting means the floor query below
		// runs only when they all pass.
		if (!PreferencesManager.isSensorMissing(this) && PreferencesManager.getIndoorLocationVenue(this) == -1 && isCurrentLocationInsideVenue() &&
				!TextUtils.isEmpty(selectedVenue.getIndoorAtlasApiKey()) && !TextUtils.isEmpty(selectedVenue.getIndoorAtlasSecret()))
		{
			List<FloorObject> list =
					FloorDBSession.getIndoorAtlasFloorsOfVenue(this, String.valueOf(selectedVenue.getId()));
			// At least one indoor-positioning floor must be stored for the venue. The clear() call
			// only empties this local list before returning true.
			if (list != null && list.size() > 0)
			{
				list.clear();
				return true;
			}
		}

		return false;
	}

	private void startPositioningInVenue() {
		// In low-battery state the user gets a notification, and the positioning prompt is never
		// shown.
		if (PreferencesManager.isLowBatteryState(this))
		{
			ServiceNotification.showNotificationLowBattery(this);
			return;
		}

		// Yes starts positioning at once. No stores the UserDisable manual-positioning state and
		// closes the dialog.
		if (needForcedPositioningInVenue() && SubscriptionUtil.checkFeatureAvailability(this, SubscriptionUtil.FeatureType.FeatureTypePositioning, venueId))
		{
			DialogUtil.showYesNoAlert(this, "", this.getString(R.string.start_position_in_venue, selectedVenue.getName()),

					(dialog, id) -> forcedStartPositioningInVenue(),
					(dialog, id) -> {
						PreferencesManager.enableManualPositioning(this, PreferencesManager.ManualPositionState.UserDisable);
						dialog.dismiss();
					}).show();

		}
	}

	/**
	 * Method to apply theme for screen elements.
	 * @param theme - object with theme data.
	 */
	private void applyTheme(ThemeObject theme)
	{
		// A welcome text replaces the venue name and takes the welcome colour; without one, only
		// the title colour is applied to the name. A null theme field leaves that view as it was.
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		if (theme.getWelcome_text() != null)
		{
			venueNameTextView.setText(theme.getWelcome_text());
			if (theme.getWelcome_text_color() != null)
			{
				venueNameTextView.setTextColor(Color.parseColor(theme.getWelcome_text_color()));
			}
		}
		else
		{
			if (theme.getTitle_color() != null)
			{
				venueNameTextView.setTextColor(Color.parseColor(theme.getTitle_color()));
			}
		}

		if (theme.getBackground_color() != null)
		{
			// The colour is set as the view background, so it shows behind or around the
			// background image.
			backgroundImage.setBackgroundColor(Color.parseColor(theme.getBackground_color()));
		}

		if (theme.getBackground_image_url() != null)
		{
			backgroundImage.setImageURI(Uri.parse(theme.getBackground_image_url()));
		}

		if (theme.getLogo_image_url() != null)
		{
			// A theme logo replaces the venue logo set earlier by showVenueLogo, at the same
			// square size.
			ImagesUtil.setImageWithSize(Uri.parse(theme.getLogo_image_url()), venueLogoView, getResources().getDimensionPixelSize(R.dimen.venue_header_logo_size), getResources().getDimensionPixelSize(R.dimen.venue_header_logo_size));
		}

		if (theme.getChild_color() != null)
		{
			// Each button's icon and label share one theme colour.
			myChildImageView.setImageDrawable(applyColorFilter(ResourcesCompat.getDrawable(getResources(), R.drawable.child_button_icon, null), Color.parseColor(theme.getChild_color())));
			myChildTextView.setTextColor(Color.parseColor(theme.getChild_color()));
		}

		if (theme.getCar_color() != null)
		{
			myCarImageView.setImageDrawable(applyColorFilter(ResourcesCompat.getDrawable(getResources(), R.drawable.car_button_icon, null), Color.parseColor(theme.getCar_color())));
			myCarTextView.setTextColor(Color.parseColor(theme.getCar_color()));
		}
		if (theme.getFriend_color() != null)
		{
			myFriendImageView.setImageDrawable(applyColorFilter(ResourcesCompat.getDrawable(getResources(), R.drawable.friend_button_icon, null), Color.parseColor(theme.getFriend_color())));
			myFriendsTextView.setTextColor(Color.parseColor(theme.getFriend_color()));
		}

		if (theme.getCategories_color() != null)
		{
			categoriesImageView.setImageDrawable(applyColorFilter(ResourcesCompat.getDrawable(getResources(), R.drawable.category_button_icon, null), Color.parseColor(theme.getCategories_color())));
			categoriesTextView.setTextColor(Color.parseColor(theme.getCategories_color()));
		}
	}

	/**
	 * Default colors used when no applied theme exists for the venue.
	 * */
	private void setDefaultTheme(int primaryColor, int blackColor){
		// Called when the venue has no applied theme row. Icons are tinted primary, labels are
		// black, and the name and background are white.
		myChildImageView.setImageDrawable(applyColorFilter(ResourcesCompat.getDrawable(getResources(), R.drawable.child_button_icon, null), primaryColor));
        myCarImageView.setImageDrawable(applyColorFilter(ResourcesCompat.getDrawable(getResources(), R.drawable.car_button_icon, null), primaryColor));
        myFriendImageView.setImageDrawable(applyColorFilter(ResourcesCompat.getDrawable(getResources(), R.drawable.friend_button_icon, null), primaryColor));
        categoriesImageView.setImageDrawable(applyColorFilter(ResourcesCompat.getDrawable(getResources(), R.drawable.category_button_icon, null), primaryColor));

        myFriendsTextView.setTextColor(blackColor);
        myCarTextView.setTextColor(blackColor);
        categoriesTextView.setTextColor(blackColor);
        myChildTextView.setTextColor(blackColor);
        venueNameTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        backgroundImage.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }


	public boolean isCurrentLocationInsideVenue() {
		final float currentLat = PreferencesManager.getLastLatitude(this);
		final float currentLong = PreferencesManager.getLastLongitude(this);
		// A missing coordinate becomes -200, which is outside any real latitude or longitude.
		// Double.parseDouble throws on a non-numeric string. Example: a computed distance of 320 m
		// returns true, and 500 m also returns true.
		double venueLat = selectedVenue.getLatitude() == null ? -200 : Double.parseDouble(selectedVenue.getLatitude());
		double venueLong = selectedVenue.getLongitude() == null ? -200 : Double.parseDouble(selectedVenue.getLongitude());
		return MathUtil.distanceInM(currentLat, currentLong, venueLat, venueLong) <= IN_VENUE_RADIUS_DISTANCE_IN_METERS;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader loader = null;
		// Only the theme token is handled; any other id gets a null loader.
		if (id == ThemeDBSession.ThemeQueryDetail.TOKEN)
		{
			// Selects the theme rows for this venue whose status is 'applied'. The pattern has no
			// wildcards, so it matches only that word.
			String where = ("mall_id = " + venueId + " AND status LIKE 'applied'").trim();
			loader = new CursorLoader(this, Contract.ThemeTable.contentUri, ThemeDBSession.ThemeQueryDetail.PROJECTION, where, null, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// A fresh ThemeObject is built on every load, so fields from an earlier venue's theme do
		// not carry over.
		themeObject = new ThemeObject();

		if (data != null)
		{
			if (data.moveToFirst())
			{
				// Every row overwrites the same fields, so with two applied rows the second row's
				// values win. The column indexes must follow the order of
				// ThemeQueryDetail.PROJECTION; indexes 0, 1, 3 and 4 are not read.
				do
				{
					themeObject.setTitle(data.getString(2));
					themeObject.setTitle_color(data.getString(5));
					themeObject.setBackground_color(data.getString(6));
					themeObject.setChild_color(data.getString(7));
					themeObject.setCar_color(data.getString(8));
					themeObject.setFriend_color(data.getString(9));
					themeObject.setCategories_color(data.getString(10));
					themeObject.setWelcome_text(data.getString(11));
					themeObject.setWelcome_text_color(data.getString(12));
					themeObject.setBackground_image_url(data.getString(13));
					themeObject.setLogo_image_url(data.getString(14));
				} while (data.moveToNext());

				applyTheme(themeObject);
			}
			else {
				// An empty result falls back to the defaults. A null cursor changes nothing.
				setDefaultTheme(ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.base_black));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{

	}

	@Subscribe
	public void onSyncCompleted(SynchronizationCompletedEvent event) {
		// Reruns the theme query so that a theme stored by the sync is applied to the screen.
		getLoaderManager().restartLoader(ThemeDBSession.ThemeQueryDetail.TOKEN, null, this);
	}
}
