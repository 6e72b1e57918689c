/*
 * Supplies venue list rows from pairs of a venue and its subscription. Each row is inflated once
 * with a holder of its child views, and every getView call fills it again with the venue's name, a
 * localized distance in kilometres, a logo loaded through ImagesUtil, an access badge and, when
 * needed, a positioning badge. Both badges depend on the venue's access code and on the layout
 * direction. The backing list is created by addVenueObjects and replaced by clearVenueObjects, and
 * neither method calls notifyDataSetChanged. Each bound row also carries the venue id, name and
 * image URL as view tags.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.adapters;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueObject;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;
import ae.solsanex.dmat.capitalguide.util.LocaleUtil;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class VenueListAdapter extends BaseAdapter {

    /**
     * Stays null until the first addVenueObjects call. getCount and getItem treat null as an empty
     * list, so getView is not reached before a list exists.
     */
    private List<Pair<VenueObject, VenueSubscription>> venueObjects;

    private Context context;


    public VenueListAdapter(Context context){

        this.context = context;
    }

    /**
     * Appends instead of replacing, so successive calls accumulate rows. A null argument counts as
     * empty, so the call still creates the backing list.
     */
    public void addVenueObjects(List<Pair<VenueObject, VenueSubscription>> venueObjects) {
        if(this.venueObjects == null){
            this.venueObjects = new ArrayList<>();
        }
        if(venueObjects == null){
            venueObjects = new ArrayList<>();
        }
        this.venueObjects.addAll(venueObjects);
    }

    /**
     * Replaces the list with a new empty one, so getCount returns zero afterwards rather than
     * falling back to the null case.
     */
    public void clearVenueObjects(){
        this.venueObjects = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return venueObjects != null? venueObjects.size() : 0;
    }

    @Override
    public Pair<VenueObject, VenueSubscription> getItem(int position) {
        return venueObjects != null ? venueObjects.get(position) : null;
    }


    /**
     * The row id is the venue's id string parsed as a long, so an id that is not numeric throws
     * NumberFormatException here.
     */
    @Override
    public long getItemId(int position) {
        return venueObjects != null ? Long.parseLong(venueObjects.get(position).first.getId()) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps whatever the previous binding set, so the steps below overwrite
        // each field on every call.
        if (convertView == null) {
            convertView = createVenueListView(parent);
        }

        final VenueViewHolder venueViewHolder = (VenueViewHolder) convertView.getTag(R.id.view_holder_id);

        VenueObject venueObject = venueObjects.get(position).first;

        venueViewHolder.textViewVenueName.setText(venueObject.getName());

        // A null distance hides the field. An empty string keeps it visible but with blank text.
        if (venueObject.getDistance() != null) {
            venueViewHolder.textViewVenueDistance.setVisibility(View.VISIBLE);
            NumberFormat nf = NumberFormat.getInstance(LocaleUtil.getCurrentLocale(context));
            String distance = venueObject.getDistance();
            if (!TextUtils.isEmpty(distance)) {
                // The distance string is taken as metres, and text that is not numeric throws
                // NumberFormatException.
                double distanceInMeter = Double.valueOf(distance);

                // At 100 metres or more the value becomes kilometres rounded half-up to one
                // decimal, for example 1234 m gives 1.234 and then 1.2, formatted for the current
                // locale and followed by the unit text. Below 100 m a fixed resource text is shown
                // with the unit instead.
                if (distanceInMeter >= 0.1 * 1000) {

                    double distanceInKm = new BigDecimal(distanceInMeter / 1000).
                            setScale(1, BigDecimal.ROUND_HALF_UP).
                            doubleValue();

                    String distanceTxt = nf.format(distanceInKm);
                    venueViewHolder.textViewVenueDistance.setText(distanceTxt + " " + context.getString(R.string.venue_distance_kilometers_unit));

                } else {
                    venueViewHolder.textViewVenueDistance.setText(context.getString(R.string.zero_dot_one_distance) + " " + context.getString(R.string.venue_distance_kilometers_unit));
                }
            } else {
                venueViewHolder.textViewVenueDistance.setText("");
            }
        } else {
            venueViewHolder.textViewVenueDistance.setVisibility(View.GONE);
        }

        String venueImageUrl = venueObject.getImage_url();
        // An empty or null URL clears the drawee with an empty URI, so a recycled row does not
        // keep the previous venue's logo. The size passed here is the fixed 80 by 56, not a value
        // from resources.
        if (!TextUtils.isEmpty(venueImageUrl)) {
            ImagesUtil.setImageWithSize(Uri.parse(venueImageUrl),
                    venueViewHolder.imageViewVenueLogo, 80, 56);
        } else {
            venueViewHolder.imageViewVenueLogo.setImageURI("");
        }


        Configuration config = context.getResources().getConfiguration();
        int venueAccess = venueObject.getAccess();

        // Access codes 0 and 1 each get their own badge, and any other value falls through to the
        // test badge. When the layout is not left-to-right, a mirrored drawable is used and the
        // label is rotated 315 degrees.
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

        // Positioning counts as blocked unless a subscription is present and has indoor mapping
        // enabled, so a null subscription blocks it.
        boolean positioningBlocked = true;
        if (venueObjects.get(position).second != null) {
            if (venueObjects.get(position).second.isIndoorMappingEnabled()) {
                positioningBlocked = false;
            }
        }

        // The position badge is hidden only when the venue supports navigation and positioning is
        // not blocked. Otherwise its background follows the same access-code mapping, with a
        // mirrored drawable and a rotated label when the layout is not left-to-right.
        if (venueObject.isNavigation() && (!positioningBlocked)) {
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

        // These tags let code that holds only the row view read the venue's id, name and image URL
        // without going back to the adapter.
        convertView.setTag(R.id.venue_id_id, venueObject.getId());
        convertView.setTag(R.id.venue_name_id, venueObject.getName());
        convertView.setTag(R.id.venue_image_url, venueObject.getImage_url());

        return convertView;
    }

    /**
     * Inflates the row without attaching it to the parent and looks up its child views once. It
     * stores them in a holder under view_holder_id, which getView reads back. The logo placeholder
     * is set here once per row.
     */
    @NonNull
    public View createVenueListView(ViewGroup parent) {
        final VenueViewHolder venueViewHolder = new VenueViewHolder();
        final View view = LayoutInflater.from(context).inflate(R.layout.item_venue_list, parent, false);
        venueViewHolder.textViewVenueName = (TextView) view.findViewById(R.id.item_venue_text);
        venueViewHolder.textViewVenueDistance = (TextView) view.findViewById(R.id.item_venue_distance);
        venueViewHolder.imageViewVenueLogo = (SimpleDraweeView) view.findViewById(R.id.item_venue_logo);
        venueViewHolder.imageViewVenueLogo.getHierarchy().setPlaceholderImage(R.drawable.def_venue_photo);
        venueViewHolder.tvNavigation = (TextView) view.findViewById(R.id.tvNavigation);
        venueViewHolder.textAccess = (TextView) view.findViewById(R.id.tvAccess);
        venueViewHolder.llAccessContainer = (LinearLayout) view.findViewById(R.id.llAccessContainer);
        venueViewHolder.llPositionContainer = (LinearLayout) view.findViewById(R.id.llPositionContainer);
        view.setTag(R.id.view_holder_id, venueViewHolder);
        return view;
    }

    /**
     * Filled once for each inflated row and reused on every rebind of that row.
     */
    public class VenueViewHolder {
        TextView textViewVenueName;
        TextView textViewVenueDistance;
        SimpleDraweeView imageViewVenueLogo;
        TextView tvNavigation;
        TextView textAccess;
        LinearLayout llAccessContainer;
        LinearLayout llPositionContainer;
    }
}
