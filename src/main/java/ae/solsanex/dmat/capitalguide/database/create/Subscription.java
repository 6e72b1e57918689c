/*
 * Maps the "subscriptions" table, one row per subscription with a name, a description and six
 * feature switches stored as ints, and exposes it through the content provider URI declared on the
 * class. Switches are written as raw ints through the setters and read either raw or as booleans,
 * where only the value 1 counts as on.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "subscriptions")
@AdditionalAnnotation.DefaultContentUri(authority = "ae.solsanex.dmat.capitalguide", path = "subscriptions")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "subscriptions", type = "ae.solsanex.dmat.capitalguide.provider")
public class Subscription {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int id;

    /**
     * The column is unique with ON CONFLICT REPLACE, so inserting a second row with the same
     * subscription_id deletes the older row and keeps the new one instead of failing.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private int subscription_id;

    @DatabaseField
    private String description;

    @DatabaseField
    private String name;

    /**
     * Each *_on field is a switch kept as an int; callers must store 1 for on, since any other
     * value, for example 2 or -1, reads as off.
     */
    @DatabaseField
    private int search_on;

    @DatabaseField
    private int indoor_mapping_on;

    @DatabaseField
    private int maps_on;

    @DatabaseField
    private int indoor_voice_nav_on;

    @DatabaseField
    private int outdoor_to_indoor_routing_on;

    @DatabaseField
    private int push_notification_on;

    public int getSubscription_id() {
        return subscription_id;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndoor_mapping_on(int indoor_mapping_on) {
        this.indoor_mapping_on = indoor_mapping_on;
    }

    public void setIndoor_voice_nav_on(int indoor_voice_nav_on) {
        this.indoor_voice_nav_on = indoor_voice_nav_on;
    }

    public void setMaps_on(int maps_on) {
        this.maps_on = maps_on;
    }

    public void setOutdoor_to_indoor_routing_on(int outdoor_to_indoor_routing_on) {
        this.outdoor_to_indoor_routing_on = outdoor_to_indoor_routing_on;
    }

    public void setPush_notification_on(int push_notification_on) {
        this.push_notification_on = push_notification_on;
    }

    public void setSearch_on(int search_on) {
        this.search_on = search_on;
    }

    public void setSubscription_id(int subscription_id) {
        this.subscription_id = subscription_id;
    }

    /**
     * Compares with 1 exactly, so 0 and every other number give false.
     */
    public boolean isIndoor_mapping_on() {
        return indoor_mapping_on == 1;
    }

    public boolean isIndoor_voice_nav_on() {
        return indoor_voice_nav_on == 1;
    }

    public boolean isMaps_on() {
        return maps_on == 1;
    }

    public boolean isOutdoor_to_indoor_routing_on() {
        return outdoor_to_indoor_routing_on == 1;
    }

    public boolean isSearch_on() {
        return search_on == 1;
    }

    /**
     * push_notification_on has no int getter, so this boolean view is the only way this class
     * exposes it.
     */
    public boolean isPushNotificationsOn() {
        return push_notification_on == 1;
    }

    public int getIndoor_mapping_on() {
        return indoor_mapping_on;
    }

    public int getIndoor_voice_nav_on() {
        return indoor_voice_nav_on;
    }

    public int getMaps_on() {
        return maps_on;
    }

    public int getOutdoor_to_indoor_routing_on() {
        return outdoor_to_indoor_routing_on;
    }

    public int getSearch_on() {
        return search_on;
    }
}
