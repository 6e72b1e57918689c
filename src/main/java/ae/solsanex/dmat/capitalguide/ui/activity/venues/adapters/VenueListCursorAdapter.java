/*
 * Binds venue rows from a database cursor into the same row layout that VenueListAdapter uses,
 * reading columns by position: 1 is the id, 2 the name, 4 the image URL, 5 the access code, and 6
 * and 8 control the positioning badge. newView inflates the row through createVenueListView and
 * hides its distance block. bindView then fills the name, the logo, the access badge and the
 * position badge and tags the row. venueIdAtPosition reads the id column from the cursor that
 * CursorAdapter.getItem positions.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.adapters;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class VenueListCursorAdapter extends CursorAdapter {


    /**
     * Kept so that createVenueListView can inflate rows. In bindView the context parameter shadows
     * this field.
     */
    private Context context;


    /**
     * The cursor and flags go straight to CursorAdapter, which also allows a null cursor that is
     * swapped in later.
     */
    public VenueListCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {

        View view = createVenueListView(parent);

        VenueViewHolder venueViewHolder = (VenueViewHolder) view.getTag(R.id.view_holder_id);

        venueViewHolder.imageViewVenueLogo.getHierarchy().setPlaceholderImage(R.drawable.def_venue_photo);
        // Cursor rows carry no distance. bindView never touches this block, so it stays hidden
        // each time the row is reused.
        venueViewHolder.distanceLinearLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        VenueViewHolder venueViewHolder = (VenueViewHolder) view.getTag(R.id.view_holder_id);

        // Columns are read by index, so the query's projection must keep the name at 2, the image
        // URL at 4 and the access code at 5.
        String venueName = cursor.getString(2);
        venueViewHolder.textViewVenueName.setText(venueName);

        String venueImageUrl = cursor.getString(4);
        if (!TextUtils.isEmpty(venueImageUrl)) {
            // The logo size comes from dimension resources in pixels, unlike the fixed numbers
            // used by VenueListAdapter.
            int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.list_image_width);
            int imageHeight = context.getResources().getDimensionPixelSize(R.dimen.list_image_height);
            ImagesUtil.setImageWithSize(Uri.parse(venueImageUrl),
                    venueViewHolder.imageViewVenueLogo, imageWidth, imageHeight);
        } else {
            venueViewHolder.imageViewVenueLogo.setImageURI("");
        }

        int venueAccess = cursor.getInt(5);

        Configuration config = context.getResources().getConfiguration();

        // Same mapping as the list adapter: codes 0 and 1 get their own badges and any other value
        // gets the test badge. When the layout is not left-to-right, the drawables are mirrored
        // and the label is rotated 315 degrees.
        if (venueAccess == 0) {
            venueViewHolder.llAccessContainer.setVisibility(View.VISIBLE);
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                venueViewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_public);
            } else {
                venueViewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_public_l);
                venueViewHolder.textAccess.setRotation(315);
            }
            venueViewHolder.textAccess.setText(context.getString(R.string.public_venue));
        } else if (venueAccess == 1) {
            venueViewHolder.llAccessContainer.setVisibility(View.VISIBLE);
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                venueViewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_private_icon);
            } else {
                venueViewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_private_icon_l);
                venueViewHolder.textAccess.setRotation(315);
            }
            venueViewHolder.textAccess.setText(context.getString(R.string.private_venue));
        } else {
            venueViewHolder.llAccessContainer.setVisibility(View.VISIBLE);
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                venueViewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_test_icon);
            } else {
                venueViewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_test_icon_l);
                venueViewHolder.textAccess.setRotation(315);
            }
            venueViewHolder.textAccess.setText(context.getString(R.string.test_venue));
        }

        // The position badge is hidden only when column 6 and column 8 both equal 1. Any other
        // combination shows it, with a background chosen by the access code.
        if (cursor.getInt(6) == 1 && cursor.getInt(8) == 1) {
            venueViewHolder.llPositionContainer.setVisibility(View.GONE);
        } else {
            venueViewHolder.llPositionContainer.setVisibility(View.VISIBLE);

            int drawableId;

            if (venueAccess == 0) {
                drawableId = R.drawable.venue_public_without;
            } else if (venueAccess == 1) {
                drawableId = R.drawable.venue_private_without;
            } else {
                drawableId = R.drawable.venue_test_without;
            }

            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                venueViewHolder.llPositionContainer.setBackgroundResource(drawableId);
            } else {
                if (venueAccess == 0) {
                    drawableId = R.drawable.venue_public_without_l;
                } else if (venueAccess == 1) {
                    drawableId = R.drawable.venue_private_without_l;
                } else {
                    drawableId = R.drawable.venue_test_without_l;
                }
                venueViewHolder.llPositionContainer.setBackgroundResource(drawableId);
                venueViewHolder.tvNavigation.setRotation(315);
            }
        }



        // The id is read as a string from column 1, the same column that venueIdAtPosition uses.
        view.setTag(R.id.venue_id_id, cursor.getString(1));
        view.setTag(R.id.venue_name_id, venueName);
        view.setTag(R.id.venue_image_url, cursor.getString(4));
    }

    /**
     * Inflates a row without attaching it to the parent and stores its child views, including the
     * distance block, in a holder under view_holder_id. newView and bindView both read that holder
     * back.
     */
    @NonNull
    public View createVenueListView(ViewGroup parent) {
        final VenueViewHolder venueViewHolder = new VenueViewHolder();
        final View view = LayoutInflater.from(context).inflate(R.layout.item_venue_list, parent, false);

        venueViewHolder.textViewVenueName = (TextView) view.findViewById(R.id.item_venue_text);
        venueViewHolder.textViewVenueDistance = (TextView) view.findViewById(R.id.item_venue_distance);
        venueViewHolder.distanceLinearLayout = (LinearLayout) view.findViewById(R.id.item_list_distance_layout);
        venueViewHolder.imageViewVenueLogo = (SimpleDraweeView) view.findViewById(R.id.item_venue_logo);
        venueViewHolder.imageViewVenueLogo.getHierarchy().setPlaceholderImage(R.drawable.def_venue_photo);
        venueViewHolder.textAccess = (TextView) view.findViewById(R.id.tvAccess);
        venueViewHolder.tvNavigation = (TextView) view.findViewById(R.id.tvNavigation);
        venueViewHolder.llAccessContainer = (LinearLayout) view.findViewById(R.id.llAccessContainer);
        venueViewHolder.llPositionContainer = (LinearLayout) view.findViewById(R.id.llPositionContainer);

        view.setTag(R.id.view_holder_id, venueViewHolder);

        return view;
    }

    /**
     * Unlike VenueListAdapter's holder, this one also keeps the distance container so that newView
     * can hide it.
     */
    public class VenueViewHolder {
        TextView textViewVenueName;
        TextView textViewVenueDistance;
        SimpleDraweeView imageViewVenueLogo;
        LinearLayout distanceLinearLayout;
        TextView textAccess;
        TextView tvNavigation;
        LinearLayout llAccessContainer;
        LinearLayout llPositionContainer;
    }

    /**
     * CursorAdapter.getItem moves the cursor to the position and returns it, or returns null when
     * no valid cursor is set, and in that case this method also returns null.
     */
    public String venueIdAtPosition(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            return cursor.getString(1);
        }
        return null;
    }
}
