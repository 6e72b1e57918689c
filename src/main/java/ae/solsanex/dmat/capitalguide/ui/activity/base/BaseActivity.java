package ae.solsanex.dmat.capitalguide.ui.activity.base;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the app's screens. A screen puts its own layout into the frame with
 * inflateLayoutResource and binds its views against the returned root. The base also offers the
 * title, an optional tab bar under the toolbar, a waiting dialog with a message, a sync dialog with
 * a progress bar, keyboard hiding, the screen transition and the back handling.
 * <p>
 * Every screen is registered on the Otto bus from onCreate to onDestroy, so its @Subscribe methods
 * also receive events while another screen is in front.
 */
public abstract class BaseActivity extends BaseMenuActivity {

    private FrameLayout contentFrame;
    private TabLayout tabLayout;
    private ProgressDialog progressDialog;
    private Dialog loadingDialog;
    private ProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame = (FrameLayout) findViewById(R.id.base_content_frame);
        tabLayout = (TabLayout) findViewById(R.id.base_tab_layout);
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Inflates the screen's layout into the content frame.
     *
     * @return the root of the inflated layout
     */
    protected View inflateLayoutResource(int layoutResId) {
        View contentView = getLayoutInflater().inflate(layoutResId, contentFrame, false);
        contentFrame.addView(contentView);
        return contentView;
    }

    protected void setScreenTitle(int titleResId) {
        setScreenTitle(getString(titleResId));
    }

    protected void setScreenTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    protected void hideToolBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Shows the tab bar under the toolbar; it is hidden until a screen asks for it.
     */
    protected void displayTabLayout() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    protected TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Shows a waiting dialog that the user cannot cancel. A second call while it is showing only
     * changes the message.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the sync dialog with a progress bar (0 to 100). Neither back nor an outside tap can
     * close it.
     */
    protected void showLoadingProgressDialog() {
        this.loadingDialog = new Dialog(this);
        this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.loadingDialog.setContentView(R.layout.dialog_progress_bar);
        this.loadingProgressBar = (ProgressBar) loadingDialog.findViewById(R.id.sync_progress_bar);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.show();
    }

    protected void hideLoadingProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
        this.loadingProgressBar = null;
    }

    /**
     * Progress that arrives while the sync dialog is not showing is dropped.
     */
    protected void updateLoadingProgress(int progress) {
        if (loadingDialog != null && loadingDialog.isShowing() && loadingProgressBar != null) {
            loadingProgressBar.setProgress(progress);
        }
    }

    /**
     * Shows the app's no-connection notice (queued by ServiceNotification).
     */
    protected void showDialogNoInternetConnection() {
        ConnectionUtil.showNoConnectionError(this);
    }

    public void hideSoftKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView == null) {
            focusedView = getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    protected void startActivityWithTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Adds the done and select actions when a screen asks for them through showDoneMenuItem or
     * showSelectionMenuItem; the screen handles their ids itself. They are added only then, so a
     * screen's own item with the same id is not touched.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showDoneMenuItem() || showSelectionMenuItem()) {
            getMenuInflater().inflate(R.menu.base_menu, menu);
            menu.findItem(R.id.action_done).setVisible(showDoneMenuItem());
            menu.findItem(R.id.action_select).setVisible(showSelectionMenuItem());
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean showDoneMenuItem() {
        return false;
    }

    protected boolean showSelectionMenuItem() {
        return false;
    }

    /**
     * Back first closes an open side menu; otherwise handleBackClick decides.
     */
    @Override
    public void onBackPressed() {
        if (!closeNavigationMenu()) {
            handleBackClick();
        }
    }

    /**
     * Default back: leaves the screen. A screen that must stay overrides this.
     */
    protected void handleBackClick() {
        super.onBackPressed();
    }
}
