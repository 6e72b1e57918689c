/*
 * Completes a pending invite held in InviteModelSingleton. With no stored invite it finishes at
 * once. With no saved user token or id it sends the user to WelcomeActivity, and when offline it
 * falls back to VenuesMapActivity. Otherwise it shows a non-cancelable progress dialog, runs a
 * venues sync, calls the invite-approve API, syncs again and opens the invited mall. The progress
 * dialog is shared state: dismissing it finishes the activity. Each success and error path
 * dismisses it, either directly or when its error alert closes.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.APIConstants;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.InviteResponseModel;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.VenuesSync;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.FinishActivitiesEventExclude;
import ae.solsanex.dmat.capitalguide.events.sync.SynchronizationCompletedEvent;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.sign.model.InviteModelSingleton;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteActivityContinue extends Activity {

    private static final String TAG = "InviteActivity";


    public static final String EXTRA_KEY_INVITE = "EXTRA_KEY_INVITE";
    Context mContext;

    /**
     * Set only on the online path, by startDialogAcceptingInvading. The approval callbacks dismiss
     * it, and that dismissal finishes the activity.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().putExtra("IGNORE_NETWORK", true);
        this.mContext = this;


        InviteModelSingleton inviteModelSingleton = InviteModelSingleton.getInstance();

        // A null instance means there is no stored invite to continue.
        if(inviteModelSingleton == null){
            finish();
        } else if(TextUtils.isEmpty(PreferencesManager.getUserToken(InviteActivityContinue.this)) || TextUtils.isEmpty(PreferencesManager.getUserId(InviteActivityContinue.this))){
            startLogin(inviteModelSingleton);
        } else{

            if(ConnectionUtil.isNetworkConnected(InviteActivityContinue.this)){
                // The dialog must exist before approveInvite runs, because its callbacks call
                // progressDialog.dismiss().
                startDialogAcceptingInvading();
                approveInvite(inviteModelSingleton);
            } else {
                // When offline, the invite stays stored and the map screen opens. This activity
                // finishes one second later.
                startActivity(new Intent(InviteActivityContinue.this, VenuesMapActivity.class));
                new Handler().postDelayed(InviteActivityContinue.this::finish, 1000L);
            }
        }
    }

    private void startLogin(InviteModelSingleton inviteModelSingleton){
        startLoginActivity(inviteModelSingleton);
        // Unlike InviteActivity, this finishes immediately instead of after a delay.
        finish();
    }

    private void startLoginActivity(InviteModelSingleton inviteModelSingleton) {
        BusProvider.getInstance().post(new FinishActivitiesEventExclude(Collections.singletonList(InviteActivityContinue.class.getSimpleName())));
        Intent intent = new Intent(mContext, WelcomeActivity.class);
        // Stores the same mall id and token again, so the invite is still held while the user logs
        // in.
        InviteModelSingleton.createInstance(inviteModelSingleton.getMallId(), inviteModelSingleton.getInviteToken());
        startActivity(intent);
    }


    /**
     * Chains three steps on an io thread. First it runs a venues sync stamped with the current
     * time. For each value that sync emits, it calls the approve endpoint with the saved user
     * token and the invite token. A "success" status starts a second sync, and any other status
     * becomes an error. Results and errors are delivered on the main thread.
     */
    private void approveInvite(InviteModelSingleton inviteModelSingleton){

        VenuesSync venuesSync = new VenuesSync(this);

        venuesSync.getObserverSync(TimeUtil.getCurrentTimeStamp())
                .flatMap(o -> {
                    return new RestClient().getApiService().getInviteApprove(PreferencesManager.getUserToken(this), inviteModelSingleton.getInviteToken())
                            .flatMap(baseResponse -> {
                                if(baseResponse.getStatus().equals("success")){
                                    return venuesSync.getObserverSync(TimeUtil.getCurrentTimeStamp());

                                } else {
                                    // A plain Exception is not a RetrofitError, so onError shows
                                    // the generic message for it.
                                    return Observable.error(new Exception());
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The stored invite is cleared on any failure, before a message is shown.
                        InviteModelSingleton.destroy();
                        e.printStackTrace();

                        if(e instanceof RetrofitError){
                            RetrofitError retrofitError = (RetrofitError) e;
                            // A 422 response carries an error body. Its first error code selects a
                            // string resource from APIConstants.errorMessagesMap. Closing that
                            // alert opens the invited mall if it is already in the local database,
                            // then dismisses the progress dialog.
                            if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 422) {
                                InviteResponseModel errors = (InviteResponseModel) retrofitError.getBodyAs(InviteResponseModel.class);
                                showError(getString(APIConstants.errorMessagesMap.get(errors.getErrors().get(0))), dialog -> {

                                    Venue venue = VenueDBSession.getVenueById(mContext, String.valueOf(inviteModelSingleton.getMallId()));
                                    if (venue != null){
                                        startVenueActivity(venue);
                                    }

                                    progressDialog.dismiss();
                                }).show();
                            } else {
                                // Other HTTP failures and non-Retrofit errors use the map's entry
                                // for the null key as the generic message.
                                showError(getString(APIConstants.errorMessagesMap.get(null)), null).show();
                            }
                        }else{
                                showError(getString(APIConstants.errorMessagesMap.get(null)), null).show();
                        }
                    }

                    @Override
                    public void onNext(Object obj) {

                        // Runs for each value of the final sync. It announces completion, clears
                        // the invite and looks up the invited mall by id in the local venue table.
                        BusProvider.getInstance().post(new SynchronizationCompletedEvent());
                        InviteModelSingleton.destroy();

                        Venue venue = VenueDBSession.getVenueById(mContext, String.valueOf(inviteModelSingleton.getMallId()));
                        if (venue != null){
                            startVenueActivity(venue);
                            progressDialog.dismiss();
                        } else {
                            // This alert uses the default listener, so closing it dismisses the
                            // progress dialog and finishes the activity.
                            showError(getString(R.string.error_mall_unavalable), null).show();
                        }
                    }
                });

    }

    private void startVenueActivity(Venue venue){
        // The finish event excludes this activity and VenuesMapActivity. The venue id is then
        // saved as the current selection before VenueActivity starts.
        BusProvider.getInstance().post(new FinishActivitiesEventExclude(Arrays.asList(InviteActivityContinue.class.getSimpleName(), VenuesMapActivity.class.getSimpleName())));

        PreferencesManager.saveCurrentSelectedVenueId(mContext, String.valueOf(venue.getId()));
        VenueActivity.startActivity(mContext);
    }


    /**
     * The dialog cannot be cancelled, so the user cannot back out during the request. Its dismiss
     * listener makes dismiss() the exit of the online path.
     */
    public void startDialogAcceptingInvading(){
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.accepting_inviting));
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(dialog -> finish());
        progressDialog.show();
    }

    private Dialog showError(String message, DialogInterface.OnDismissListener onDismiss) {
        // When onDismiss is null, closing the alert dismisses the progress dialog, which in turn
        // finishes this activity.
        return DialogUtil.getAlert(InviteActivityContinue.this, getString(R.string.error), message,
                (onDismiss == null) ? dialog -> progressDialog.dismiss() : onDismiss);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
