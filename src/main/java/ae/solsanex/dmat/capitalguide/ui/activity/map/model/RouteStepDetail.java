/*
 * Describes one leg of a route between two PointRouteObject endpoints and builds the Intents that
 * open the indoor or outdoor map screen for a leg. buildRouteStepDetails splits a from/to pair
 * into an ordered list of legs. The legs depend on whether each endpoint has an indoor point and
 * whether both lie in the same venue, and each leg is labelled with venue names found through
 * getVenueSubscriptionPair. The static start methods store both endpoints, a step type and
 * route-mode flags as extras under the KEY_ constants. Instances are Parcelable, so writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.SubscriptionsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class RouteStepDetail implements Parcelable {

    /**
     * Intent extra keys; the factory methods below write the endpoints, step type and flags under
     * these names, so a screen reading them must use the same constants.
     */
    public static final String KEY_STEP_TYPE = "KEY_STEP_TYPE";
    public static final String KEY_IS_SELECTION_MODE = "KEY_IS_SELECTION_MODE";
    public static final String KEY_IS_ROUTE_MODE = "KEY_IS_ROUTE_MODE";
    public static final String KEY_AUTO_BUILD_ROUTE = "KEY_AUTO_BUILD_ROUTE";
    public static final String KEY_AUTO_NAVIGATE = "auto navigate";
    public static final String KEY_MAIN_MENU_MODE = "main menu mode";
    public static final String KEY_START_POINT_OBJECT = "startPointObject_extra_key";
    public static final String KEY_ENDPOINT_OBJECT = "endpointObject_extra_key";

    int routeStepType = TypeRouteStep.UNDEFINED;
    /**
     * Display labels for the start and end of the leg; buildRouteStepDetails fills them after
     * construction and leaves them null when the venue lookup finds nothing.
     */
    String fromString;
    String destenitionString;
    final PointRouteObject fromPoint;
    final PointRouteObject toPoint;

    public RouteStepDetail(PointRouteObject fromPoint, PointRouteObject toPoint, int routeStepType) {
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
        this.routeStepType = routeStepType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: type, both endpoints, then the
     * two labels. Changing one side without the other misaligns every later field.
     */
    protected RouteStepDetail(Parcel in) {
        routeStepType = in.readInt();
        fromPoint = in.readParcelable(PointRouteObject.class.getClassLoader());
        toPoint = in.readParcelable(PointRouteObject.class.getClassLoader());
        fromString = in.readString();
        destenitionString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(routeStepType);
        dest.writeParcelable(fromPoint, flags);
        dest.writeParcelable(toPoint, flags);
        dest.writeString(fromString);
        dest.writeString(destenitionString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RouteStepDetail> CREATOR = new Parcelable.Creator<RouteStepDetail>() {
        @Override
        public RouteStepDetail createFromParcel(Parcel in) {
            return new RouteStepDetail(in);
        }

        @Override
        public RouteStepDetail[] newArray(int size) {
            return new RouteStepDetail[size];
        }
    };

    /**
     * Int codes for the kind of leg, stored in routeStepType and passed as the KEY_STEP_TYPE
     * extra.
     */
    public interface TypeRouteStep {
        public static final int UNDEFINED = 0;
        public static final int INDOOR_INDOOR = 1;
        public static final int INDOOR_EXIT = 2;
        public static final int OUTDOOR_OUTDOOR = 3;
        public static final int ENTRANCE_INDOOR = 4;
        public static final int POSITION_INDOOR = 5;
    }

    public int getRouteStepType() {
        return routeStepType;
    }

    public String getFromString() {
        return fromString;
    }

    public String getDestenitionString() {
        return destenitionString;
    }

    public PointRouteObject getToPoint() {
        return toPoint;
    }

    public PointRouteObject getFromPoint() {
        return fromPoint;
    }

    /**
     * Always marks the leg as INDOOR_EXIT, whatever the endpoints are, and asks the indoor map to
     * build the route at once in route mode.
     */
    public static Intent startIndoorMapRouteToExit(Context context,
                                                   PointRouteObject from,
                                                   PointRouteObject to) {
        Intent openIndoorMap = new Intent(context, VenueIndoorMapActivity.class);
        openIndoorMap.putExtra(RouteStepDetail.KEY_START_POINT_OBJECT, from);
        openIndoorMap.putExtra(RouteStepDetail.KEY_ENDPOINT_OBJECT, to);
        openIndoorMap.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.INDOOR_EXIT);
        openIndoorMap.putExtra(RouteStepDetail.KEY_AUTO_BUILD_ROUTE, true);
        openIndoorMap.putExtra(RouteStepDetail.KEY_IS_ROUTE_MODE, true);
        return openIndoorMap;
    }

    public static Intent startIndoorMapRouteFromExit(Context context, PointRouteObject from, PointRouteObject to) {
        Intent openIndoorMap = new Intent(context, VenueIndoorMapActivity.class);
        openIndoorMap.putExtra(RouteStepDetail.KEY_START_POINT_OBJECT, from);
        openIndoorMap.putExtra(RouteStepDetail.KEY_ENDPOINT_OBJECT, to);
        // When both endpoints are indoor, a CURRENT_POINT start comes first; otherwise differing
        // venue ids give ENTRANCE_INDOOR and equal ones give INDOOR_INDOOR. For example, a
        // SELECTED_POINT start in venue 3 with a target in venue 7 gives ENTRANCE_INDOOR.
        if (from.indoorPoint != null && to.indoorPoint != null) {
            if (from.type == PointRouteObject.EndpointType.CURRENT_POINT && to.indoorPoint != null) {
                openIndoorMap.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.POSITION_INDOOR);
            } else if (from.indoorPoint.venueId != to.indoorPoint.venueId) {
                openIndoorMap.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.ENTRANCE_INDOOR);
            } else {
                openIndoorMap.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.INDOOR_INDOOR);
            }
        } else if ((from.type == PointRouteObject.EndpointType.CURRENT_POINT
                || from.type == PointRouteObject.EndpointType.SELECTED_POINT) && to.indoorPoint != null) {
            // Here only one endpoint is indoor. A CURRENT_POINT or SELECTED_POINT start with an
            // indoor target counts as POSITION_INDOOR, and any other mix puts no KEY_STEP_TYPE
            // extra at all.
            openIndoorMap.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.POSITION_INDOOR);
        }
        openIndoorMap.putExtra(RouteStepDetail.KEY_AUTO_BUILD_ROUTE, true);
        openIndoorMap.putExtra(RouteStepDetail.KEY_IS_ROUTE_MODE, true);
        return openIndoorMap;
    }

    /**
     * Chooses the step type as startIndoorMapRouteFromExit does, except when only the target is
     * indoor: then only a CURRENT_POINT start yields POSITION_INDOOR, and a SELECTED_POINT start
     * gets no step type.
     */
    public static Intent startIndoorRouteInVenue(Context context, PointRouteObject from, PointRouteObject to) {
        Intent openIndoorMap = new Intent(context, VenueIndoorMapActivity.class);
        openIndoorMap.putExtra(RouteStepDetail.KEY_START_POINT_OBJECT, from);
        openIndoorMap.putExtra(RouteStepDetail.KEY_ENDPOINT_OBJECT, to);
        if (from.indoorPoint != null && to.indoorPoint != null) {
            if (from.type == PointRouteObject.EndpointType.CURRENT_POINT && to.indoorPoint != null) {
                openIndoorMap.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.POSITION_INDOOR);
            } else if (from.indoorPoint.venueId != to.indoorPoint.venueId) {
                openIndoorMap.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.ENTRANCE_INDOOR);
            } else {
                openIndoorMap.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.INDOOR_INDOOR);
            }
        } else if (from.type == PointRouteObject.EndpointType.CURRENT_POINT && to.indoorPoint != null) {
            openIndoorMap.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.POSITION_INDOOR);
        }

        openIndoorMap.putExtra(RouteStepDetail.KEY_AUTO_BUILD_ROUTE, true);
        openIndoorMap.putExtra(RouteStepDetail.KEY_IS_ROUTE_MODE, true);
        return openIndoorMap;
    }

    /**
     * Targets BaseGpsLocationActivity instead of the indoor map, always as OUTDOOR_OUTDOOR, and
     * sets KEY_AUTO_NAVIGATE instead of KEY_AUTO_BUILD_ROUTE.
     */
    public static Intent startOutDoorOutDoor(Context context, PointRouteObject from, PointRouteObject to) {
        Intent startOutDoorWithGoogleMapsIntent = new Intent(context, BaseGpsLocationActivity.class);
        startOutDoorWithGoogleMapsIntent.putExtra(RouteStepDetail.KEY_START_POINT_OBJECT, from);
        startOutDoorWithGoogleMapsIntent.putExtra(RouteStepDetail.KEY_ENDPOINT_OBJECT, to);
        startOutDoorWithGoogleMapsIntent.putExtra(RouteStepDetail.KEY_STEP_TYPE, TypeRouteStep.OUTDOOR_OUTDOOR);
        startOutDoorWithGoogleMapsIntent.putExtra(RouteStepDetail.KEY_AUTO_NAVIGATE, true);
        startOutDoorWithGoogleMapsIntent.putExtra(RouteStepDetail.KEY_IS_ROUTE_MODE, true);
        return startOutDoorWithGoogleMapsIntent;
    }

    /**
     * Returns the legs in travel order. Every leg holds the same from and to objects; only the
     * type and labels differ. Two indoor points in one venue give one INDOOR_INDOOR leg. Indoor
     * points in different venues give an optional INDOOR_EXIT, then OUTDOOR_OUTDOOR, then an
     * optional POSITION_INDOOR or ENTRANCE_INDOOR leg. One indoor end gives the matching part of
     * that sequence, and no indoor end gives a single OUTDOOR_OUTDOOR leg.
     */
    public static List<RouteStepDetail> buildRouteStepDetails(Context context, PointRouteObject from, PointRouteObject to) {
        List<RouteStepDetail> routeStepDetails = new ArrayList<>();

        // A missing endpoint yields an empty list rather than an exception.
        if (from == null || to == null) return routeStepDetails;

        // Each format below receives the venue name as its only argument through String.format.
        final String startPointFormat = context.getString(R.string.route_step_start_point);
        final String lastPointFormat = context.getString(R.string.route_step_last_point);
        final String nearestExitFormat = context.getString(R.string.route_point_nearest);
        final String entrenceFormat = context.getString(R.string.route_setep_entrance);

        if (from.indoorPoint != null && to.indoorPoint != null) {
            // Same venue: a single indoor leg, labelled with the start venue's name at both ends.
            if (from.indoorPoint.venueId == to.indoorPoint.venueId) {//indoor-indoor
                RouteStepDetail indoorToIndoor = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.INDOOR_INDOOR);
                Pair<Venue, VenueSubscription> venueSubscriptionPair = getVenueSubscriptionPair(context, from);
                if (venueSubscriptionPair != null) {
                    indoorToIndoor.fromString = String.format(startPointFormat, venueSubscriptionPair.first.getName());
                    indoorToIndoor.destenitionString = String.format(lastPointFormat, venueSubscriptionPair.first.getName());
                }
                routeStepDetails.add(indoorToIndoor);
            } else {
                // Either lookup may return null; the affected labels then stay null, but the legs
                // are still added.
                Pair<Venue, VenueSubscription> fromPair = getVenueSubscriptionPair(context, from);
                Pair<Venue, VenueSubscription> toPair = getVenueSubscriptionPair(context, to);

                // An exit leg is added only when the start is a point inside a venue; a VENUE
                // start begins outside, so the route goes straight to the outdoor leg.
                if (from.type != PointRouteObject.EndpointType.VENUE) {
                    //if from is indoor
                    RouteStepDetail indoorExit = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.INDOOR_EXIT);
                    if (fromPair != null) {
                        indoorExit.fromString = String.format(startPointFormat, fromPair.first.getName());
                        indoorExit.destenitionString = String.format(nearestExitFormat, fromPair.first.getName());
                    }
                    routeStepDetails.add(indoorExit);
                }

                //outdoor/outdoor
                RouteStepDetail outdoorOutdoor = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.OUTDOOR_OUTDOOR);
                if (fromPair != null) {
                    outdoorOutdoor.fromString = String.format(startPointFormat, fromPair.first.getName());
                }
                if (toPair != null) {
                    outdoorOutdoor.destenitionString = String.format(lastPointFormat, toPair.first.getName());
                }
                routeStepDetails.add(outdoorOutdoor);

                // Likewise a VENUE target ends at the building, so no final indoor leg is added.
                // Example: a SELECTED_POINT start in venue 3 and a space target in venue 7 give
                // INDOOR_EXIT, OUTDOOR_OUTDOOR, ENTRANCE_INDOOR.
                if (to.type != PointRouteObject.EndpointType.VENUE) {
                    // A CURRENT_POINT start turns the last leg into POSITION_INDOOR, with its
                    // start labelled by the start venue, instead of an entrance leg.
                    if (from.type == PointRouteObject.EndpointType.CURRENT_POINT) {
                        RouteStepDetail indoorToPoint = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.POSITION_INDOOR);
                        if (fromPair != null) {
                            indoorToPoint.fromString = String.format(startPointFormat, fromPair.first.getName());
                        }
                        if (toPair != null) {
                            indoorToPoint.destenitionString = String.format(lastPointFormat, toPair.first.getName());
                        }
                        routeStepDetails.add(indoorToPoint);
                    } else {//if to is indoor
                        RouteStepDetail entriesIndoor = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.ENTRANCE_INDOOR);
                        if (toPair != null) {
                            entriesIndoor.fromString = String.format(entrenceFormat, toPair.first.getName());
                        }
                        if (toPair != null) {
                            entriesIndoor.destenitionString = String.format(lastPointFormat, toPair.first.getName());
                        }
                        routeStepDetails.add(entriesIndoor);
                    }
                }
            }
        } else {
            // Plain labels for the end that has no indoor point; they are used as they are, not as
            // formats.
            final String lastPointGps = context.getString(R.string.route_setep_last_gps);
            final String startPointGps = context.getString(R.string.route_step_start_gps);

            // Exactly one endpoint is indoor in this branch, because the both-indoor case was
            // handled above.
            if ((from.indoorPoint != null && to.indoorPoint == null) || from.indoorPoint == null && to.indoorPoint != null) {//indoor - gps or gps - indoor
                if (from.indoorPoint != null && to.indoorPoint == null) {//indoor - gps
                    Pair<Venue, VenueSubscription> fromPair = getVenueSubscriptionPair(context, from);

                    if (from.type != PointRouteObject.EndpointType.VENUE) {
                        //if from is indoor
                        RouteStepDetail indoorExit = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.INDOOR_EXIT);
                        if (fromPair != null) {
                            indoorExit.fromString = String.format(startPointFormat, fromPair.first.getName());
                        }
                        if (fromPair != null) {
                            indoorExit.destenitionString = String.format(nearestExitFormat, fromPair.first.getName());
                        }
                        routeStepDetails.add(indoorExit);
                    }

                    //outdoor/outdoor
                    RouteStepDetail outdoorOutdoor = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.OUTDOOR_OUTDOOR);
                    if (fromPair != null) {
                        outdoorOutdoor.fromString = String.format(startPointFormat, fromPair.first.getName());
                    }
                    // The target has no venue, so the outdoor leg ends at the GPS label.
                    outdoorOutdoor.destenitionString = lastPointGps;
                    routeStepDetails.add(outdoorOutdoor);

                } else {//gps - indoor
                    Pair<Venue, VenueSubscription> toPair = getVenueSubscriptionPair(context, to);

                    //outdoor/outdoor
                    RouteStepDetail outdoorOutdoor = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.OUTDOOR_OUTDOOR);
                    // A route that starts from GPS has no exit leg and begins outdoors.
                    outdoorOutdoor.fromString = startPointGps;
                    if (toPair != null) {
                        outdoorOutdoor.destenitionString = String.format(lastPointFormat, toPair.first.getName());
                    }
                    routeStepDetails.add(outdoorOutdoor);

                    // Unlike the both-indoor branch, the POSITION_INDOOR leg here labels its start
                    // with the target venue's name, because the start has no venue to look up.
                    if (to.type != PointRouteObject.EndpointType.VENUE) {
                        if (from.type == PointRouteObject.EndpointType.CURRENT_POINT) {
                            RouteStepDetail indoorToPoint = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.POSITION_INDOOR);
                            if (toPair != null) {
                                indoorToPoint.fromString = String.format(startPointFormat, toPair.first.getName());
                            }
                            if (toPair != null) {
                                indoorToPoint.destenitionString = String.format(lastPointFormat, toPair.first.getName());
                            }
                            routeStepDetails.add(indoorToPoint);
                        } else {//if to is indoor
                            RouteStepDetail entriesIndoor = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.ENTRANCE_INDOOR);
                            if (toPair != null) {
                                entriesIndoor.fromString = String.format(entrenceFormat, toPair.first.getName());
                            }
                            if (toPair != null) {
                                entriesIndoor.destenitionString = String.format(lastPointFormat, toPair.first.getName());
                            }
                            routeStepDetails.add(entriesIndoor);
                        }
                    }
                }
            } else {//gps-gps
                //outdoor/outdoor
                RouteStepDetail outdoorOutdoor = new RouteStepDetail(from, to, RouteStepDetail.TypeRouteStep.OUTDOOR_OUTDOOR);
                // Neither endpoint is indoor: a single outdoor leg with GPS labels at both ends.
                outdoorOutdoor.fromString = startPointGps;
                outdoorOutdoor.destenitionString = lastPointGps;
                routeStepDetails.add(outdoorOutdoor);
            }
        }

        return routeStepDetails;
    }

    /**
     * Looks up the venue for the point's indoorPoint.venueId and pairs it with that venue's
     * subscription, or returns null when no venue is found. The point must have a non-null
     * indoorPoint, which every caller above checks first.
     */
    @Nullable
    private static Pair<Venue, VenueSubscription> getVenueSubscriptionPair(Context context, PointRouteObject from) {
        Pair<Venue, VenueSubscription> fromPair = null;
        // The numeric venue id goes to the lookup as a decimal string; for example, 42 becomes
        // "42".
        Venue fromVenue = VenueDBSession.getVenueById(context, String.valueOf(from.indoorPoint.venueId));
        if (fromVenue != null) {
            // The subscription result goes into the pair without a check; the callers above read
            // only first, the venue.
            VenueSubscription fromSubscription = SubscriptionsDBSession.getSubscriptionById(context, fromVenue.getSubscriptionId());
            fromPair = new Pair<>(fromVenue, fromSubscription);
        }
        return fromPair;
    }
}
