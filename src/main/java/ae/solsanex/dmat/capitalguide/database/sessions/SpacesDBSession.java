/*
 * Stores and reads shop spaces through the content resolver, together with their type and category
 * links. saveSpaces turns each Spaces object into a row for the spaces table, serializing its
 * walls to JSON with Gson, and collects type and category link rows that go to two separate link
 * tables, written in up to three bulk inserts. Reads go through mapCursorToSpaces, which decodes
 * the walls JSON back, and the placement methods then flatten every wall's nodes into one point
 * list per space. The search helpers return maps keyed by id, and the projection interfaces fix
 * the column order that every cursor index relies on.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.shops.spaces.Spaces;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.domain.search.ProductSearchModel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.PlacementsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static, and each call takes the Context whose content resolver it uses, so no
 * state is kept between calls.
 */
public class SpacesDBSession extends BaseDBSession {


    /**
     * Null or empty input writes nothing. Rows go out in three batches: spaces first, then type
     * links, then category links. Each batch is skipped when it holds no rows, so a list whose
     * spaces have no type ids makes no call on the types table.
     */
    public static void saveSpaces(Context context, List<Spaces> spacesList) {
        if (spacesList != null && spacesList.size() > 0) {
            ContentValues contentValues;
            List<ContentValues> values = new ArrayList<>();
            List<ContentValues> spaceTypesValues = new ArrayList<>();
            List<ContentValues> spaceCatValues = new ArrayList<>();
            for (Spaces spaces : spacesList) {
                contentValues = new ContentValues();
                contentValues.put("spaces_id", spaces.getId());
                contentValues.put("name", spaces.getSpaceName());
                contentValues.put("shop_id", spaces.getShopId());
                // Walls are stored as a JSON string so mapCursorToSpaces can rebuild the list with
                // Gson. A space without walls gets a null column, which the reader treats like an
                // empty string, leaving walls null.
                contentValues.put("walls", spaces.getWalls() != null ? new Gson().toJson(spaces.getWalls()) : null);
                contentValues.put("color", spaces.getColor());
                contentValues.put("height", spaces.getHeight());
                contentValues.put("x", spaces.getX());
                contentValues.put("y", spaces.getY());
                values.add(contentValues);
                if (spaces.getTypeIds() != null && !spaces.getTypeIds().isEmpty()) {
                    // Each type id becomes its own link row keyed by this space's id, so a space
                    // with types [3, 7] adds two rows to the types batch.
                    spaceTypesValues.addAll(buildSpaceTypesRelations(Long.valueOf(spaces.getId()), spaces.getTypeIds()));
                }
                if (spaces.getCategoryIds() != null && !spaces.getCategoryIds().isEmpty()) {
                    // Category ids follow the same one-row-per-id pattern into the categories
                    // batch.
                    spaceCatValues.addAll(buildSpaceCategoriesRelations(Long.valueOf(spaces.getId()), spaces.getCategoryIds()));
                }
            }
            if (!values.isEmpty()) {
                // bulkInsert takes an array, so the list is copied into an array sized to match.
                ContentValues[] valuesArray = new ContentValues[values.size()];
                values.toArray(valuesArray);
                context.getContentResolver().bulkInsert(Contract.SpacesTable.contentUri, valuesArray);
            }
            if (!spaceTypesValues.isEmpty()) {
                ContentValues[] valuesArray = new ContentValues[spaceTypesValues.size()];
                spaceTypesValues.toArray(valuesArray);
                context.getContentResolver().bulkInsert(Contract.SpacesTypesTable.contentUri, valuesArray);
            }
            if (!spaceCatValues.isEmpty()) {
                ContentValues[] valuesArray = new ContentValues[spaceCatValues.size()];
                spaceCatValues.toArray(valuesArray);
                context.getContentResolver().bulkInsert(Contract.SpacesCategoriesTable.contentUri, valuesArray);
            }
        }
    }

