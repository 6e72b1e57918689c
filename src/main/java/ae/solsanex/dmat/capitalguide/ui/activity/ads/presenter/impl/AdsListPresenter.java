/*
 * Feeds the ads list screen from the ads content provider through a cursor loader. loadData
 * records which ads to show and starts the loader. onCreateLoader builds the query from that
 * choice, and onLoadFinished gives the cursor to an AdsCursorAdapter and tells the view whether
 * any ads were found. handleClick opens the detail screen for a chosen ad, and onDestroy runs
 * UpdateAdsUseCase before dropping the view.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter.impl;

import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.AdsDBSession;
import ae.solsanex.dmat.capitalguide.domain.ads.UpdateAdsUseCase;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.adapters.AdsCursorAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter.IAdsPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.IAdsListView;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl.AdsDetailActivity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;

import java.util.Calendar;
import java.util.TimeZone;

import rx.Subscriber;

public class AdsListPresenter implements IAdsPresenter, LoaderManager.LoaderCallbacks<Cursor> {

    private IAdsListView view;
    private LoaderManager loaderManager;
    private AdsCursorAdapter cursorAdapter;
    /**
     * loadData must set this before the loader is created, because onCreateLoader reads it.
     */
    private IAdsPresenter.AdsType dataType;

    public AdsListPresenter(IAdsListView view, LoaderManager loaderManager) {
        this.view = view;
        this.loaderManager = loaderManager;
        // The adapter starts without a cursor and shows rows once onLoadFinished swaps one in.
        cursorAdapter = new AdsCursorAdapter(view.getContext(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    @Override
    public void loadData(IAdsPresenter.AdsType type) {
        this.dataType = type;
        // initLoader reuses an existing loader with this id, so a later call with a different type
        // doesn't rebuild the query.
        loaderManager.initLoader(AdsDBSession.AdsQuery.TOKEN, null, this);
    }

    @Override
    public void onDestroy() {
        UpdateAdsUseCase useCase = new UpdateAdsUseCase(view.getContext(), true);
        // Results and errors are all ignored, so the outcome of the use case never reaches the
        // screen.
        useCase.execute(new Subscriber() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(Object o) {}
        });
        view = null;
    }

    @Override
    public void handleClick(long hash) {
        // A hash of 0 is treated as no ad and opens nothing.
        if (hash != 0) {
            Intent adsIntent = new Intent(view.getContext(), AdsDetailActivity.class);
            // The detail screen must read the hash under this same key.
            adsIntent.putExtra("ads hash", hash);
            view.getContext().startActivity(adsIntent);
        }
    }

    @Override
    public BaseAdapter getResultListAdapter() {
        return cursorAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == AdsDBSession.AdsQuery.TOKEN) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long currentTime = calendar.getTimeInMillis();

            // Not-viewed mode lists ads with ads_viewed of 0 whatever their expiry. Any other mode
            // lists ads whose expire_time is at or after now, so an ad expiring in a minute is
            // listed and one that expired a second ago isn't.
            String selection = dataType == AdsType.AdsTypeNotViewed ? "ads_viewed=?" : "expire_time>=?";
            String selectionArg = dataType == AdsType.AdsTypeNotViewed ? "0" : String.valueOf(currentTime);
            cursorLoader = new CursorLoader(view.getContext(), Contract.AdsTable.contentUri, AdsDBSession.AdsQuery.PROJECTION,
                    selection, new String[]{selectionArg}, null);
        }
        // Any other loader id returns null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the previous cursor open, and the loader closes it.
        cursorAdapter.swapCursor(data);
        if (data != null && data.getCount() > 0) {
            view.showListResult();
        } else {
            view.showEmptyResult();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading a cursor the loader is about to
        // close.
        cursorAdapter.swapCursor(null);
    }
}
