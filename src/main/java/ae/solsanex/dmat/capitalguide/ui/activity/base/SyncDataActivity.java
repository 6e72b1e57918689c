/*
 * Runs a venue sync as a result-returning screen with no layout of its own. onCreate reads a venue
 * id, wires a SyncVenuePresenter to this view and starts the sync. The presenter then calls back
 * to show, update and hide a modal progress dialog. On completion the outcome goes onto the
 * launching intent under RESULT_EXTRA and the activity finishes. The dialog and its progress bar
 * are set and cleared together, so progress updates only land while a dialog is showing.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.ISyncVenuePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.impl.SyncVenuePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ProgressBar;

public class SyncDataActivity extends AppCompatActivity implements ISyncView {

    public static final int SYNC_REQUEST_CODE = 1111;
    public static String RESULT_EXTRA = "result";
    public static String EXTRA_VENUE_ID = "venue_id";

    private String venueId;
    public ISyncVenuePresenter presenter;
    private Dialog loadingDialog;
    private ProgressBar progressBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id arrives as a string extra. Without it venueId stays null, no sync starts, no
        // dialog appears, and nothing here finishes the activity.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_VENUE_ID)) {
            this.venueId = getIntent().getExtras().getString(EXTRA_VENUE_ID);
        }
        presenter = new SyncVenuePresenter();
        presenter.setupWithView(this);
        // Long.valueOf throws NumberFormatException on a non-numeric string, and ids of zero or
        // below start no sync.
        if (venueId != null && Long.valueOf(venueId) > 0) {
            presenter.startSyncForVenue(Long.valueOf(venueId));
        }
    }

    @Override
    public void onDestroy() {
        presenter.destroyView();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showSyncProgress() {
        // Dismissing first means repeated calls leave a single dialog instead of stacking them.
        hideLoadingProgressDialog();
        showLoadingProgressDialog();
    }

    @Override
    public void updateSyncProgress(int progress) {
        updateLoadingProgress(progress);
    }

    @Override
    public void hideSyncProgress() {
        hideLoadingProgressDialog();
    }

    @Override
    public void syncCompleted(ISyncView.SyncResult result) {
        // SyncResult is an enum, so it travels as a Serializable extra on the original intent.
        setResult(Activity.RESULT_OK, getIntent().putExtra(RESULT_EXTRA, result));
        finish();
    }

    private void showLoadingProgressDialog() {
        this.loadingDialog = new Dialog(this);
        this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.loadingDialog.setContentView(R.layout.dialog_progress_bar);
        this.progressBar = (ProgressBar) loadingDialog.findViewById(R.id.sync_progress_bar);
        // Back presses and outside taps cannot close it; within this class only
        // hideLoadingProgressDialog dismisses it.
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.show();
    }

    private void hideLoadingProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
        this.progressBar = null;
    }

    private void updateLoadingProgress(int progress) {
        if (loadingDialog != null && loadingDialog.isShowing() && progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

}