    /**
     * Builds one ContentValues per type id, each pairing space_id with type_id. A null or empty id
     * list yields an empty list rather than null, so callers can addAll without checking.
     */
    private static List<ContentValues> buildSpaceTypesRelations(Long spaceId, List<Long> typesIds) {
        List<ContentValues> values = new ArrayList<>();
        if (typesIds != null && typesIds.size() > 0) {
            for (Long id : typesIds) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("space_id", spaceId);
                contentValues.put("type_id", id);
                values.add(contentValues);
            }
        }
        return values;
    }

    /**
     * Passing a null selection and null args deletes every row in both link tables, not just the
     * rows of one space. The spaces table itself is left untouched.
     */
    public static void deleteRelations(Context context) {
        context.getContentResolver().delete(Contract.SpacesTypesTable.contentUri, null, null);
        context.getContentResolver().delete(Contract.SpacesCategoriesTable.contentUri, null, null);
    }


    /**
     * Mirrors buildSpaceTypesRelations for categories: one row per id with space_id and
     * category_id, and an empty list on null or empty input.
     */
    private static List<ContentValues> buildSpaceCategoriesRelations(Long spaceId, List<Long> categoryIds) {
        List<ContentValues> values = new ArrayList<>();
        if (categoryIds != null && categoryIds.size() > 0) {
            for (Long id : categoryIds) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("space_id", spaceId);
                contentValues.put("category_id", id);
                values.add(contentValues);
            }
        }
        return values;
    }

    /**
     * Projection for the spaces-shops join used by querySpacesByName, with each column qualified
     * by its table through fullColumnName. The int constants are positions in PROJECTION, so
     * reordering one needs renumbering the other.
     */
    interface SpacesJoinShopsQuery {
        String[] PROJECTION = {
                Contract.SpacesTable.fullColumnName("spaces_id"),
                Contract.SpacesTable.fullColumnName("name"),
                Contract.SpacesTable.fullColumnName("shop_id"),
                Contract.ShopsTable.fullColumnName("venue_id"),
                Contract.ShopsTable.fullColumnName("shop_name")
        };
        int SPACES_ID = 0;
        int NAME = 1;
        int SHOP_ID = 2;
        int VENUE_ID = 3;
        int SHOP_NAME = 4;

    }

    /**
     * Projection and selections for the plain spaces table. The index constants must stay in step
     * with PROJECTION order, because mapCursorToSpaces reads every column by these positions.
     */
    public interface SpacesQuery {
        int TOKEN = 33;
        String[] PROJECTION = {
                BaseColumns._ID,
                "spaces_id",
                "name",
                "shop_id",
                "walls",
                "color",
                "height",
                "x",
                "y"

        };
        int _ID = 0;
        int SPACES_ID = 1;
        int NAME = 2;
        int SHOP_ID = 3;
        int WALLS = 4;
        int COLOR = 5;
        int HEIGHT = 6;
        int X = 7;
        int Y = 8;

        //Selection
        String SELECTION_BY_SHOP_ID = "shop_id=?";
        String SELECTION_BY_ID = "spaces_id=?";
        /**
         * Holds only the IN keyword. Callers append a parenthesized placeholder list and bind one
         * argument per shop id.
         */
        String SELECT_BY_SHOPS = "shop_id IN ";
        String SELECTION_BY_IDS = "spaces_id=? IN ";
        /**
         * Sorting by spaces_id ascending gives getPlacementOfShop the same row order on every
         * call.
         */
        String ORDER_BY = "spaces_id ASC ";
    }

    /**
     * Deletes every space row whose shop_id equals shopId, passed as a bound string argument. Link
     * rows in the type and category tables are not touched here.
     */
    public static void removeSpacesByShopId(Context context, Long shopId) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(Contract.SpacesTable.contentUri, SpacesQuery.SELECTION_BY_SHOP_ID,
                new String[]{String.valueOf(shopId)});
    }


    public static void deleteSpacesList(Context context, List<Long> ids) {
        // Delegates to deleteListBaseOnID, matching the given ids against the spaces_id column.
        deleteListBaseOnID(context, ids, Contract.SpacesTable.contentUri, "spaces_id");
    }

    /**
     * Returns one PlacementsModel per space of the shop, in spaces_id order. The list is empty
     * when the cursor is null or has no rows.
     */
    public static ArrayList<PlacementsModel> getPlacementOfShop(Context context, String shopId) {
        ArrayList<PlacementsModel> spaces = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Contract.SpacesTable.contentUri, SpacesQuery.PROJECTION,
                SpacesQuery.SELECTION_BY_SHOP_ID, new String[]{shopId}, SpacesQuery.ORDER_BY
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    Spaces spaceObject = mapCursorToSpaces(cursor);
                    PlacementsModel space = new PlacementsModel();
                    space.setId(spaceObject.getId());
                    space.setColor(spaceObject.getColor());
                    space.setHeight(spaceObject.getHeight());
                    space.setName(spaceObject.getSpaceName());
                    List<NodeModel> nodeModels = new ArrayList<>();
                    // The node lists of all walls are joined, in wall order, into a single point
                    // list; for example, two walls with 4 and 3 nodes give 7 points. A space with
                    // no walls still gets an empty list set.
                    if (spaceObject.getWalls() != null && !spaceObject.getWalls().isEmpty()) {
                        for (WallModel wallModel : spaceObject.getWalls()) {
                            nodeModels.addAll(nodeModelsWrapper(wallModel.getNodeModels()));
                        }
                    }
                    space.setX(spaceObject.getX());
                    space.setY(spaceObject.getY());
                    space.setPlacementsPointList(nodeModels);
                    spaces.add(space);
                } while (cursor.moveToNext());
            }
            // The cursor is closed only after every row is mapped, since mapCursorToSpaces reads
            // from the current row.
            cursor.close();
        }
        return spaces;
    }

    /**
     * Copies each node into a new NodeModel from its x, y and z, so the returned list shares no
     * node objects with the wall. nodes must not be null, because the for-each would throw.
     */
    private static List<NodeModel> nodeModelsWrapper(List<com.dravenor.net.model.NodeModel> nodes) {
        List<NodeModel> nodeModels = new ArrayList<>();
        for (com.dravenor.net.model.NodeModel node : nodes) {
            nodeModels.add(new NodeModel(node.x, node.y, node.z));
        }
        return nodeModels;
    }

    /**
     * Reads the current row by SpacesQuery positions, so the cursor must use
     * SpacesQuery.PROJECTION. Type and category ids live in the link tables and are not loaded
     * here.
     */
    private static Spaces mapCursorToSpaces(Cursor cursor) {
        int id = cursor.getInt(SpacesQuery.SPACES_ID);
        int shopId = cursor.getInt(SpacesQuery.SHOP_ID);
        String name = cursor.getString(SpacesQuery.NAME);
        String color = cursor.getString(SpacesQuery.COLOR);
        float height = cursor.getFloat(SpacesQuery.HEIGHT);
        float x = cursor.getFloat(SpacesQuery.X);
        float y = cursor.getFloat(SpacesQuery.Y);
        List<WallModel> walls = null;
        String json = cursor.getString(SpacesQuery.WALLS);
        // Null and empty text both skip decoding and leave walls null. Otherwise the TypeToken
        // tells Gson to build a list of WallModel rather than generic maps.
        if (!TextUtils.isEmpty(json)) {
            walls = new Gson().<List<WallModel>>fromJson(json
                    , new TypeToken<ArrayList<WallModel>>() {
                    }.getType());
        }
        return new Spaces(id, shopId, name, walls, null, null, color, height, x, y);

    }

    /**
     * Query all spaces that belong to the given shops
     */
    public static LongSparseArray<ProductSearchModel.SpaceItem> querySpacesInShops(Context context, List<Long> ids) {
        // Null or empty ids return an empty array without querying. Otherwise each shop id is
        // bound as a string argument, and the result maps each space id to a SpaceItem holding its
        // id, shop id and name.
        LongSparseArray<ProductSearchModel.SpaceItem> spaceIdMap;
        if (ids != null && !ids.isEmpty()) {
            String[] whereArgs = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                whereArgs[i] = String.valueOf(ids.get(i));
            }
            spaceIdMap = new LongSparseArray<>();
            // For three shop ids, the selection is shop_id IN ( followed by makePlaceholders(3)
            // and ), with whereArgs holding the same three ids in order.
            Cursor spaceCursor = context.getContentResolver().query(Contract.SpacesTable.contentUri, SpacesQuery.PROJECTION,
                    SpacesQuery.SELECT_BY_SHOPS + " ( " + makePlaceholders(ids.size()) + " )", whereArgs, null);
            if (spaceCursor != null) {
                while (spaceCursor.moveToNext()) {
                    long spaceId = spaceCursor.getLong(SpacesQuery.SPACES_ID);
                    long shopId = spaceCursor.getLong(SpacesQuery.SHOP_ID);
                    String spaceName = spaceCursor.getString(SpacesQuery.NAME);
                    // SpaceItem is an inner class, so each item needs a fresh ProductSearchModel
                    // as its enclosing instance.
                    ProductSearchModel.SpaceItem spaceItem = new ProductSearchModel().new SpaceItem(spaceId, shopId, spaceName);
                    spaceIdMap.put(spaceId, spaceItem);
                }
                spaceCursor.close();
            }
        } else {
            spaceIdMap = new LongSparseArray<>();
        }
        return spaceIdMap;
    }

    /**
     * Query all spaces in a mall that match a search query.
     */
    public static Pair<HashMap<Long, ProductSearchModel.SpaceItem>, HashMap<Long, ProductSearchModel.ShopItem>> querySpacesByName(Context context,
                                                                                                                                  String venueId, String search) {
        // Returns null, not an empty pair, when the cursor is null. Otherwise the pair holds
        // spaces keyed by space id and their shops keyed by shop id. Only spaces with a name in
        // the given venue are included.
        HashMap<Long, ProductSearchModel.SpaceItem> spaceIdMap = new HashMap<>();
        HashMap<Long, ProductSearchModel.ShopItem> shopIdMap = new HashMap<>();
        Pair<HashMap<Long, ProductSearchModel.SpaceItem>, HashMap<Long, ProductSearchModel.ShopItem>> pair = null;
        String selection = Contract.ShopsTable.fullColumnName("venue_id") + "=?"
                + " AND "
                + Contract.SpacesTable.fullColumnName("name") + " is not null";
        String[] whereArgs = new String[]{venueId};
        // A blank or whitespace-only search skips the name filter and returns every named space of
        // the venue.
        if (search != null && !TextUtils.isEmpty(search.trim())) {
            selection += " AND ( "
                    + "LOWER ( " + Contract.SpacesTable.fullColumnName("name") + " ) LIKE ?  OR "
                    + "LOWER ( " + Contract.SpacesTable.fullColumnName("name") + " ) LIKE ? ) ";
            // The two patterns match names that start with the search or that contain a word
            // starting with it. For search "Cafe", "cafe%" matches "cafe one" and "% cafe%"
            // matches "main cafe corner"; LOWER on the column makes both checks ignore case.
            whereArgs = new String[]{venueId, search.toLowerCase() + "%", "% " + search.toLowerCase() + "%"};
        }
        String orderBy = Contract.SpacesTable.fullColumnName("name");
        Cursor spaceCursor = context.getContentResolver().query(Contract.SpacesTable.joinShopsContentUri,
                SpacesJoinShopsQuery.PROJECTION, selection, whereArgs, orderBy);
        if (spaceCursor != null) {
            while (spaceCursor.moveToNext()) {
                long spaceId = spaceCursor.getLong(SpacesJoinShopsQuery.SPACES_ID);
                long shopId = spaceCursor.getLong(SpacesJoinShopsQuery.SHOP_ID);
                String spaceName = spaceCursor.getString(SpacesJoinShopsQuery.NAME);
                String shopName = spaceCursor.getString(SpacesJoinShopsQuery.SHOP_NAME);
                String mallId = spaceCursor.getString(SpacesJoinShopsQuery.VENUE_ID);
                spaceIdMap.put(spaceId, new ProductSearchModel().new SpaceItem(spaceId, shopId, spaceName));
                // Several spaces of one shop share the same key, so the shop appears once in
                // shopIdMap, holding the values from its last row.
                shopIdMap.put(shopId, new ProductSearchModel().new ShopItem(String.valueOf(shopId), shopName, mallId));
            }
            spaceCursor.close();
            pair = new Pair<>(spaceIdMap, shopIdMap);
        }
        return pair;
    }

    /**
     * Returns null when the cursor is null or no row matches, and uses only the first row. Unlike
     * getPlacementOfShop, this sets shopId, and it sets the point list only when the space has
     * walls, otherwise leaving the PlacementsModel default.
     */
    public static PlacementsModel getPlacementById(Context context, String spaceId) {
        PlacementsModel space = null;
        Cursor cursor = context.getContentResolver().query(Contract.SpacesTable.contentUri, SpacesQuery.PROJECTION,
                SpacesQuery.SELECTION_BY_ID, new String[]{spaceId}, SpacesQuery.ORDER_BY
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Spaces spaceObject = mapCursorToSpaces(cursor);
                space = new PlacementsModel();
                space.setId(spaceObject.getId());
                List<NodeModel> nodeModels = new ArrayList<>();
                if (spaceObject.getWalls() != null && !spaceObject.getWalls().isEmpty()) {
                    for (WallModel wallModel : spaceObject.getWalls()) {
                        nodeModels.addAll(nodeModelsWrapper(wallModel.getNodeModels()));
                    }
                    space.setPlacementsPointList(nodeModels);
                }

                space.setColor(spaceObject.getColor());
                space.setHeight(spaceObject.getHeight());
                space.setShopId(spaceObject.getShopId());
                space.setName(spaceObject.getSpaceName());
                space.setX(spaceObject.getX());
                space.setY(spaceObject.getY());
            }
            cursor.close();
        }
        return space;
    }

    /**
     * Query for each id we have all the categories that it belong to
     */
    public static HashMap<Long, List<Long>> queryCategoriesIdsForSpaces(Context context, List<Long> ids) {
        // Groups link rows into one list per space id. Ids with no link rows are absent from the
        // map, and null or empty ids return an empty map without querying.
        HashMap<Long, List<Long>> spaceCategories = new HashMap<>();
        if (ids != null && !ids.isEmpty()) {
            String[] whereArgs = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                whereArgs[i] = String.valueOf(ids.get(i));
            }
            Cursor cursor = context.getContentResolver().query(Contract.SpacesCategoriesTable.contentUri, SpaceCategoriesQuery.PROJECTION,
                    SpaceCategoriesQuery.SELECTION_BY_SPACES + " ( " + makePlaceholders(ids.size()) + " )", whereArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long prodId = cursor.getLong(SpaceCategoriesQuery.SPACE_ID);
                    long categoryId = cursor.getLong(SpaceCategoriesQuery.CATEGORY_ID);
                    List<Long> categories = spaceCategories.get(prodId);
                    if (categories == null) {
                        categories = new ArrayList<>();
                    }
                    categories.add(categoryId);
                    // put is needed for a newly created list; for an existing list it stores the
                    // same list again under the same key.
                    spaceCategories.put(prodId, categories);
                }
                cursor.close();
            }
        }
        return spaceCategories;
    }

    /**
     * Query for each id we have all the types that it belong to
     */
    public static HashMap<Long, List<Long>> queryTypesIdsForSpaces(Context context, List<Long> ids) {
        // Applies the same grouping as queryCategoriesIdsForSpaces to the types link table,
        // keeping cursor order; for example, rows (5,1), (5,2) and (6,1) give {5:[1,2], 6:[1]}.
        HashMap<Long, List<Long>> spaceTypes = new HashMap<>();
        if (ids != null && !ids.isEmpty()) {
            String[] whereArgs = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                whereArgs[i] = String.valueOf(ids.get(i));
            }
            Cursor cursor = context.getContentResolver().query(Contract.SpacesTypesTable.contentUri, SpaceTypesQuery.PROJECTION,
                    SpaceTypesQuery.SELECTION_BY_SPACES + " ( " + makePlaceholders(ids.size()) + " )", whereArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long prodId = cursor.getLong(SpaceTypesQuery.SPACE_ID);
                    long typeId = cursor.getLong(SpaceTypesQuery.TYPE_ID);
                    List<Long> types = spaceTypes.get(prodId);
                    if (types == null) {
                        types = new ArrayList<>();
                    }
                    types.add(typeId);
                    spaceTypes.put(prodId, types);
                }
                cursor.close();
            }
        }
        return spaceTypes;
    }

    /**
     * Column positions for the types link table. SELECTION_BY_SPACES needs a placeholder list
     * appended before use.
     */
    private interface SpaceTypesQuery {
        String[] PROJECTION = {
                "space_id",
                "type_id"
        };
        int SPACE_ID = 0;
        int TYPE_ID = 1;

        String SELECTION_BY_SPACES = "space_id IN ";
    }

    /**
     * Column positions for the categories link table. SELECTION_BY_SPACES also needs a placeholder
     * list appended.
     */
    private interface SpaceCategoriesQuery {
        String[] PROJECTION = {
                "space_id",
                "category_id"
        };
        int SPACE_ID = 0;
        int CATEGORY_ID = 1;

        String SELECTION_BY_SPACES = "space_id IN ";
    }

}
