/*
 * Fills a search result list: updateItemsList replaces the rows and sets one SearchCategory for
 * all of them, and getView builds each row from a recycled or newly inflated item_search_list
 * view. The category picks the placeholder photo and type icon; for venues it also shows an access
 * badge and a position badge, using mirrored drawables for right-to-left layouts. Every row gets a
 * location line resolved from the item's in-venue id and time, the local venue database and its
 * GPS coordinates. getView reads category without a null check, so updateItemsList has to run
 * before the list is drawn.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.adapter;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseViewHolder;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;
import ae.solsanex.dmat.capitalguide.util.LocationUtil;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi type List view adapter used for search view
 * **/
public class SearchListAdapter extends BaseAdapter {
	
	/**
	 * Adapter-owned list; updateItemsList copies into it, so later edits to the caller's list do
	 * not reach the rows.
	 */
	private List<SearchItem> items;
	private Context context;
	/**
	 * Shared by all rows; set only through updateItemsList.
	 */
	private SearchCategory category;
	
	public SearchListAdapter(Context context){
		
		this.context = context;
		items = new ArrayList<SearchItem>();
	}

	/**
	 * Replaces the contents rather than appending: old items are cleared, then all given items are
	 * added.
	 */
	public void updateItemsList(List<SearchItem> items, SearchCategory category){
		
		this.category = category;
		
		if(this.items!=null && !this.items.isEmpty()) this.items.clear();

		this.items.addAll(items);
	}

    @Override
    public int getCount() {

        // Yields 0 when the list is empty.
        return (this.items!=null && !this.items.isEmpty()) ? items.size() : 0;
    }

	@Override
	public SearchItem getItem(int position) {
		// Returns null for positions at or past the end rather than throwing.
		return (this.items!=null && this.items.size()>position) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's own id field.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

        SearchItem item = items.get(position);

        SearchViewHolder viewHolder;

		// Recycled rows carry their holder in the tag, which is set at the end of each bind.
		if (convertView != null){
            viewHolder = (SearchViewHolder) convertView.getTag();
		}else{
			LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_search_list, viewGroup, false);
            viewHolder = new SearchViewHolder(convertView);
		}

        int defImageResId = R.drawable.def_venue_photo;
        // Defaults are the venue photo placeholder and the category's own icon; the cases below
        // override them per type.
        int imageLocationId = category.getImageRes();
        // The status badge is hidden for every row first and shown again only for venues, since
        // recycled rows keep their earlier visibility.
        viewHolder.rootStatus.setVisibility(View.GONE);

