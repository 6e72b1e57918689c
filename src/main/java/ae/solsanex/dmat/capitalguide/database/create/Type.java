/*
 * Maps the "types" table, one row per type with a name and description, keyed by a
 * database-generated _id and published through the content provider URI on the class.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "types")
@AdditionalAnnotation.DefaultContentUri(authority = "ae.solsanex.dmat.capitalguide", path = "types")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "types", type = "ae.solsanex.dmat.capitalguide.provider")
public class Type {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id;

    /**
     * type_id is unique with ON CONFLICT REPLACE, so inserting a known type_id overwrites the
     * earlier row rather than raising a constraint error.
     */
    @DatabaseField(columnDefinition = " TEXT UNIQUE ON CONFLICT REPLACE", unique = true)
    private String type_id;

    @DatabaseField
    private String description;

    @DatabaseField
    private String type_name;
}
