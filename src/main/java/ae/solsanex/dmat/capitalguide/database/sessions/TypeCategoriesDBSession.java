/*
 * Mirrors venue types and categories into local tables through the app's content provider, and
 * links each venue to its type/category pairs. The save methods turn model lists into
 * ContentValues rows and send each table's rows in a single bulkInsert. The remove methods pass
 * id-based deletion to the shared base helper. queryTypesCategoriesRelations reads the link table
 * back for one venue, filtered to given type and category ids, and groups the matches as type id
 * to category ids. The column names used in the rows must match those of the provider's tables,
 * and the query's projection order fixes the cursor indices it reads.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.type_category.CategoryModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.type_category.TypeCategories;
import ae.solsanex.dmat.capitalguide.api.model.venues.type_category.TypeModel;
import ae.solsanex.dmat.capitalguide.database.Contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypeCategoriesDBSession extends BaseDBSession {

    /**
     * Builds one row per type holding its id, name and description, then inserts all rows in one
     * bulkInsert. A null or empty list skips the provider call entirely.
     */
    public static void saveTypeData(Context context, List<TypeModel> typesSyncList) {
        if (typesSyncList != null && !typesSyncList.isEmpty()) {
            List<ContentValues> values = new ArrayList<>();
            for (TypeModel type : typesSyncList) {
                ContentValues contentValues = new ContentValues();
                Log.i("TAG", "Save type to db with id = " + type.getId());
                contentValues.put("type_id", type.getId());
                contentValues.put("type_name", type.getName());
                contentValues.put("description", type.getDescription());
                values.add(contentValues);
            }
            ContentValues[] valuesArray = new ContentValues[values.size()];
            values.toArray(valuesArray);
            context.getContentResolver().bulkInsert(Contract.TypesTable.contentUri, valuesArray);
        }
    }

    /**
     * Works like saveTypeData but for categories, adding the image_url column to each row.
     */
    public static void saveCategoryData(Context context, List<CategoryModel> categorySyncList) {
        if (categorySyncList != null && !categorySyncList.isEmpty()) {
            List<ContentValues> values = new ArrayList<>();
            for (CategoryModel category : categorySyncList) {
                ContentValues contentValues = new ContentValues();
                Log.i("TAG", "Save type to db with id = " + category.getId());
                contentValues.put("category_id", category.getId());
                contentValues.put("category_name", category.getName());
                contentValues.put("description", category.getDescription());
                contentValues.put("image_url", category.getImageUrl());

                values.add(contentValues);
            }
            ContentValues[] valuesArray = new ContentValues[values.size()];
            values.toArray(valuesArray);
            context.getContentResolver().bulkInsert(Contract.CategoriesTable.contentUri, valuesArray);
        }
    }

    /**
     * Flattens the nested ids into one row per (venue, type, category) triple. For example, type 5
     * with categories [1, 2] for venue 9 yields rows (9,5,1) and (9,5,2). A type whose category
     * list is empty adds no rows.
     */
    public static void saveTypeCategoriesLink(Context context, Long venueId, List<TypeCategories> typeCategories) {
        if (typeCategories != null && typeCategories.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            for (TypeCategories typeCategory : typeCategories) {
                for (Long categoryId : typeCategory.getCategoriesIds()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("venue_id", venueId);
                    contentValues.put("type_id", typeCategory.getTypeId());
                    contentValues.put("category_id", categoryId);
                    values.add(contentValues);
                }
            }
            ContentValues[] valuesArray = new ContentValues[values.size()];
            values.toArray(valuesArray);
            context.getContentResolver().bulkInsert(Contract.TypeCategoryTable.contentUri, valuesArray);
        }
    }

    /**
     * Returns a map from each type id to the category ids linked to it for the given venue,
     * limited to the listed types and categories. With types [3, 7] and categories [10, 11], rows
     * (3,10), (7,10) and (3,11) give {3: [10, 11], 7: [10]}.
     */
    public static HashMap<Long, List<Long>> queryTypesCategoriesRelations(Context context,
                                                                          String venueId,
                                                                          List<Long> types,
                                                                          List<Long> categories) {
        HashMap<Long, List<Long>> typeCategoriesMap = new HashMap<>();

        // An IN clause cannot be built from an empty list, so a null or empty filter returns the
        // empty map without querying.
        if (types == null || types.isEmpty() || categories == null || categories.isEmpty()) {
            return typeCategoriesMap;
        }

        // Selection args in placeholder order: venue id, then type ids, then category ids
        List<String> allAttrs = new ArrayList<>();
        allAttrs.add(venueId);
        int i;
        for (i = 0; i < types.size(); i++) {
            allAttrs.add(String.valueOf(types.get(i)));
        }
        for (i = 0; i < categories.size(); i++) {

            allAttrs.add(String.valueOf(categories.get(i)));
        }

        String[] attrsArray = allAttrs.toArray(new String[allAttrs.size()]);

        // The selection reads venue_id=? AND type_id IN ( ... ) AND category_id IN ( ... ), with
        // makePlaceholders sized to each id list. The placeholder order has to line up with
        // attrsArray.
        Cursor cursor = context.getContentResolver().query(Contract.TypeCategoryTable.contentUri,
                TypesCategoriesRelationQuery.PROJECTION,
                TypesCategoriesRelationQuery.SELECTION_BY_VENUE + " AND " +
                        TypesCategoriesRelationQuery.SELECTION_BY_TYPES + " ( " + makePlaceholders(types.size()) + " )" +
                        " AND " + TypesCategoriesRelationQuery.SELECTION_BY_CATEGORIES + " ( " + makePlaceholders(categories.size()) + " )",
                attrsArray,
                null);
        // If the provider returns a null cursor, the map stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long type = cursor.getLong(TypesCategoriesRelationQuery.TYPE_ID);
                long category = cursor.getLong(TypesCategoriesRelationQuery.CATEGORY_ID);

                // The first row for a type creates its list. Later rows append to that same list
                // instance.
                List<Long> typeCategoriesIds = typeCategoriesMap.get(type);
                if (typeCategoriesIds == null) {
                    typeCategoriesIds = new ArrayList<>();
                }

                typeCategoriesIds.add(category);
                typeCategoriesMap.put(type, typeCategoriesIds);
            }
            cursor.close();
        }
        return typeCategoriesMap;
    }

    /**
     * The base helper does the deletion by id, and type_id names the column the ids are matched
     * against.
     */
    public static void removeTypeData(Context context, List<Long> typesIds) {
        deleteListBaseOnID(context, typesIds, Contract.TypesTable.contentUri, "type_id");
    }

    public static void removeCategoryData(Context context, List<Long> categoryIds) {
        deleteListBaseOnID(context, categoryIds, Contract.CategoriesTable.contentUri, "category_id");
    }

    /**
     * Passes no selection and no arguments, so the provider gets no row filter for the link table.
     */
    public static void deleteRelations(Context context) {
        context.getContentResolver().delete(
                Contract.TypeCategoryTable.contentUri, null, null);
    }

    /**
     * Holds the projection and selection fragments for the link-table query. TYPE_ID and
     * CATEGORY_ID are positions in PROJECTION and must change with it. The IN fragments end with a
     * space so the caller can append the bracketed placeholder list.
     */
    public interface TypesCategoriesRelationQuery {
        String[] PROJECTION = new String[]{
                "type_id",
                "category_id"
        };

        int TYPE_ID = 0;
        int CATEGORY_ID = 1;

        String SELECTION_BY_VENUE = "venue_id=?";
        String SELECTION_BY_TYPES = "type_id IN ";
        String SELECTION_BY_CATEGORIES = "category_id IN ";
    }
}
