package ae.solsanex.dmat.capitalguide.ui.activity.ads.view;

import android.content.Context;

/**
 * View of the ads (promotions) list. AdsListPresenter reports whether its query found any ads.
 */
public interface IAdsListView {

    Context getContext();

    void showListResult();

    void showEmptyResult();
}
