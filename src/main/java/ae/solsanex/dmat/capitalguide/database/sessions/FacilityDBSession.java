/*
 * Stores and reads a venue's shops, called facilities here, through the app's content provider,
 * along with their type and category link rows. saveVenueFacilities turns API facility objects
 * into rows, storing wall and entry lists as JSON text, and bulk-inserts shops first, then
 * shop-type links, then shop-category links. The getters query a shops-join-floors URI and rebuild
 * FacilityObject instances, parsing that JSON back into lists. The relation queries return
 * id-to-id maps plus lookup tables of names for search. The nested query interfaces pair each
 * projection with index constants, so reads depend on those two staying in the same order.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.shops.ShopObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.typescategories.TypeCategoryObject;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.domain.search.CategoryItem;
import ae.solsanex.dmat.capitalguide.domain.search.FacilitySearchModel;
import ae.solsanex.dmat.capitalguide.domain.search.TypeItem;
import ae.solsanex.dmat.capitalguide.objects.EntryObject;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacilityDBSession extends BaseDBSession {

    /**
     * Projection for the shops-join-floors URI, where every column except level comes from the
     * shops table. Each index constant below is the position of its column in PROJECTION, so
     * adding or reordering a column means renumbering the constants to match.
     */
    public interface FacilitiesJoinFloorsQuery {
        String[] PROJECTION = {
                Contract.ShopsTable.fullColumnName("shop_id"),        // 0
                Contract.ShopsTable.fullColumnName("shop_name"),      // 1
                Contract.ShopsTable.fullColumnName("color"),          // 2
                Contract.ShopsTable.fullColumnName("description"),    // 3
                Contract.ShopsTable.fullColumnName("image_url"),      // 4
                Contract.ShopsTable.fullColumnName("pxWalls"),        // 5
                Contract.ShopsTable.fullColumnName("floor_id"),       // 6
                Contract.FloorsTable.fullColumnName("level"),         // 7
                Contract.ShopsTable.fullColumnName("entries")         // 8
        };

        /**
         * One bound argument, the venue id. The shop_id is qualified with its table name because
         * the query runs over a join.
         */
        String SELECTION_BY_VENUE_ID = Contract.ShopsTable.fullColumnName("venue_id") + "=?";

        String SELECTION_BY_FACILITY_ID = Contract.ShopsTable.fullColumnName("shop_id") + "=?";

        int FACILITY_ID = 0;
        int FACILITY_NAME = 1;
        int FACILITY_COLOR = 2;
        int FACILITY_DESCRIPTION = 3;
        int FACILITY_IMAGE_URL = 4;
        /**
         * Index 5 reads the shop's own pxWalls column, which holds the wall list as JSON text, not
         * a floor column.
         */
        int FACILITY_FLOOR_WALLS = 5;
        int FACILITY_FLOOR_ID = 6;
        int FACILITY_FLOOR_LEVEL = 7;
        int FACILITY_ENTRIES = 8;

    }

    /**
     * Projection for the shop-types-join-types URI, so that each link row also carries its type
     * name.
     */
    public interface ShopsTypesJoinTypes {
        String[] PROJECTION = {
                Contract.ShopTypesTable.fullColumnName("shop_id"),    // 0
                Contract.ShopTypesTable.fullColumnName("type_id"),    // 1
                Contract.TypesTable.fullColumnName("type_name")       // 2
        };

        /**
         * Only a prefix: callers append " ( " + placeholders + " )" and pass one string argument
         * per shop id.
         */
        String SELECTION_BY_SHOPS_ID = Contract.ShopTypesTable.fullColumnName("shop_id") + " IN ";

        int SHOP_ID = 0;
        int TYPE_ID = 1;
        int TYPE_NAME = 2;
    }

    /**
     * Projection for the shop-categories join URI, so that each link row also carries its category
     * name.
     */
    public interface ShopsCategoriesJoinTypes {
        String[] PROJECTION = {
                Contract.ShopCategoriesTable.fullColumnName("shop_id"),        // 0
                Contract.ShopCategoriesTable.fullColumnName("category_id"),    // 1
                Contract.CategoriesTable.fullColumnName("category_name")       // 2
        };

        String SELECTION_BY_SHOPS_ID = Contract.ShopCategoriesTable.fullColumnName("shop_id") + " IN ";

        int SHOP_ID = 0;
        int CATEGORY_ID = 1;
        int CATEGORY_NAME = 2;
    }

    private interface ShopsTypesQuery {
        String[] PROJECTION = {
                "shop_id",    // 0
                "type_id",    // 1
        };

        String SELECTION_BY_SHOPS = "shop_id IN ";

        int SHOP_ID = 0;
        int TYPE_ID = 1;
    }

    /**
     * Returns null when the cursor is null or has no matching row. Otherwise it builds the
     * facility from the first row only. Its entries and walls are each left null when the stored
     * JSON is null, empty or fails to parse, so callers must handle null lists.
     */
    public static FacilityObject getFacilityWithId(Context context, final String facilityId) {
        FacilityObject facilityObject = null;

        Cursor cursor = context.getContentResolver().query(Contract.ShopsTable.joinFloorsContentUri,
                FacilitiesJoinFloorsQuery.PROJECTION, FacilitiesJoinFloorsQuery.SELECTION_BY_FACILITY_ID,
                new String[]{facilityId}, null);

        if (cursor != null) {
            // The first moveToNext on a new cursor lands on the first row. Any further rows for
            // the same shop_id are ignored.
            if (cursor.moveToNext()) {

                String facility_id = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_ID);
                String facilityName = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_NAME);
                String facilityColor = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_COLOR);
                String facilityDescription = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_DESCRIPTION);
                String facilityImageUrl = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_IMAGE_URL);
                long facilityFloorId = cursor.getLong(FacilitiesJoinFloorsQuery.FACILITY_FLOOR_ID);
                // The level is read as a long and cast to int for the constructor.
                long facilityFloorLevel = cursor.getLong(FacilitiesJoinFloorsQuery.FACILITY_FLOOR_LEVEL);

                facilityObject = new FacilityObject(facility_id, facilityName, facilityDescription,
                        facilityFloorId, (int) facilityFloorLevel, facilityImageUrl, facilityColor);

                String entriesStr = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_ENTRIES);

                List<EntryObject> list = null;

                // TextUtils.isEmpty treats both null and "" as empty, which covers the null that
                // saveVenueFacilities stores when a facility has no entries.
                if (!TextUtils.isEmpty(entriesStr)) {
                    try {
                        Gson gson = new Gson();
                        // An anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds EntryObject instances rather than untyped maps.
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<EntryObject>>() {
                        }.getType();

                        list = gson.fromJson(entriesStr, listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                facilityObject.setEntries(list);

                List<WallModel> wallsList = null;

                // The same variable is reused, now holding the walls JSON from the pxWalls column.
                entriesStr = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_FLOOR_WALLS);

                if (!TextUtils.isEmpty(entriesStr)) {
                    try {
                        Gson gson = new Gson();
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<WallModel>>() {
                        }.getType();

                        wallsList = gson.fromJson(entriesStr, listType);
                    } catch (Exception e) {
                        Log.e(ContentValues.TAG, "getFacilityWithId: ---------------> ", e);
                        e.printStackTrace();
                    }
                }

                facilityObject.setWalls(wallsList);
            }

            // The cursor is closed only on this path; if the null check fails there is nothing to
            // close.
            cursor.close();
        }

        return facilityObject;
    }

    /**
     * Does nothing for a null or empty list. Each facility produces one shops row plus zero or
     * more type and category link rows, all collected in a single pass and then written as up to
     * three bulk inserts. Rows are only inserted here; existing rows are not deleted first, so how
     * clashes are handled depends on the provider's insert behaviour.
     */
    public static void saveVenueFacilities(Context context, final long venueId,
            List<ae.solsanex.dmat.capitalguide.api.model.venues.facility.FacilityObject> facilityObjectsList) {
        if (facilityObjectsList != null && facilityObjectsList.size() > 0) {

            List<ContentValues> cvsForInsert = new ArrayList<ContentValues>();
            List<ContentValues> cvsForShopTypesValues = new ArrayList<ContentValues>();
            List<ContentValues> cvsForShopCategoriesValues = new ArrayList<ContentValues>();

            for (ae.solsanex.dmat.capitalguide.api.model.venues.facility.FacilityObject shopFacilityObject : facilityObjectsList) {

                ContentValues cv = new ContentValues();

                cv.put("shop_id", shopFacilityObject.getId());
                cv.put("shop_name", shopFacilityObject.getName());
                cv.put("description", shopFacilityObject.getDescription());
                cv.put("color", shopFacilityObject.getColor());
                // The facility's image name and image URL are stored in separate columns.
                cv.put("image_name", shopFacilityObject.getImage());
                cv.put("image_url", shopFacilityObject.getImage_url());
                cv.put("floor_id", shopFacilityObject.getFloorId());

                // Walls and entries are serialised to JSON text, and a null list is stored as a
                // SQL null. The readers treat that null as "no list" and leave the field null.
                cv.put("pxWalls", (shopFacilityObject.getPxWalls() != null) ? new Gson().toJson(shopFacilityObject.getPxWalls()) : null);
                cv.put("entries", (shopFacilityObject.getEntries() != null) ? new Gson().toJson(shopFacilityObject.getEntries()) : null);

                // The venue id is copied onto every row so that queryFacilitiesForVenue and
                // queryVenueShop can filter by venue.
                cv.put("venue_id", venueId);


                cvsForInsert.add(cv);

                if (shopFacilityObject.getTypes() != null && !shopFacilityObject.getTypes().isEmpty()) {
                    // The facility id is converted to a Long for the link rows. With types [3, 7]
                    // on shop 12, this adds the rows (12,3) and (12,7).
                    cvsForShopTypesValues.addAll(buildShopTypesRelations(Long.valueOf(shopFacilityObject.getId()), shopFacilityObject.getTypes()));
                }

                //for shop categories
                if (shopFacilityObject.getCategories() != null && !shopFacilityObject.getCategories().isEmpty()) {
                    cvsForShopCategoriesValues.addAll(buildShopCategoriesRelations(Long.valueOf(shopFacilityObject.getId()), shopFacilityObject.getCategories()));
                }
            }

            // Always true here, because the list is non-empty and each facility adds exactly one
            // row. The check mirrors the guards on the two link lists.
            if (!cvsForInsert.isEmpty()) {
                ContentValues[] insertValues = new ContentValues[cvsForInsert.size()];
                cvsForInsert.toArray(insertValues);
                // Shop rows are written before their link rows, which were built in the same loop
                // and so refer to the same shop ids.
                context.getContentResolver().bulkInsert(Contract.ShopsTable.contentUri, insertValues);
            }

            //shop types
            if (!cvsForShopTypesValues.isEmpty()) {
                ContentValues[] insertValues = new ContentValues[cvsForShopTypesValues.size()];
                cvsForShopTypesValues.toArray(insertValues);
                context.getContentResolver().bulkInsert(Contract.ShopTypesTable.contentUri, insertValues);
            }

            //shop categories
            if (!cvsForShopCategoriesValues.isEmpty()) {
                ContentValues[] insertValues = new ContentValues[cvsForShopCategoriesValues.size()];
                cvsForShopCategoriesValues.toArray(insertValues);
                context.getContentResolver().bulkInsert(Contract.ShopCategoriesTable.contentUri, insertValues);
            }
        }
    }

    /**
     * Builds one shop_id/type_id row per type id, in list order. Duplicate ids produce duplicate
     * rows, and a null or empty list gives an empty list, never null.
     */
    private static List<ContentValues> buildShopTypesRelations(final Long shopId, List<Long> types) {

        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();

        if (types != null && types.size() > 0) {
            for (Long typeId : types) {
                ContentValues cv = new ContentValues();

                cv.put("shop_id", shopId);
                cv.put("type_id", typeId);

                contentValuesList.add(cv);

            }
        }

        return contentValuesList;
    }

    /**
     * Same shape as buildShopTypesRelations, but with category_id. Null or empty input yields an
     * empty list.
     */
    private static List<ContentValues> buildShopCategoriesRelations(final Long shopId, List<Long> categories) {

        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();

        if (categories != null && categories.size() > 0) {
            for (Long categoryId : categories) {
                ContentValues cv = new ContentValues();

                cv.put("shop_id", shopId);
                cv.put("category_id", categoryId);

                contentValuesList.add(cv);
            }
        }

        return contentValuesList;
    }

    /**
     * Delegates to the shared BaseDBSession helper, matching the given ids against the shops
     * table's shop_id column.
     */
    public static void deleteFacilitiesWithIds(Context context, List<Long> ids) {
        BaseDBSession.deleteListBaseOnID(context, ids,
                Contract.ShopsTable.contentUri,
                "shop_id");
    }

    /**
     * A null selection removes every row in the shops table through the provider. Link and entry
     * rows are not touched here.
     */
    public static void deleteAll(Context context) {
        context.getContentResolver().delete(Contract.ShopsTable.contentUri, null, null);
    }

    /**
     * Clears both link tables completely, all shop-type and shop-category rows. Shop rows stay.
     */
    public static void deleteFacilityRelations(Context context) {
        context.getContentResolver().delete(Contract.ShopTypesTable.contentUri, null, null);
        context.getContentResolver().delete(Contract.ShopCategoriesTable.contentUri, null, null);

    }

    /**
     * Returns every facility of the venue, one per joined row, in the provider's default order.
     * The result is an empty list, never null, when there are no rows or the cursor is null.
     * Entries and walls are parsed exactly as in getFacilityWithId, with null on empty or bad
     * JSON.
     */
    public static List<FacilityObject> queryFacilitiesForVenue(Context context, final String venueId) {

        List<FacilityObject> list = new ArrayList<FacilityObject>();

        Cursor cursor = context.getContentResolver().query(Contract.ShopsTable.joinFloorsContentUri,
                FacilitiesJoinFloorsQuery.PROJECTION, FacilitiesJoinFloorsQuery.SELECTION_BY_VENUE_ID,
                new String[]{venueId}, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String facilityId = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_ID);
                String facilityName = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_NAME);
                String facilityColor = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_COLOR);
                String facilityDescription = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_DESCRIPTION);
                String facilityImageUrl = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_IMAGE_URL);
                long facilityFloorId = cursor.getLong(FacilitiesJoinFloorsQuery.FACILITY_FLOOR_ID);
                long facilityFloorLevel = cursor.getLong(FacilitiesJoinFloorsQuery.FACILITY_FLOOR_LEVEL);

                FacilityObject facilityObject = new FacilityObject(facilityId, facilityName, facilityDescription,
                        facilityFloorId, (int) facilityFloorLevel, facilityImageUrl, facilityColor);

                String entriesStr = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_ENTRIES);

                // Named list1 so that it does not shadow the result list declared above.
                List<EntryObject> list1 = null;

                if (!TextUtils.isEmpty(entriesStr)) {
                    try {
                        Gson gson = new Gson();
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<EntryObject>>() {
                        }.getType();

                        list1 = gson.fromJson(entriesStr, listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                facilityObject.setEntries(list1);

                entriesStr = cursor.getString(FacilitiesJoinFloorsQuery.FACILITY_FLOOR_WALLS);

                List<WallModel> wallsList = null;

                if (!TextUtils.isEmpty(entriesStr)) {
                    try {
                        Gson gson = new Gson();
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<WallModel>>() {
                        }.getType();

                        wallsList = gson.fromJson(entriesStr, listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                facilityObject.setWalls(wallsList);

                // Facilities are appended even when their JSON fields failed to parse.
                list.add(facilityObject);
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Builds a ShopObject whose type list holds each type linked to the shop. Under each type it
     * lists only categories that the shop itself is also linked to, which is what the second bound
     * shop id in INNER_SELECT restricts. No rows gives an empty ShopObject, never null.
     */
    public static ShopObject getShopTypeCategory(Context context, final String shopId) {

        // Both selection arguments are the same shop id: one matches the shop-type rows, the other
        // feeds the subquery over shop_categories.
        Cursor cursor = context.getContentResolver().query(Contract.ShopTypesTable.
                        joinCategoryContentUri, ShopTypeCategoryQuery.PROJECTION,
                ShopTypeCategoryQuery.INNER_SELECT, new String[]{shopId, shopId}, null, null);

        ShopObject shopObject_Out = new ShopObject();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String typeId = cursor.getString(ShopTypeCategoryQuery.TYPE_ID);
                String typeName = cursor.getString(ShopTypeCategoryQuery.TYPE_NAME);
                String categoryId = cursor.getString(ShopTypeCategoryQuery.CATEGORY_ID);
                String categoryName = cursor.getString(ShopTypeCategoryQuery.CATEGORY_NAME);

                TypeCategoryObject typeObjectIn = new TypeCategoryObject(typeId, typeName);


                // contains and the loop rely on TypeCategoryObject.equals. When a type was already
                // seen, typeObjectIn is swapped for the stored instance, so the category below is
                // added to that existing entry and not to a discarded copy.
                if (shopObject_Out.getTypeList().contains(typeObjectIn)) {
                    for (TypeCategoryObject typeOut : shopObject_Out.getTypeList()) {
                        if (typeObjectIn.equals(typeOut)) {
                            typeObjectIn = typeOut;
                            break;

                        }
                    }
                } else {
                    shopObject_Out.getTypeList().add(typeObjectIn);
                }

                TypeCategoryObject categoryObject = new TypeCategoryObject(categoryId, categoryName);

                // One row per type/category pair means the same category can come back many times.
                // This check keeps each category once per type.
                if (!typeObjectIn.getCategoryList().contains(categoryObject)) {
                    typeObjectIn.getCategoryList().add(categoryObject);
                }
            }

            cursor.close();
        }

        return shopObject_Out;
    }

    /**
     * Returns a pair: a map from shop id to the type ids linked to it, and a map from type id to
     * TypeItem. A null or empty id list skips the query and returns two empty maps. Shops without
     * any type rows are absent from the first map, so a get on it can return null.
     */
    public static Pair<HashMap<Long, List<Long>>, HashMap<Long, TypeItem>> queryShopTypesRelations(
            Context context, final List<Long> shopsIds) {
        HashMap<Long, List<Long>> shopsTypesDictionary = new HashMap<>();
        HashMap<Long, TypeItem> typesDictionaryOut = new HashMap<>();

        if (shopsIds != null && !shopsIds.isEmpty()) {

            // One string argument per id, bound in order. For example, ids [5, 9] give the
            // arguments {"5", "9"} against the IN list built from makePlaceholders(2).
            String[] shopsIdsFilter = new String[shopsIds.size()];
            for (int i = 0; i < shopsIds.size(); i++) {
                shopsIdsFilter[i] = String.valueOf(shopsIds.get(i));
            }

            Cursor cursor = context.getContentResolver().query(Contract.ShopTypesTable.joinTypesContentUri, ShopsTypesJoinTypes.PROJECTION,
                    ShopsTypesJoinTypes.SELECTION_BY_SHOPS_ID + " ( " + makePlaceholders(shopsIds.size()) + " )", shopsIdsFilter, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long shopId = cursor.getLong(ShopsTypesJoinTypes.SHOP_ID);
                    long typeId = cursor.getLong(ShopsTypesJoinTypes.TYPE_ID);
                    String typeName = cursor.getString(ShopsTypesJoinTypes.TYPE_NAME);

                    TypeItem typeItem = new TypeItem(String.valueOf(typeId), typeName);
                    // The same type is seen once per shop that has it. Each later put replaces the
                    // item with one built from that same row's id and name.
                    typesDictionaryOut.put(typeId, typeItem);

                    List<Long> values = shopsTypesDictionary.get(shopId);
                    if (values == null) {
                        values = new ArrayList<>();
                    }

                    values.add(typeId);

                    // Putting the list back is only needed the first time, when it was just
                    // created. Later it stores the same list again. Duplicate link rows produce
                    // repeated ids in the list.
                    shopsTypesDictionary.put(shopId, values);
                }

                cursor.close();
            }

        }

        return new Pair<>(shopsTypesDictionary, typesDictionaryOut);
    }

    /**
     * Mirror of queryShopTypesRelations for categories, with the same empty-input and missing-key
     * behaviour.
     */
    public static Pair<HashMap<Long, List<Long>>, HashMap<Long, CategoryItem>> queryShopCategoriesRelations(
            Context context, final List<Long> shopsIds) {
        HashMap<Long, List<Long>> shopsCategoriesDictionary = new HashMap<>();
        HashMap<Long, CategoryItem> categoriesDictionaryOut = new HashMap<>();

        if (shopsIds != null && !shopsIds.isEmpty()) {

            String[] shopsIdsFilter = new String[shopsIds.size()];
            for (int i = 0; i < shopsIds.size(); i++) {
                shopsIdsFilter[i] = String.valueOf(shopsIds.get(i));
            }

            Cursor cursor = context.getContentResolver().query(Contract.ShopCategoriesTable.joinCategoryContentUri,
                    ShopsCategoriesJoinTypes.PROJECTION, ShopsCategoriesJoinTypes.SELECTION_BY_SHOPS_ID +
                            " ( " + makePlaceholders(shopsIds.size()) + " )", shopsIdsFilter, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long shopId = cursor.getLong(ShopsCategoriesJoinTypes.SHOP_ID);
                    long categoryId = cursor.getLong(ShopsCategoriesJoinTypes.CATEGORY_ID);
                    String categoryName = cursor.getString(ShopsCategoriesJoinTypes.CATEGORY_NAME);

                    CategoryItem categoryItem = new CategoryItem(String.valueOf(categoryId), categoryName);
                    categoriesDictionaryOut.put(categoryId, categoryItem);

                    List<Long> values = shopsCategoriesDictionary.get(shopId);
                    if (values == null) {
                        values = new ArrayList<>();
                    }

                    values.add(categoryId);

                    shopsCategoriesDictionary.put(shopId, values);
                }

                cursor.close();
            }

        }

        return new Pair<>(shopsCategoriesDictionary, categoriesDictionaryOut);
    }

    /**
     * Returns the ids of shops in a venue sorted by shop_name, together with a map from id to
     * ShopItem for those same shops. Shops whose floor_id is null or 0 are left out, so only shops
     * placed on a floor are found.
     */
    public static Pair<List<Long>, Map<Long, FacilitySearchModel.ShopItem>> queryVenueShop(Context context, String venueId, String searchText) {
        long start = System.currentTimeMillis();
        String selection = "venue_id=? AND floor_id IS NOT NULL AND floor_id !=0";
        String[] selectionArgs = new String[]{venueId};

        // A null or whitespace-only search adds no name filter, so every shop in the venue on a
        // floor is returned.
        if (searchText != null && !TextUtils.isEmpty(searchText.trim())) {
            // name starts with the search text, or one of its words does
            selection += " AND ( LOWER ( shop_name ) LIKE ?  OR LOWER ( shop_name ) LIKE ? )";
            // The text is lowercased but not trimmed. For "caf" the arguments are "caf%" and "%
            // caf%", which match "Cafe Nero" and "The Cafe" but not "Ecafe".
            selectionArgs = new String[]{venueId, searchText.toLowerCase() + "%", "% " + searchText.toLowerCase() + "%"};
        }

        Logger.e(selection);

        // Queries the plain shops table, not the join, and sorts on shop_name. The column indexes
        // read below follow this inline projection.
        Cursor cursor = context.getContentResolver().query(Contract.ShopsTable.contentUri, new String[]{
                        "shop_id", "shop_name", "image_url", "venue_id"},
                selection, selectionArgs, "shop_name");

        List<Long> shopIDList = new ArrayList<>();
        //shopID - ShopItem
        Map<Long, FacilitySearchModel.ShopItem> shopItemMap = new HashMap<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long shopID = cursor.getLong(0);
                String shopName = cursor.getString(1);
                String image_url = cursor.getString(2);
                String venueId_local = cursor.getString(3);

                shopIDList.add(shopID);
                // ShopItem is an inner class, so each row creates a throwaway FacilitySearchModel
                // instance to construct it.
                shopItemMap.put(shopID, new FacilitySearchModel().new ShopItem(String.valueOf(shopID), shopName, venueId_local, image_url));
            }

            cursor.close();
        }

        // Logs the time taken since start, in milliseconds.
        Log.i("TAG", "Shop query time = " + (System.currentTimeMillis() - start));
        return new Pair<>(shopIDList, shopItemMap);

    }

    /**
     * Projection for the shop-types join-category URI, used only by getShopTypeCategory. The
     * constants below index these five columns in order.
     */
    public interface ShopTypeCategoryQuery {
        String[] PROJECTION = {
                Contract.ShopTypesTable.fullColumnName("shop_id"),
                Contract.ShopTypesTable.fullColumnName("type_id"),
                Contract.TypesTable.fullColumnName("type_name"),

                Contract.CategoriesTable.fullColumnName("category_id"),
                Contract.CategoriesTable.fullColumnName("category_name")
        };

        /**
         * Binds two arguments, both the shop id. The first limits the shop-type rows, and the
         * subquery limits categories to those in shop_categories for the same shop.
         */
        String INNER_SELECT =
                Contract.ShopTypesTable.fullColumnName("shop_id") + "=?) AND " +
                        Contract.TypeCategoryTable.fullColumnName("category_id") +
                        " IN (SELECT " + Contract.ShopCategoriesTable.fullColumnName("category_id") +
                        " FROM shop_categories WHERE " +
                        Contract.ShopCategoriesTable.fullColumnName("shop_id") + "=?";

        int SHOP_ID = 0;
        int TYPE_ID = 1;
        int TYPE_NAME = 2;
        int CATEGORY_ID = 3;
        int CATEGORY_NAME = 4;
    }
}
