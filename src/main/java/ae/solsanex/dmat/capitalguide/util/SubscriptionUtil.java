package ae.solsanex.dmat.capitalguide.util;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.SubscriptionsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;
import ae.solsanex.dmat.capitalguide.objects.Venue;
import ae.solsanex.dmat.capitalguide.objects.VenueSubscription;

import android.app.Activity;
import android.content.Context;

/**
 * This class is utility class for managing subscription validation checks
 */

public class SubscriptionUtil {

    public enum FeatureType {
        FeatureTypePositioning,
        FeatureTypeViewMap,
        FeatureTypeSearchProducts,
        FeatureTypeVoiceGuidance,
        FeatureTypeRouting
    }

    /**
     * This method will validate access to a different feature based on the locally stored
     * subscription of the venue
     *
     * @param subscriptionFeature type of feature required
     * @param venueId             venue id
     */
    public static boolean checkFeatureAvailability(Context context, FeatureType subscriptionFeature,
                                                   String venueId) {

        /* Retrieve venue*/
        Venue selectedVenue = VenueDBSession.getVenueById(context, venueId);

        // An unknown venue is not restricted: every feature is allowed when the lookup returns
        // null.
        if (selectedVenue != null) {

            /* Retrieve subscription id of venue */
            int subscriptionId = selectedVenue.getSubscriptionId();

            VenueSubscription venueSubscription = null;

            /* Retrieve venue subscription locally to check feature availability */
            if (subscriptionId > 0) {
                venueSubscription = SubscriptionsDBSession.getSubscriptionById(context, subscriptionId);
            }

            //If subscription object exists
            return venueSubscription != null && validateSubscriptionFeature(venueSubscription, subscriptionFeature);
        }

        return true;
    }

    /**
     * This method will check to which particular feature event will be allowed or visible
     *
     * @param subscription    subscription object
     * @param subscriptionFeature feature enum
     * @return boolean value
     */
    private static boolean validateSubscriptionFeature(VenueSubscription subscription, FeatureType subscriptionFeature) {
        // Each feature maps to one subscription flag: positioning uses indoor mapping and routing
        // uses outdoor-to-indoor routing.
        switch (subscriptionFeature) {
            case FeatureTypePositioning:
                return subscription.isIndoorMappingEnabled();
            case FeatureTypeRouting:
                return subscription.isOutdoorToIndoorRoutingEnabled();
            case FeatureTypeSearchProducts:
                return subscription.isVenueSearchEnabled();
            case FeatureTypeViewMap:
                return subscription.isViewMapEnabled();
            case FeatureTypeVoiceGuidance:
                return subscription.isIndoorVoiceNavEnabled();
        }
        // Reached only by an enum constant with no case, which is denied.
        return false;
    }

    /**
     * This method will show alert info alert regarding subscription map restriction
     *
     * @param activityContext activity context
     */
    public static void showMapRestrictionAlert(Activity activityContext) {
        DialogUtil.getAlert(activityContext,
                activityContext.getString(R.string.info),
                activityContext.getString(R.string.map_limited_message)).show();
    }

    /**
     * This method will show alert info alert regarding subscription search restriction
     *
     * @param activityContext activity context
     */
    public static void showSearchRestrictionAlert(Activity activityContext) {
        DialogUtil.getAlert(activityContext,
                activityContext.getString(R.string.info),
                activityContext.getString(R.string.search_product_facility_limited_message)).show();
    }
}
