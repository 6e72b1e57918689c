/*
 * Shows one promotion. onCreate binds the layout views, builds an AdsDetailPresenter from the hash
 * extra and asks it to load; the presenter then pushes the venue name, text, image, remaining time
 * or expiry back through the IAdsDetailsView methods. The go-to-venue button hands control to the
 * presenter, which may call startVenueDetailsSync, and the sync screen's result returns through
 * onActivityResult to the presenter. onDestroy stops the presenter before unbinding the views.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter.IAdsDetailPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter.impl.AdsDetailPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.IAdsDetailsView;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.SyncDataActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One ad (promotion), found by the long extra "ads hash": its image, text, venue and the time left
 * until it expires. The button opens the venue's map, after a venue sync when online.
 */
public class AdsDetailActivity extends BaseActivity implements IAdsDetailsView {

    /**
     * Intent extra key, read as a long in onCreate; whoever starts this screen must put a long
     * under this exact key.
     */
    private static final String EXTRA_ADS_HASH = "ads hash";

    @BindView(R.id.ads_detail_image)
    protected SimpleDraweeView adsImageView;
    @BindView(R.id.ads_detail_venue_name)
    protected TextView venueNameText;
    @BindView(R.id.ads_detail_text)
    protected TextView adsText;
    @BindView(R.id.ads_detail_remaining_time)
    protected TextView remainingTimeText;

    private IAdsDetailPresenter presenter;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound against the inflated content view, so every BindView id must exist
        // inside activity_ads_detail.
        View contentView = inflateLayoutResource(R.layout.activity_ads_detail);
        unbinder = ButterKnife.bind(this, contentView);
        setScreenTitle(R.string.label_promotions);

        // A missing extra yields 0, and the presenter receives that as the hash.
        presenter = new AdsDetailPresenter(this, getIntent().getLongExtra(EXTRA_ADS_HASH, 0));
        // Called only after binding, because the presenter fills the bound views through this
        // activity.
        presenter.loadData();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown before the views go.
        presenter.onDestroy();
        // Unbinding clears the bound view fields, so it comes after the presenter is stopped and
        // no later update reaches a cleared view.
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    @OnClick(R.id.ads_detail_go_to_venue_button)
    void onGoToVenueClick() {
        presenter.goToAdsVenue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sync left with back returns no data and nothing to act on.
        if (data != null) {
            // The request code is passed on so the presenter can tell which started screen
            // answered.
            presenter.handleResultWithRequestCode(requestCode, data);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showVenueName(String venueName) {
        venueNameText.setText(venueName);
    }

    @Override
    public void showAdsText(String text) {
        adsText.setText(text);
    }

    @Override
    public void showAdsImage(String imageUrl) {
        // Without a url the placeholder image stays.
        if (!TextUtils.isEmpty(imageUrl)) {
            adsImageView.setImageURI(imageUrl);
        }
    }

    @Override
    public void showExpiredStatus() {
        // Replaces whatever countdown text was shown last.
        remainingTimeText.setText(R.string.ads_expired);
    }

    @Override
    public void updateRemainTime(String remainTime) {
        remainingTimeText.setText(remainTime);
    }

    @Override
    public void startVenueDetailsSync(String venueId) {
        // The venue id travels as a string extra, and the result comes back under
        // SYNC_REQUEST_CODE to onActivityResult.
        Intent intent = new Intent(this, SyncDataActivity.class);
        intent.putExtra(SyncDataActivity.EXTRA_VENUE_ID, venueId);
        startActivityForResult(intent, SyncDataActivity.SYNC_REQUEST_CODE);
    }
}
