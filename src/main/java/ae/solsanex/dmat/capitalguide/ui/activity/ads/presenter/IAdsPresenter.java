package ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter;

import android.widget.BaseAdapter;

public interface IAdsPresenter {

    /**
     * AdsTypeNotViewed selects ads with ads_viewed = 0; AdsTypeAll selects ads that have not
     * expired yet.
     */
    enum AdsType {
        AdsTypeAll,
        AdsTypeNotViewed;
    }

    /**
     * Action which starts data loading.
     */
    void loadData(AdsType dataType);

    /**
     * Action that free resources after Activity destroy.
     */
    void onDestroy();

    /**
     * A hash of 0 is ignored.
     */
    void handleClick(long hash);

    BaseAdapter getResultListAdapter();
}
