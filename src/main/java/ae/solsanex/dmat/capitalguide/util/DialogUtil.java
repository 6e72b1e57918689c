package ae.solsanex.dmat.capitalguide.util;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseMenuActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Util for creating various modals
 */
public class DialogUtil {


    /**
     * Same as the four-argument version, but with no dismiss listener.
     */
    public static Dialog getAlert(final Activity activityContext, final String title, final String message) {
        return getAlert(activityContext, title, message, null);
    }

    /**
     * Creates the dialog with specified title and message and an ok button
     *
     * @param activityContext - Activity context
     * @param title           - The dialog title
     * @param message         - The dialog message
     * @return dialog - Return A modal dialog that helps the user
     */
    public static Dialog getAlert(final Activity activityContext, final String title, final String message, DialogInterface.OnDismissListener onDismissListener) {

        // Needs an Activity context, because a dialog built on the application context has no
        // window token and fails when shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(title);
        builder.setView(getLinkedFieldTextViewWithText(activityContext, message));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        // Set on the built dialog, so it fires on any dismissal: back, outside touch or OK.
        alert.setOnDismissListener(onDismissListener);
        return alert;
    }

    /**
     * Creates the dialog with specified title, display of yes and no buttons
     *
     * @param activityContext         - Activity context
     * @param title                   - The dialog title
     * @param message                 - The dialog message
     * @param onClickListenerPositive - click listener for dialog yes button
     * @param onClickListenerNegative - click listener for dialog no button
     * @return dialog
     */
    public static Dialog showYesNoAlert(Context activityContext,
                                        final String title, final String message,
                                        DialogInterface.OnClickListener onClickListenerPositive,
                                        DialogInterface.OnClickListener onClickListenerNegative) {

        // The dialog is returned without being shown. The caller must call show().
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        // Back and outside touches no longer cancel, so the cancel listener below runs only when
        // code calls cancel() on the dialog.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setView(getLinkedFieldTextViewWithText(activityContext, message));

        builder.setPositiveButton(R.string.yes, onClickListenerPositive);
        builder.setNegativeButton(R.string.no, onClickListenerNegative);

        builder.setOnCancelListener(dialogInterface -> {
            if (onClickListenerNegative != null) {
                // Passes 0 rather than DialogInterface.BUTTON_NEGATIVE, so the negative listener
                // must not branch on the which argument.
                onClickListenerNegative.onClick(dialogInterface, 0);
            }
        });

        AlertDialog alert = builder.create();

        return alert;
    }

    /**
     * Creates the dialog with specified title and display of yes and no buttons
     *
     * @param activityContext          - Activity context
     * @param title                    - The dialog title
     * @param message                  - The dialog message
     * @param onClickListenerPositive  - click listener for dialog yes button
     * @param onClickListenerNegative: click listener for dialog no button
     * @return dialog
     */
    public static AlertDialog getYesNoAlert(Activity activityContext,
                                            String title, String message,
                                            DialogInterface.OnClickListener onClickListenerPositive,
                                            DialogInterface.OnClickListener onClickListenerNegative) {

        // Unlike showYesNoAlert, a cancel is not routed to the negative listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setView(getLinkedFieldTextViewWithText(activityContext, message));

        builder.setPositiveButton(R.string.yes, onClickListenerPositive);
        builder.setNegativeButton(R.string.no, onClickListenerNegative);

        final AlertDialog alert = builder.create();

        return alert;
    }

    /**
     * Creates and shows the dialog with specified title and button titles
     *
     * @param activityContext          - Activity context
     * @param title                    - The dialog title
     * @param message                  - The dialog message
     * @param positiveButtonTitle      - the string of positiveButton
     * @param negativeButtonTitle:     - the string of negativeButton
     * @param onClickListenerPositive: click listener for dialog yes button
     * @param onClickListenerNegative: click listener for dialog no button
     */
    public static void showYesNoAlert(Activity activityContext,
                                      String title, String message,
                                      String positiveButtonTitle,
                                      String negativeButtonTitle,
                                      DialogInterface.OnClickListener onClickListenerPositive,
                                      DialogInterface.OnClickListener onClickListenerNegative) {

        // Shows the dialog at once and returns nothing, so the caller has no handle to dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setView(getLinkedFieldTextViewWithText(activityContext, message));

        builder.setPositiveButton(positiveButtonTitle, onClickListenerPositive);
        builder.setNegativeButton(negativeButtonTitle, onClickListenerNegative);

        final AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Gets text view with clickable url
     *
     * @param c
     * @param message
     * @return text view with the message
     */
    public static TextView getLinkedFieldTextViewWithText(final Context c, final String message) {

        // create the TextView for the message
        TextView messageTextView = new TextView(c);

        // The message is parsed as HTML. Plain text containing '<' or '&' must be escaped first,
        // and newlines collapse to spaces, so line breaks need <br>.
        final SpannableString s = new SpannableString(Html.fromHtml(message));

        // Linkify removes existing URL spans before adding its own. Only web addresses written out
        // in the text become clickable, not anchor hrefs.
        Linkify.addLinks(s, Linkify.WEB_URLS);

        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setText(s);
        // Without this movement method the link spans render but do not respond to taps.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());


        int padding = c.getResources().getDimensionPixelSize(R.dimen.padding_general_alert);

        // The unit defaults to scaled pixels, so the size follows the user's font size setting.
        messageTextView.setTextSize(16);
        messageTextView.setPadding(padding, padding, padding, padding);

        return messageTextView;
    }

    /**
     * Show dialog for granting camera permission in device settings
     *
     * @param context
     */
    public static void showDialogCameraPermissionSettings(Context context) {
        showDialogPermissionSettings(context, context.getString(R.string.dialog_permission_camera));
    }

    /**
     * Show dialog for granting media storage permission in device settings
     *
     * @param context
     */
    public static void showDialogStoragePermissionSettings(Context context) {
        showDialogPermissionSettings(context, context.getString(R.string.dialog_permission_storage));
    }

    /**
     * Show dialog for granting permission in device settings
     *
     * @param context
     */
    public static void showDialogPermissionSettings(Context context, String msg) {
        // The context must be able to show a dialog, which in practice means an Activity.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(getLinkedFieldTextViewWithText(context, msg));
        alertBuilder.setPositiveButton("Settings", (dialogInterface, i) -> {
            // The dialog closes right after opening settings and does not wait for the permission
            // outcome.
            BaseMenuActivity.startInstalledAppDetailsActivity(context);
            dialogInterface.dismiss();
        });
        alertBuilder.setNegativeButton(R.string.close, (dialogInterface, i) -> dialogInterface.dismiss());
        alertBuilder.create().show();
    }
}
