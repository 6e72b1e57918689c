/*
 * Describes one endpoint of a map route and carries it between Android components as a Parcelable.
 * A point holds an id, an EndpointType, optional indoor and GPS positions and an optional payload
 * of any Parcelable class. The Parcel constructor must read fields in the same order writeToParcel
 * writes them, and the payload's runtime class is written just before it. Equality compares type
 * and id, but selected points never compare equal.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;

public class PointRouteObject<T extends Parcelable> implements Parcelable {

    public static final int POINT_DESTINATION_START = 1;

    public static final int POINT_DESTINATION_END = 2;

    public long id;
    public T instance;
    public int routePointDestinationType;
    public EndpointType type;
    public MapPoint indoorPoint;
    public LatLng gps;

    public PointRouteObject() {

    }

    /**
     * An int with no matching EndpointType leaves type null here.
     */
    protected PointRouteObject(Parcel in) {
        id = in.readLong();
        routePointDestinationType = in.readInt();
        type = EndpointType.getById(in.readInt());
        indoorPoint = in.readParcelable(MapPoint.class.getClassLoader());
        gps = in.readParcelable(LatLng.class.getClassLoader());
        // A flag byte of 1 means a payload follows: first its serialized Class, then the payload
        // read with that class's loader.
        boolean hasInstanceObject = in.readByte() == 1;
        if (hasInstanceObject) {
            Class<?> objectsType = (Class<?>) in.readSerializable();
            instance = in.readParcelable(objectsType.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(routePointDestinationType);
        // type must be non-null here, because its numeric id is what gets written.
        dest.writeInt(type.getItemId());
        dest.writeParcelable(indoorPoint, flags);
        dest.writeParcelable(gps, flags);
        dest.writeByte((byte) (instance != null ? 1 : 0));
        if (instance != null) {
            // The runtime class is stored because T is erased, so the reader needs it to choose a
            // class loader.
            Class<?> objectsType = instance.getClass();
            dest.writeSerializable(objectsType);
            dest.writeParcelable(instance, flags);
        }
    }

    public static final Creator<PointRouteObject> CREATOR = new Creator<PointRouteObject>() {
        @Override
        public PointRouteObject createFromParcel(Parcel in) {
            return new PointRouteObject(in);
        }

        @Override
        public PointRouteObject[] newArray(int size) {
            return new PointRouteObject[size];
        }
    };

    /**
     * Equal only for PointRouteObject instances with the same non-selected type and the same id:
     * two VENUE points with id 5 are equal, while a SELECTED_POINT is unequal even to itself.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if(o != null && o instanceof PointRouteObject) {
            PointRouteObject toPoint = (PointRouteObject)o;
            if(type != toPoint.type) {
                result = false;
            } else if(type == EndpointType.SELECTED_POINT) {
                result = false;
            } else {
                result = id == toPoint.id;
            }
        }

        return result;
    }

    public enum EndpointType {

        /**
         * Child consumer
         */
        CHILD(0),

        /**
         * Car
         */
        CAR(1),

        /**
         * Friend destination (venue, person, activity, instance)
         */
        FRIEND(2),

        /**
         * Product endpoint destination
         */
        PRODUCT(3),

        /**
         * Facility endpoint destination
         */
        FACILITY(4),

        /**
         * Venue, endpoint destination
         */
        VENUE(5),

        /**
         * Selected point, custom gps endpoint
         */
        SELECTED_POINT(6),

        CURRENT_POINT(7),

        /**
         * Empty endpoint
         */
        EMPTY(10),

        /**
         * Space endpoint destination
         */
        SPACE(11);

        EndpointType(int item) {
            this.item = item;
        }

        /**
         * Numeric id that gets parcelled; no constant uses 8 or 9.
         */
        int item;

        public int getItemId() {
            return item;
        }

        /**
         * Linear scan over values(); returns null when no constant has the id, such as 8.
         */
        public static EndpointType getById(int id) {
            EndpointType result = null;
            for(EndpointType type : EndpointType.values()) {
                if(type.getItemId() == id) {
                    result = type;
                    break;
                }
            }
            return result;
        }
    }
}
