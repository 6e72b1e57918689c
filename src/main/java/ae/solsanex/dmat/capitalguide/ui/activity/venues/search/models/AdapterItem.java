/*
 * Holds one row of the venue search list: an id and title tagged with an ItemType, plus a MapPoint
 * carrying the venue id, optional distance and coordinates, and a parent id. Equality depends on
 * id and type, while hashing depends on id alone, so rows of different kinds that share an id are
 * unequal but land in the same hash bucket.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.search.models;

import android.support.annotation.IntDef;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdapterItem {

    public @ItemType
    int type;
    public String id;
    public String title;

    public MapPoint mapPoint;
    public double distance;
    public LatLng latlang;

    public long parentId;


    /**
     * The MapPoint is always created here, so mapPoint is never null after construction; parentId
     * stays 0 with this constructor.
     */
    public AdapterItem(String id, String title, int type, long venueId) {
        this.id = id;
        this.title = title;
        this.type = type;
        mapPoint = new MapPoint();
        this.mapPoint.venueId = venueId;

    }

    public AdapterItem(String id, String title, int type, long venueId, long parentId) {
        this.id = id;
        this.title = title;
        this.type = type;
        mapPoint = new MapPoint();
        this.mapPoint.venueId = venueId;
        this.parentId = parentId;
    }


    /**
     * Ids match when both are null or equal strings, and the types must also match; for example a
     * TYPE row and a CATEGORY row both with id "7" are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof AdapterItem)) return false;

        AdapterItem that = (AdapterItem) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return (type == that.type);

    }

    @Override
    public int hashCode() {
        // Hashes the id only, which stays consistent with equals because equal items always share
        // the same id.
        return (id != null ? id.hashCode() : 0);
    }

    /**
     * Source-retained int constants for the row kind; the last three get the same public static
     * final modifiers implicitly as interface fields.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ItemType.TYPE, ItemType.CATEGORY, ItemType.FACILITY, ItemType.PRODUCT, ItemType.VENUE, ItemType.SPACE})
    public @interface ItemType {
        public static final int TYPE = 0;
        public static final int CATEGORY = 1;
        public static final int FACILITY = 2;

        int PRODUCT = 3;
        int VENUE = 4;
        int SPACE = 5;
    }
}
