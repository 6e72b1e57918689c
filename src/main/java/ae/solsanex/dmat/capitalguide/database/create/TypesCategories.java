/*
 * Maps the "types_categories" table, whose rows tie a type_id, a venue_id and a category_id
 * together as numbers, with a generated _id as key and default sort, exposed through the provider
 * URI.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = "types_categories")
@AdditionalAnnotation.DefaultContentUri(authority = "ae.solsanex.dmat.capitalguide", path = "types_categories")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "types_categories", type = "ae.solsanex.dmat.capitalguide.provider")
public class TypesCategories {
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id;

    /**
     * None of the three ids is declared unique, so the same triple can be stored more than once.
     */
    @DatabaseField
    private long type_id;

    @DatabaseField
    private long venue_id;

    @DatabaseField
    private long category_id;
}