        switch (category.getType()) {
            case CategoryTypeVenue:
                viewHolder.rootStatus.setVisibility(View.VISIBLE);
                defImageResId = R.drawable.def_venue_photo;
                imageLocationId = R.drawable.mall_icon;
                viewHolder.textViewVenue.setVisibility(View.GONE);
                viewHolder.imageLocationStatus.setVisibility(View.GONE);
                // Access 0 is public, 1 private and any other value test; each picks a badge
                // drawable, with an _l variant and the text rotated 315 degrees in right-to-left
                // layouts.
                int access = item.access;
                int without = 0;
                Configuration configuration = context.getResources().getConfiguration();
                if (access == 0) {
                    // public
                    viewHolder.llAccessContainer.setVisibility(View.VISIBLE);
                    if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        viewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_public_l);
                        viewHolder.textAccess.setRotation(315);
                    } else {
                        viewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_public);
                    }
                    viewHolder.textAccess.setText(context.getString(R.string.public_venue));
                } else if (access == 1) {
                    // private
                    viewHolder.llAccessContainer.setVisibility(View.VISIBLE);
                    if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        viewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_private_icon_l);
                        viewHolder.textAccess.setRotation(315);
                    } else {
                        viewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_private_icon);
                    }

                    viewHolder.textAccess.setText(context.getString(R.string.private_venue));
                } else {
                    // test
                    viewHolder.llAccessContainer.setVisibility(View.VISIBLE);
                    if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        viewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_test_icon_l);
                        viewHolder.textAccess.setRotation(315);
                    } else {
                        viewHolder.llAccessContainer.setBackgroundResource(R.drawable.venue_test_icon);
                    }
                    viewHolder.textAccess.setText(context.getString(R.string.test_venue));
                }
                // The position badge is hidden only when both navigation and map_on are 1;
                // otherwise its drawable follows access and direction, e.g. access 1 in a
                // right-to-left layout gives venue_private_without_l.
                if (item.navigation == 1 && item.map_on == 1) {
                    viewHolder.llPositionContainer.setVisibility(View.GONE);
                } else {
                    viewHolder.llPositionContainer.setVisibility(View.VISIBLE);
                    if (access == 0) {
                        without = R.drawable.venue_public_without;
                    } else if (access == 1) {
                        without = R.drawable.venue_private_without;
                    } else {
                        without = R.drawable.venue_test_without;
                    }
                    // The right-to-left branch overrides the drawable chosen just above.
                    if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        if (access == 0) {
                            without = R.drawable.venue_public_without_l;
                        } else if (access == 1) {
                            without = R.drawable.venue_private_without_l;
                        } else {
                            without = R.drawable.venue_test_without_l;
                        }
                        viewHolder.llPositionContainer.setBackgroundResource(without);
                        viewHolder.tvNavigation.setRotation(315);
                    } else {
                        viewHolder.llPositionContainer.setBackgroundResource(without);
                    }
                }
                break;
            case CategoryTypeProduct:
                defImageResId = R.drawable.def_venue_photo;
                break;
            case CategoryTypeFriend:
                defImageResId = R.drawable.profile_def_image;
                imageLocationId = R.drawable.ic_profile;
                break;
            case CategoryTypeCar:
                defImageResId = R.drawable.def_car_image;
                imageLocationId = R.drawable.ic_car;
                break;
            case CategoryTypeChild:
                defImageResId = R.drawable.profile_def_image;
                imageLocationId = R.drawable.ic_profile;
                break;

            case CategorytypeFacility:
                defImageResId = R.drawable.def_venue_photo;
                break;
        }

        // The placeholder shows while the photo loads or when no photo is given.
        viewHolder.imageViewPhoto.getHierarchy().setPlaceholderImage(defImageResId);
        viewHolder.ivObjectType.setImageResource(imageLocationId);

        // Stores the holder so the next reuse of this view finds it.
        convertView.setTag(viewHolder);
        viewHolder.textViewName.setText(item.name);

        // The photo is requested at list_image_width by list_image_height pixels taken from
        // dimension resources.
        if (!TextUtils.isEmpty(item.imageUrl)) {
            int width = convertView.getResources().getDimensionPixelSize(R.dimen.list_image_width);
            int height = convertView.getResources().getDimensionPixelSize(R.dimen.list_image_height);
            ImagesUtil.setImageWithSize(Uri.parse(item.imageUrl), viewHolder.imageViewPhoto, width, height);
        } else {
            viewHolder.imageViewPhoto.setImageURI("");
        }
        if (!TextUtils.isEmpty(item.description))
            viewHolder.textViewCarNumber.setText(item.description);
        else
            viewHolder.textViewCarNumber.setText(item.description);

        boolean inVenue;
        long mallId = item.inMallId;
        long time = item.inMallTime;
        // Venue membership comes from the item's in-venue id and time; for cars it is replaced by
        // a plain id check, e.g. id -1 gives false and 0 gives true.
        inVenue = LocationUtil.isUserInVenue(String.valueOf(mallId), time);
        if (category.getType() == SearchCategory.CategoryType.CategoryTypeCar) {
            inVenue = mallId > -1;
        }
        // The undefined text stays when neither a venue nor GPS applies.
        String locationText = convertView.getContext().getString(R.string.location_undefined);
        double latitude = item.latitude;
        double longitude = item.longitude;
        // -200 marks a missing GPS coordinate
        final boolean hasGPS = latitude != -200 && longitude != -200;
        // Resolution order: the stored venue's name, then the GPS-only text when coordinates
        // exist, else the undefined text; an unknown venue id with no GPS keeps the undefined
        // text.
        if (inVenue) {
            // Display venue name if inside
            Venue venue = VenueDBSession.getVenueById(convertView.getContext(), String.valueOf(mallId));
            if (venue != null) {
                locationText = venue.getName();
            } else if (hasGPS) {
                // Display GPS if venue is not in the database
                locationText = convertView.getContext().getString(R.string.location_gps_only);
            }
        } else if (hasGPS) {
            // If user not in mall => outdoor location
            locationText = convertView.getContext().getString(R.string.location_gps_only);
        }
        viewHolder.textViewVenue.setText(locationText);
        return convertView;
	}

    /**
     * Maps a category to a default image: product, friend, child, car and facility have their own
     * drawables; a null category or any other type gets def_venue_photo.
     */
    private int defaultIconResource(SearchCategory category) {
        int defaultId = R.drawable.def_venue_photo;
        if (category != null) {
            switch (category.getType()) {
                case CategoryTypeProduct:
                    defaultId = R.drawable.default_product_logo;
                    break;
                case CategoryTypeFriend:
                    defaultId = R.drawable.default_friend_photo;
                    break;
                case CategoryTypeChild:
                    defaultId = R.drawable.profile_def_image;
                    break;
                case CategoryTypeCar:
                    defaultId = R.drawable.def_car_image;
                    break;
                case CategorytypeFacility:
                    defaultId = R.drawable.default_facility_logo;
                    break;
            }
        }
        return defaultId;
    }
	
	static class ViewHolder {
		public TextView title;
		public SimpleDraweeView imageViewPhoto;
	}

    protected static class SearchViewHolder extends BaseViewHolder {
        @BindView(R.id.item_list_title_text)
        public TextView textViewName;
        @BindView(R.id.item_list_description_text)
        public TextView textViewCarNumber;
        @BindView(R.id.item_list_location_text)
        public TextView textViewVenue;
        @BindView(R.id.item_list_location_icon)
        public ImageView imageLocationStatus;
        @BindView(R.id.item_list_photo)
        public SimpleDraweeView imageViewPhoto;
        @BindView(R.id.item_list_location_layout)
        public LinearLayout locationLayout;
        @BindView(R.id.ivObjectType)
        public ImageView ivObjectType;
        @BindView(R.id.llAccessContainer)
        public LinearLayout llAccessContainer;
        @BindView(R.id.tvAccess)
        public TextView textAccess;
        @BindView(R.id.llPositionContainer)
        public LinearLayout llPositionContainer;
        @BindView(R.id.tvNavigation)
        public TextView tvNavigation;
        @BindView(R.id.status_layout_root)
        public RelativeLayout rootStatus;


        public SearchViewHolder(View view) {
            super(view);
        }
    }
}
