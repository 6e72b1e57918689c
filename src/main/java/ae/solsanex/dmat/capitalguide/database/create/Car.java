/*
 * Maps a car row to the car table and publishes it under content path car. Every value sits in a
 * private field with no accessors, so ORMLite reads and fills these fields by reflection.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = Car.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = Car.TABLE_NAME)
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = Car.TABLE_NAME,
        type = "ae.solsanex.dmat.capitalguide.provider")
public class Car {

    public static final String TABLE_NAME = "car";

    /**
     * This is the default sort column, used when a provider query names no order of its own.
     */
    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    /**
     * The int is written into a column declared TEXT UNIQUE ON CONFLICT REPLACE. Inserting car_id
     * 7 a second time replaces the earlier car 7 row instead of adding another.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private int car_id;

    @DatabaseField
    private int leave_here;

    @DatabaseField
    private String name;

    @DatabaseField
    private String number;

    @DatabaseField
    private double gps_latitude;

    @DatabaseField
    private double gps_longitude;

    /**
     * The annotation applies to each name, giving three separate int columns x, y and z.
     */
    @DatabaseField
    private int x,y,z;

    @DatabaseField
    private String user_id;

    @DatabaseField
    private String description;

    @DatabaseField
    private String created_at;

    /**
     * Both names get their own text column from this one annotation.
     */
    @DatabaseField
    private String photo_url, photo_url_landscape;

    @DatabaseField
    private String updated_at;

    @DatabaseField
    private int in_mall;
}
