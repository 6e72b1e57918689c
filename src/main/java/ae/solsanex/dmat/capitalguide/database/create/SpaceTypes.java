/*
 * Maps one pairing of space_id and type_id to the spaces_types table, published under content path
 * spaces_types.
 */
package ae.solsanex.dmat.capitalguide.database.create;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@DatabaseTable(tableName = SpaceTypes.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(
        authority = "ae.solsanex.dmat.capitalguide",
        path = "spaces_types")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "spaces_types",
        type = "ae.solsanex.dmat.capitalguide.provider")
public class SpaceTypes {

    public static final String TABLE_NAME = "spaces_types";


    /**
     * No other column is unique, so a repeated space_id and type_id pair is added as another row.
     */
    @AdditionalAnnotation.DefaultSortOrder
    @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
    private int id;

    @DatabaseField
    private String space_id;

    @DatabaseField
    private String type_id;
}
