/*
 * First screen of the sign flow. The sign-in and sign-up buttons open SignSelectTypeActivity with
 * LOGIN or REGISTRATION in SIGN_TYPE. A third control signs in as a guest through AuthInteractor
 * and opens VenuesMapActivity in a fresh task. When the saved rejected API version is "v3", an
 * update dialog appears, and dismissing it ends the process. The contact line turns the trailing
 * email address into a tappable link. onDestroy releases the guest login subscription and the view
 * bindings.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.sign;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.domain.auth.AuthInteractor;
import ae.solsanex.dmat.capitalguide.ui.activity.VenuesMapActivity;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WelcomeActivity extends BaseSignActivity {

    @BindView(R.id.welcome_button_sign_in)
    protected AppCompatButton buttonSignIn;

    @BindView(R.id.welcome_button_sign_up)
    protected AppCompatButton buttonSignUp;

    @BindView(R.id.welcome_text_view_contact_us)
    protected TextView textViewContactUs;

    /**
     * Holds the guest login request so that a repeat tap or onDestroy can cancel it.
     */
    private Subscription subscription;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflateLayoutResource(R.layout.activity_welcome);
        unbinder = ButterKnife.bind(this, rootView);

        // Only the exact value "v3" shows the update prompt. Null or any other value skips it.
        if (PreferencesManager.getRegectedVersionApi(this) != null && "v3".equals(PreferencesManager.getRegectedVersionApi(this))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(DialogUtil.getLinkedFieldTextViewWithText(this, getString(R.string.update_app_version)));
            builder.setPositiveButton(R.string.update, (dialogInterface, i) -> {
                final String appPackageName = getPackageName();
                try {
                    // The market: URI opens the store app. If no activity handles it, the web
                    // store link with the same package name is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            });
            // Any dismissal, including after tapping Update, ends the process with System.exit(0).
            builder.setOnDismissListener(di -> System.exit(0));
            builder.create().show();
        }

        hideToolBar();
        configContactUsInfo();
    }

    @Override
    public void onDestroy() {

        // Cancelling first stops a pending guest login's callbacks before the views are unbound.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        unbinder.unbind();

        super.onDestroy();
    }

    @OnClick(R.id.welcome_button_sign_up)
    public void signUp() {
        Intent intent = new Intent(this, SignSelectTypeActivity.class).putExtra(SIGN_TYPE, Types.REGISTRATION);
        startActivityWithTransition(intent);
    }

    @OnClick(R.id.welcome_button_sign_in)
    public void signIn(){
        startActivityWithTransition(new Intent(this, SignSelectTypeActivity.class).putExtra(SIGN_TYPE, Types.LOGIN));
    }

    @OnClick(R.id.text_view_continue_without_login)
    public void continueWithoutLogin() {

        // A guest request still in flight is cancelled, so only the latest tap's result is
        // handled.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

        showProgress(getString(R.string.loading_wait));

        subscription = new AuthInteractor(this)

                .loginWithGuestRole(PreferencesManager.getGuestId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> {
                    // The first value of the result is the success flag. Null or false leaves
                    // guest mode off and shows a failure alert. True enables guest mode and opens
                    // the map as the root of a new task, which clears this screen.
                    if (result == null || !result.first) {
                        PreferencesManager.enableGuestMode(this, false);

                        DialogUtil.getAlert(this, "", getString(R.string.error_status_failed)).show();
                    } else {
                        PreferencesManager.enableGuestMode(this, true);
                        startActivity(new Intent(getApplicationContext(), VenuesMapActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                })
                .doOnCompleted(this::hideProgressView)
                .doOnError(throwable -> {
                    hideProgressView();
                    DialogUtil.getAlert(this, "", getString(R.string.error_status_failed)).show();
                })
                .subscribe(booleanStringPair -> {
                }, Throwable::printStackTrace);

    }

    private void configContactUsInfo() {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens a chooser of mail apps for a mailto: intent, prefilled with the
                // partnership subject and the contact address as recipient.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.partnership_subject));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.contact_email)});
                startActivity(Intent.createChooser(intent, "Send"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline and colours the text with button_color_text.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(WelcomeActivity.this, R.color.button_color_text));
            }
        };

        String contactEmail = getString(R.string.contact_email);
        String contactInfo = getString(R.string.partner_info_label, contactEmail);

        SpannableString ss = new SpannableString(contactInfo);
        // The span covers the last contactEmail.length() characters, so the formatted label must
        // end with the email. For example, a 30-character label ending in an 11-character address
        // gives a span from 19 to 30.
        ss.setSpan(clickableSpan, contactInfo.length() - contactEmail.length(), contactInfo.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewContactUs.setText(ss);
        // The span only receives taps through a link movement method.
        textViewContactUs.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
