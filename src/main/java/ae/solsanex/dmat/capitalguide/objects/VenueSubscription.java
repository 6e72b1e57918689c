/*
 * Venue subscription whose feature switches are stored as ints and exposed as booleans, with only
 * the value 1 counting as enabled.
 */
package ae.solsanex.dmat.capitalguide.objects;

public class VenueSubscription {

    private int subscriptionId;

    private String name;

    private String description;

    /**
     * 1 enables the feature; any other value, such as 0 or 2, disables it. The other int flags
     * follow the same rule.
     */
    private int indoorMappingOn;

    private int mapsOn;

    private int searchOn;

    private int outdoorToIndoorRoutingOn;

    private int indoorVoiceNavOn;

    private int pushNotificationsOn;

    /**
     * Every flag defaults to 0, so all features read as disabled until set.
     */
    public VenueSubscription() {}

    public VenueSubscription(int subscriptionId, String name, String description, int indoorMappingOn,
                             int mapsOn, int searchOn, int outdoorToIndoorRoutingOn, int indoorVoiceNavOn, int pushNotificationsOn) {
        this.subscriptionId = subscriptionId;
        this.name = name;
        this.description = description;
        this.indoorMappingOn = indoorMappingOn;
        this.mapsOn = mapsOn;
        this.searchOn = searchOn;
        this.outdoorToIndoorRoutingOn = outdoorToIndoorRoutingOn;
        this.indoorVoiceNavOn = indoorVoiceNavOn;
        this.pushNotificationsOn = pushNotificationsOn;
    }

    /**
     * Returns the field that setSubscriptionId writes.
     */
    public int getSubscription_id() {
        return subscriptionId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndoorMappingOn(int indoorMappingOn) {
        this.indoorMappingOn = indoorMappingOn;
    }

    public void setIndoorVoiceNavOn(int indoorVoiceNavOn) {
        this.indoorVoiceNavOn = indoorVoiceNavOn;
    }

    public void setMapsOn(int mapsOn) {
        this.mapsOn = mapsOn;
    }

    public void setOutdoorToIndoorRoutingOn(int outdoorToIndoorRoutingOn) {
        this.outdoorToIndoorRoutingOn = outdoorToIndoorRoutingOn;
    }

    public void setSearchOn(int searchOn) {
        this.searchOn = searchOn;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /**
     * Example: indoorMappingOn of 1 gives true, 2 gives false; the predicates below behave the
     * same.
     */
    public boolean isIndoorMappingEnabled () {
        return indoorMappingOn == 1;
    }

    public boolean isIndoorVoiceNavEnabled() { return indoorVoiceNavOn == 1 ; }

    /**
     * Backed by mapsOn.
     */
    public boolean isViewMapEnabled() { return mapsOn == 1; }

    public boolean isOutdoorToIndoorRoutingEnabled() { return outdoorToIndoorRoutingOn == 1 ; }

    /**
     * Backed by searchOn.
     */
    public boolean isVenueSearchEnabled() { return searchOn == 1 ; }

    public boolean isPushNotificationsOn() { return pushNotificationsOn == 1; }

    public void setPushNotificationsOn(int pushNotificationsOn) { this.pushNotificationsOn = pushNotificationsOn; }
}
