package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = Ads.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "ads")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "ads",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class Ads {

    public static final String TABLE_NAME = "ads";


    /**
     * The database fills this in on insert, and ORMLite uses it to find the row on update or
     * delete. A value passed to setId therefore decides which row those calls touch.
     */
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    @DatabaseField
    private long expire_time;

    @DatabaseField
    private String ads_image_url;

    @DatabaseField
    private String ads_title;

    @DatabaseField
    private int ads_viewed;

    @DatabaseField
    private long notify_time_ms;

    /**
     * This is the dedupe key. Because of ON CONFLICT REPLACE, inserting a second ad with the same
     * hash deletes the stored row first. The new object's ads_viewed and notify_time_ms then
     * overwrite the old values instead of the insert failing.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private long hash;

    public int getId() {
        return id;
    }

    public long getHash() {
        return hash;
    }

    public long getNotify_time_ms() {
        return notify_time_ms;
    }

    public void setHash(long hash) {
        this.hash = hash;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotify_time_ms(long notify_time_ms) {
        this.notify_time_ms = notify_time_ms;
    }

    public void setAds_viewed(int ads_viewed) {
        this.ads_viewed = ads_viewed;
    }

    public int getAds_viewed() {
        return ads_viewed;
    }

    public String getAds_image_url() {
        return ads_image_url;
    }

    public String getAds_title() {
        return ads_title;
    }

    public void setAds_image_url(String ads_image_url) {
        this.ads_image_url = ads_image_url;
    }

    public void setAds_title(String ads_title) {
        this.ads_title = ads_title;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }
}
