/*
 * Maps the "users" table, one profile per row: names, phone code and number, email, photo URLs and
 * five preference switches stored as ints. The table is registered under the provider authority
 * with its own URI and MIME type, and rows default to _id order.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "users")
@AdditionalAnnotation.DefaultContentUri(authority = "ae.solsanex.dmat.capitalguide", path = "users")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name="users", type="ae.solsanex.dmat.capitalguide.provider")
public class User {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id;

    /**
     * user_id is unique with ON CONFLICT REPLACE, so saving a profile again with the same user_id
     * replaces the older row.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String user_id;

    @DatabaseField
    private String first_name;

    @DatabaseField
    private String last_name;

    @DatabaseField
    private String phone_code;

    @DatabaseField
    private String phone_value;

    @DatabaseField
    private String photo_url;

    @DatabaseField
    private String email;

    /**
     * voiceNav through locationAccess have no getters or setters here, so ORMLite reads and writes
     * them directly through the private fields.
     */
    @DatabaseField
    private int voiceNav;

    @DatabaseField
    private int accept_ads;

    @DatabaseField
    private int sendPush;

    @DatabaseField
    private int profileVisible;

    @DatabaseField
    private int locationAccess;

    @DatabaseField
    private String photo_landscape_url;

}
