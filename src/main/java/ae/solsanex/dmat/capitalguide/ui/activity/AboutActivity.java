/*
 * Shows an about screen with the app version, build date, server label and an editable ads
 * notification interval, all filled in once from onCreate after the layout is inflated and bound.
 * One button on the layout opens the positioning debug screen, and another saves the interval,
 * typed in minutes, to preferences. The nested helper takes the build time from the timestamp of
 * the classes.dex entry inside the installed package file.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.about_build_version_text)
    protected TextView buildVersionTextView;

    @BindView(R.id.about_build_server_type_text)
    protected TextView serverInfoTextView;

    @BindView(R.id.about_build_build_date_text)
    protected TextView buildDateTextView;

    @BindView(R.id.about_build_build_commit_text)
    protected TextView buildCommitTextView;

    @BindView(R.id.about_build_commit_layout)
    protected RelativeLayout commitLayout;

    @BindView(R.id.about_build_commit_separator)
    protected View separatorView;

    @BindView(R.id.about_position_debug_button)
    protected Button debugPositionButton;

    @BindView(R.id.ads_minutes_edittext)
    protected EditText editText;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        View contentView = inflateLayoutResource(R.layout.activity_about);
        // Binding must come before displayBuildInfo, which writes straight into the bound views.
        ButterKnife.bind(this, contentView);
        setScreenTitle(R.string.about);
        displayBuildInfo();
    }

    /**
     * The version text is versionName plus the version code, so "2.1" with code 14 gives "2.1.14".
     * If versionName is null, the version, date and commit texts stay as laid out.
     */
    private void displayBuildInfo() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            if (version != null) {
                // A build date of 0, returned when the entry can't be read, formats as the epoch
                // day in the device time zone.
                String buildDate = DateUtils.getDate(DateUtils.getBuildDate(this));
                version += "." + versionCode;
                buildVersionTextView.setText(version);
                buildDateTextView.setText(buildDate);
                buildCommitTextView.setText("0c9b490");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String serverInfo;
        if ("prod".equals("prod")) {
            serverInfo = getString(R.string.production_server);
        } else {
            serverInfo = getString(R.string.development_server);
        }
        serverInfoTextView.setText(serverInfo);
        // The commit row and its separator are hidden, so the commit text set above is not shown.
        commitLayout.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        // Comparing these two fixed literals yields false, so the debug button ends up GONE.
        debugPositionButton.setVisibility("release".equals("debug") ? View.VISIBLE : View.GONE);
        editText.setText(String.valueOf(PreferencesManager.getAdsNotifyIntervalInMinutes(this)));
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    @OnClick(R.id.about_position_debug_button)
    protected void onPositioningDebug() {
        Intent debug = new Intent(this, PositioningDemoActivity.class);
        startActivity(debug);
    }

    @OnClick(R.id.ads_minutes_save)
    protected void saveAdsTimeInterval() {
        String timePeriod = editText.getText().toString();
        if (!timePeriod.isEmpty()) {
            try {
                PreferencesManager.saveAdsNotifyIntervalInMinutes(this, Integer.valueOf(timePeriod));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else { // by default set to 1 hour
            editText.setText(String.valueOf(60));
            PreferencesManager.saveAdsNotifyIntervalInMinutes(this, 60);
        }

    }

    static class DateUtils {
        public static String getDate(String dateFormat) {
            Calendar ca = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            return sdf.format(ca.getTime());
        }

        public static String getDate(long currenttimemillis) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            return sdf.format(currenttimemillis);
        }

        /**
         * Opens the APK at sourceDir and returns the modification time of its classes.dex entry.
         * Any failure, including a missing entry that leaves ze null, is logged and yields 0. The
         * finally block closes the zip even when reading the entry throws.
         */
        public static long getBuildDate(Context ctx) {
            long dateInMillis = 0;
            try {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
                ZipFile zf = new ZipFile(ai.sourceDir);
                try {
                    ZipEntry ze = zf.getEntry("classes.dex");
                    dateInMillis = ze.getTime();
                } finally {
                    zf.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return dateInMillis;
        }
    }
}
