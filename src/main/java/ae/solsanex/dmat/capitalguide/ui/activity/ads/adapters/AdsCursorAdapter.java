/*
 * Binds rows of an ads cursor to list items that show a title, an image and the minutes left until
 * the ad expires. newView inflates each row through createVenueListView, which stores the row's
 * child views in a holder kept as a tag on the row. bindView reads that holder back and fills the
 * row from the cursor's current position. bindView also tags the row with the ad's hash from
 * column 1, so a caller can read which ad a row shows.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.ads.adapters;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;
import java.util.TimeZone;

public class AdsCursorAdapter extends CursorAdapter {

    /**
     * Context passed at construction and used to inflate rows; inside bindView the context
     * parameter hides this field.
     */
    private Context context;

    /**
     * Caches a row's child views so rebinding a recycled row needs no findViewById calls.
     */
    public class AdsViewHolder {
        TextView adsTitle;
        TextView adsRemainingTime;
        SimpleDraweeView adsImageView;
    }

    public AdsCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView = this.createVenueListView(parent);
        AdsViewHolder viewHolder = (AdsViewHolder)itemView.getTag(R.id.view_holder_id);
        // The placeholder is set once for each inflated row and stays in place each time that row
        // is rebound.
        viewHolder.adsImageView.getHierarchy().setPlaceholderImage(R.drawable.def_ads_image);
        return itemView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AdsViewHolder viewHolder = (AdsViewHolder)view.getTag(R.id.view_holder_id);
        // Columns are read by fixed index (3 title, 4 image URL, 6 expiry in ms, 1 hash), so they
        // must match the order of the projection the cursor was queried with.
        viewHolder.adsTitle.setText(cursor.getString(3));

        String imageUrl = cursor.getString(4);
        // The millisecond time is the same instant in any time zone; GMT only affects the calendar
        // fields.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long currentMs = calendar.getTimeInMillis();
        long expireTimeMS = cursor.getLong(6);
        // Gives the whole minutes left, never below zero, e.g. 1,500,000 ms left gives 25. The same
        // value picks the plural form and fills the text.
        int min = (int)(Math.max(0L, expireTimeMS - currentMs) / 60000L);
        String remainingText = context.getResources().getQuantityString(R.plurals.remaining_time_minutes, min, min);
        viewHolder.adsRemainingTime.setText(remainingText);

        // Setting an empty URI replaces any image left over from an ad this recycled row showed
        // before.
        if (!TextUtils.isEmpty(imageUrl)) {
            int imageListWidth = context.getResources().getDimensionPixelSize(R.dimen.list_image_width);
            int imageListHeight = context.getResources().getDimensionPixelSize(R.dimen.list_image_height);
            ImagesUtil.setImageWithSize(Uri.parse(imageUrl), viewHolder.adsImageView, imageListWidth, imageListHeight);
        } else {
            viewHolder.adsImageView.setImageURI("");
        }

        view.setTag(R.id.ads_hash, cursor.getLong(1));
    }

    @NonNull
    public View createVenueListView(ViewGroup parent) {
        AdsViewHolder viewHolder = new AdsViewHolder();
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.item_ads_list, parent, false);
        viewHolder.adsTitle = (TextView) view.findViewById(R.id.item_ads_text);
        viewHolder.adsRemainingTime = (TextView) view.findViewById(R.id.item_ads_remaining_time);
        viewHolder.adsImageView = (SimpleDraweeView) view.findViewById(R.id.item_ads_image);

        view.setTag(R.id.view_holder_id, viewHolder);

        return view;
    }
}
