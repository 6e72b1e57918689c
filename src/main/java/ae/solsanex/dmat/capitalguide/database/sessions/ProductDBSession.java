/*
 * Writes and reads venue product data through the Android ContentResolver, using Contract URIs for
 * the products table, the product-type and product-category link tables and joins against shop
 * products. saveVenueProducts turns API ProductModel lists into ContentValues rows, hands the
 * product ids to deleteVenueProducts, then bulk-inserts the product rows and their relation rows.
 * The query methods walk cursors by fixed column positions declared in the private projection
 * interfaces and build a shop-to-products map, a single ProductObject, a
 * product/shop/type/category tree, or id-keyed maps for search. Each interface's index constants
 * must stay in step with the order of its PROJECTION array, since cursors are read by position,
 * not by name.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.products.ProductModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.products.ProductsObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.shops.ShopObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.typescategories.TypeCategoryObject;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.domain.search.ProductSearchModel;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class ProductDBSession extends BaseDBSession {

    /**
     * Columns read from the products table; each index constant is the position of its name in
     * PROJECTION, so reordering the array without renumbering reads the wrong column.
     */
    private interface Product {

        String[] PROJECTION = {"_id", "product_name", "product_description", "sku", "image_url", "venue_id"};

        int PRODUCT_ID = 0;

        int PRODUCT_NAME = 1;

        int PRODUCT_DESCRIPTION = 2;

        int PRODUCT_SKU = 3;

        int PRODUCT_IMAGE_URL = 4;

        int PRODUCT_VENUE_ID = 5;

        /**
         * The id column is qualified through fullColumnName, so the selection names the products
         * table's _id rather than a bare column name.
         */
        String SELECTION_BY_PRODUCT_ID = Contract.ProductsTable.fullColumnName("_id") + "=?";
    }


    /**
     * Projection for the shop-products join, with every column qualified by its table; the
     * constants below give positions 0 to 5 in this exact order.
     */
    private interface ShopProductsJoinProductsQuery {

        String[] PROJECTION = {

                Contract.ShopProductsTable.fullColumnName("shop_id"),
                Contract.ShopProductsTable.fullColumnName("product_id"),
                Contract.ProductsTable.fullColumnName("product_name"),
                Contract.ProductsTable.fullColumnName("product_description"),
                Contract.ProductsTable.fullColumnName("image_url"),
                Contract.ProductsTable.fullColumnName("sku"),

        };

        int SHOP_ID = 0;

        int PRODUCT_ID = 1;

        int PRODUCT_NAME = 2;

        int PRODUCT_DESCRIPTION = 3;

        int IMAGE_URL = 4;

        int SKU = 5;

        /**
         * Filters the join by the shop-products shop_id column.
         */
        String SELECTION_BY_SHOP_ID = Contract.ShopProductsTable.fullColumnName("shop_id") + "=?";

        /**
         * Filters the join by the products table's venue_id; queryProductsInVenue binds its venue
         * argument here.
         */
        String SELECTION_BY_VENUE_ID = Contract.ProductsTable.fullColumnName("venue_id") + "=?";
    }


    /**
     * Projection for the type/category join used by queryShopProductsTypeCategory. product_id is
     * qualified and aliased back to plain product_id; that method reads columns by literal
     * positions 0 to 8, which match these constants.
     */
    private interface ShopTypeCategoriesSpaceProducts {

        String[] PROJECTION = {

                "venue_products.product_id AS product_id",
                "product_name",
                "shop_id",
                "shop_name",
                "floor_id",
                "type_id",
                "type_name",
                "category_id",
                "category_name"

        };

        int PRODUCT_ID = 0;

        int PRODUCT_NAME = 1;

        int SHOP_ID = 2;

        int SHOP_NAME = 3;

        int FLOOR_ID = 4;

        int TYPE_ID = 5;

        int TYPE_NAME = 6;

        int CATEGORY_ID = 7;

        int CATEGORY_NAME = 8;

    }

    private interface ProductTypesQuery {

        String[] PROJECTION = { "product_id", "type_id"

        };

        int PRODUCT_ID = 0;

        int TYPE_ID = 1;

        /**
         * Ends in "IN " so callers can append a parenthesised list of placeholders, one per
         * product id.
         */
        String SELECTION_BY_PRODUCTS = "product_id IN ";

    }

    private interface ProductCategoriesQuery {

        String[] PROJECTION = { "product_id", "category_id"

        };

        int PRODUCT_ID = 0;

        int CATEGORY_ID = 1;

        /**
         * Same open-ended IN clause as ProductTypesQuery, applied to the product-category link
         * table.
         */
        String SELECTION_BY_PRODUCTS = "product_id IN ";

    }

    /**
     * A null or empty list writes nothing. Otherwise each product yields one products row, plus
     * one link row per type id and per category id. Old product rows are removed by id before the
     * insert, but the link tables are only inserted into here, never cleared.
     */
    public static void saveVenueProducts(Context context,
                                         List<ProductModel> productModels,
                                         String venueId) {


        if (productModels != null && productModels.size() > 0) {

            List<ContentValues> allValues = new ArrayList<>();

            List<ContentValues> allProdTypesValues = new ArrayList<>();
            List<ContentValues> allProdCatValues = new ArrayList<>();
            List<Long> prodID = new ArrayList<>();

            for (ProductModel product : productModels) {

                ContentValues values = new ContentValues();
                values.put("_id", product.getId());
                values.put("product_name",
                        product.getName());
                values.put("product_description",
                        product.getDescription());
                values.put("sku",
                        product.getSku());
                values.put("image_url",
                        product.getImage_url());
                values.put("venue_id",
                        venueId);

                // Collected ids drive the delete that runs before the bulk insert.
                prodID.add(Long.valueOf(product.getId()));

                // Products with no type ids or category ids still get a products row, just no link
                // rows.
                if (product.getTypeIds() != null && !product.getTypeIds().isEmpty()) {
                    allProdTypesValues.addAll(buildProductTypesRelations(Long.valueOf(product.getId()), product.getTypeIds()));
                }

                if (product.getCategoryIds() != null && !product.getCategoryIds().isEmpty()) {
                    allProdCatValues.addAll(buildProductCategoriesRelations(Long.valueOf(product.getId()), product.getCategoryIds()));
                }

                allValues.add(values);

            }

            // Deleting by id first means a product sent again replaces its earlier row instead of
            // meeting it on insert.
            if (!allValues.isEmpty()) {

                deleteVenueProducts(context, prodID);

                // The presized array is filled in place by toArray; the result is the same array
                // passed to bulkInsert.
                ContentValues[] cvArray = new ContentValues[allValues.size()];
                cvArray =  allValues.toArray(cvArray);

                context.getContentResolver().bulkInsert(Contract.ProductsTable.contentUri, cvArray);
            }


            // Link rows go in only after the product rows, and each table gets its own bulkInsert
            // call.
            if (!allProdTypesValues.isEmpty()) {

                ContentValues[] cvArray = new ContentValues[allProdTypesValues.size()];
                cvArray =  allProdTypesValues.toArray(cvArray);

                context.getContentResolver().bulkInsert(Contract.ProductTypesTable.contentUri, cvArray);
            }

            if (!allProdCatValues.isEmpty()) {

                ContentValues[] cvArray = new ContentValues[allProdCatValues.size()];
                cvArray =  allProdCatValues.toArray(cvArray);

                context.getContentResolver().bulkInsert(Contract.ProductCategoriesTable.contentUri, cvArray);
            }

        }
    }

    /**
     * Pairs one product id with each type id, one row per entry. For product 7 with types [2, 5]
     * it returns rows (7, 2) and (7, 5). A repeated type id gives a repeated row, and a null or
     * empty list gives an empty list.
     */
    private static List<ContentValues> buildProductTypesRelations(Long productId, List<Long> typesIds){

        List<ContentValues> typeValuesList = new ArrayList<>();

        if (typesIds != null && typesIds.size() > 0){

            for (Long typeId : typesIds){

                ContentValues values = new ContentValues();

                values.put("product_id",
                        productId);
                values.put("type_id",
                        typeId);

                typeValuesList.add(values);
            }

        }

        return typeValuesList;
    }

    /**
     * Same pairing as buildProductTypesRelations for categories: product 7 with categories [3]
     * gives a single row (7, 3). A null or empty list yields no rows.
     */
    private static List<ContentValues> buildProductCategoriesRelations(Long productId, List<Long> categoryIds){

        List<ContentValues> catValuesList = new ArrayList<>();

        if (categoryIds != null && categoryIds.size() > 0){

            for (Long catID : categoryIds){

                ContentValues values = new ContentValues();

                values.put("product_id",
                        productId);
                values.put("category_id",
                        catID);

                catValuesList.add(values);
            }

        }

        return catValuesList;
    }

    /**
     * Passes a null selection to each delete, which for a provider normally means all rows of the
     * products table and both link tables go.
     */
    public static void deleteProductRelations(final Context context) {

        context.getContentResolver().delete(Contract.ProductsTable.contentUri, null, null);

        context.getContentResolver().delete(Contract.ProductTypesTable.contentUri, null, null);

        context.getContentResolver().delete(Contract.ProductCategoriesTable.contentUri, null, null);
    }


    /**
     * Groups the joined products by shop id for one venue. The mallId argument is bound to the
     * products venue_id filter. A product sold in several shops is copied into each shop's list.
     * For example, rows (shop 3, product 10), (shop 3, product 11) and (shop 4, product 10) give
     * {3: [10, 11], 4: [10]}.
     */
    public static Map<Long, List<ProductObject>> queryProductsInVenue(final Context context,
                                                                      final String mallId) {

        Cursor cursor = context.getContentResolver().query(Contract.ShopProductsTable.joinProductsContentUri,
                ShopProductsJoinProductsQuery.PROJECTION,
                ShopProductsJoinProductsQuery.SELECTION_BY_VENUE_ID,
                new String[]{mallId},
                null,
                null);

        Map<Long, List<ProductObject>> productsObjectMap = new HashMap<>();

        if (cursor != null) {

            while (cursor.moveToNext()) {

                String productId = cursor.getString(ShopProductsJoinProductsQuery.PRODUCT_ID);

                String productName = cursor.getString(ShopProductsJoinProductsQuery.PRODUCT_NAME);

                String productDesc = cursor.getString(ShopProductsJoinProductsQuery.PRODUCT_DESCRIPTION);

                String productImg = cursor.getString(ShopProductsJoinProductsQuery.IMAGE_URL);

                long shopId = cursor.getLong(ShopProductsJoinProductsQuery.SHOP_ID);

                // Rows whose shop id is zero or below are skipped and appear in no list.
                if (shopId > 0) {

                    List<ProductObject> prodList = productsObjectMap.get(shopId);

                    if (prodList == null) {
                        prodList = new ArrayList<>();
                    }

                    ProductObject productObject = new ProductObject(productId,
                            productName, productDesc, productImg,
                            String.valueOf(shopId));

                    prodList.add(productObject);

                    // The put is what stores a newly created list; for an existing list it just
                    // puts back the same reference.
                    productsObjectMap.put(shopId, prodList);
                }

            }

            cursor.close();
        }

        return productsObjectMap;
    }

    /**
     * Never returns null: with no match or a null cursor the caller gets an empty ProductObject.
     * If several rows came back, the last one's values would win. Sku and venue id are read into
     * the projection but not copied.
     */
    public static ProductObject queryProductById(final Context context,
                                                 final String productId) {

        Cursor cursor = context.getContentResolver().query(
                Contract.ProductsTable.contentUri,
                Product.PROJECTION,
                Product.SELECTION_BY_PRODUCT_ID,
                new String[]{productId},
                null
        );

        ProductObject productObject = new ProductObject();

        if (cursor != null) {

            while (cursor.moveToNext()) {


                productObject.id = cursor.getString(Product.PRODUCT_ID);

                productObject.name = cursor.getString(Product.PRODUCT_NAME);

                productObject.description = cursor.getString(Product.PRODUCT_DESCRIPTION);

                productObject.image_url = cursor.getString(Product.PRODUCT_IMAGE_URL);

            }

            cursor.close();
        }

        return productObject;
    }

    /**
     * Builds a tree from flat join rows, one row per (product, shop, type, category) combination,
     * for one venue and only where floor_id is above 0. Products, shops, types and categories are
     * each merged through contains and equals. For example, rows (p1, s1, t1, c1), (p1, s1, t1,
     * c2) and (p1, s2, t1, c1) give p1 with shop s1 holding t1 {c1, c2} and shop s2 holding t1
     * {c1}.
     */
    public static List<ProductsObject> queryShopProductsTypeCategory(final Context context, String venueId) {

        Cursor cursor = context.getContentResolver().query(
                Contract.ProductTypesTable.joinCategoryContentUri,
                ShopTypeCategoriesSpaceProducts.PROJECTION,
                "venue_products.venue_id =? AND venue_products.floor_id > 0",
                new String[]{venueId},
                null
        );

        List<ProductsObject> resultProductList = new ArrayList<>();

        // Collects a text line for every row, written out once through Logger after the loop.
        String temp = "";

        if (cursor != null ) {

            while (cursor.moveToNext()) {

                temp = temp.concat(cursor.getString(0) + " | "
                        + cursor.getString(1) + " | "
                        + cursor.getString(2) + " | "
                        + cursor.getString(3) + " | "
                        + cursor.getString(4) + " | "
                        + cursor.getString(5) + " | "
                        + cursor.getString(6) + " | "
                        + cursor.getString(7) + " | "
                        + cursor.getString(8) + "\n");


                    String catId = cursor.getString(7);
                    String catName = cursor.getString(8);
                    String typeId = cursor.getString(5);
                    String typeName = cursor.getString(6);
                    String shopId = cursor.getString(2);
                    String shopName = cursor.getString(3);
                    String prodId = cursor.getString(0);
                    String prodName = cursor.getString(1);


                    //add Products to the resultList Object
                    ProductsObject prodToAdd = new ProductsObject(prodId, prodName);

                    // A fresh ShopObject is made for every row and tagged with the queried venue.
                    // It is swapped for the product's existing instance below when one is equal to
                    // it.
                    ShopObject shopToAdd = new ShopObject(shopId, shopName);

                    shopToAdd.setVenueId(venueId);

                    // For a product already in the list, the loop replaces the new instance with
                    // the stored one, so later steps add to the object the caller receives. The
                    // loop has no break, so if several entries were equal the last would be used.
                    if (!resultProductList.contains(prodToAdd)) {
                        resultProductList.add(prodToAdd);
                    }else {
                        for (ProductsObject existingProdToAdd : resultProductList) {

                            if (prodToAdd.equals(existingProdToAdd)) {
                                prodToAdd = existingProdToAdd;
                            }
                        }
                    }

                    // A shop already held by the product is reused, so later rows for the same
                    // shop add their types to that instance.
                    if (prodToAdd.getShopsWithTypes().contains(shopToAdd)) {
                        for (ShopObject existingShop : prodToAdd.getShopsWithTypes()) {
                            if (shopToAdd.equals(existingShop)) {
                                shopToAdd = existingShop;
                                break;
                            }
                        }
                    }

                    //add Type to the Shop Object
                    TypeCategoryObject objectToAdd = new TypeCategoryObject(typeId,
                            typeName);

                    // The shop may already hold types from earlier rows; a repeated type is reused
                    // so its categories are merged.
                    if (shopToAdd.getTypeList().contains(objectToAdd)){
                        for (TypeCategoryObject existingObject : shopToAdd.getTypeList()) {
                            if (objectToAdd.equals(existingObject)) {
                                objectToAdd = existingObject;
                                break;
                            }
                        }
                    }else{
                        shopToAdd.getTypeList().add(objectToAdd);
                    }

                    //add category to the Type Object
                    TypeCategoryObject currCat = new TypeCategoryObject(catId,
                            catName);


                    // A category is added to a type only once, so rows that repeat a combination
                    // do not duplicate it.
                    if (!objectToAdd.getCategoryList().contains(currCat)){
                        objectToAdd.getCategoryList().add(currCat);
                    }

                    //add Shop Object to the product
                    if (!prodToAdd.getShopsWithTypes().contains(shopToAdd)){
                        prodToAdd.getShopsWithTypes().add(shopToAdd);
                    }

                }

                // Logging and closing happen only when the cursor was non-null.
                Logger.e(temp);
                cursor.close();


        }

        return resultProductList;
    }

    /**
     * Returns product ids for a venue sorted by product_name, plus a map from id to a search item.
     * A blank or whitespace-only search applies no name filter. Otherwise names must match at
     * their start or at the start of a later space-separated word, case-insensitively.
     */
    public static Pair<List<Long>, Map<Long, ProductSearchModel.ProductItem>> queryVenueProducts(final Context context,
                                                                           final String venueId,
                                                                           final String search) {

        // Start time for the query duration written to the log at the end.
        long start_time = System.currentTimeMillis();

        String where = "venue_id" + "=?";
        String[] args = {venueId};

        if (search != null && !TextUtils.isEmpty(search.trim())) {

            // name matches at its start or at the start of any later word
            where = where
                    + " AND ( LOWER ( product_name ) " + "LIKE ? "
                    + " OR LOWER ( product_name ) " + "LIKE ? ) ";

            // Only the emptiness check uses the trimmed text; the patterns use the lowercased
            // search as given. For "Tea" the args are "tea%" and "% tea%", matching "Tea pot" and
            // "Green tea" but not "Steam".
            args = new String[] { venueId, search.toLowerCase() + "%", "% " + search.toLowerCase() + "%" };
        }

        Cursor cursor = context.getContentResolver().query(
                Contract.ProductsTable.contentUri,
                new String[]{"_id",
                        "product_name"},
                where,
                args,
                "product_name"
        );

        List<Long> prodsIds = new ArrayList<>();
        // The map has no order of its own; the id list keeps the product_name order the query
        // returned.
        Map<Long, ProductSearchModel.ProductItem> productItemMap = new HashMap<>();

        if (cursor != null) {

            while (cursor.moveToNext()) {

                Long productId = cursor.getLong(0);

                String productName = cursor.getString(1);

                    prodsIds.add(productId);
                    // ProductItem is an inner class, so each item needs its own enclosing
                    // ProductSearchModel instance.
                    productItemMap.put(productId,
                            new ProductSearchModel().new ProductItem(String.valueOf(productId), productName));

            }

            cursor.close();
        }


        Log.i("TAG", "Products query time = "+  (System.currentTimeMillis() - start_time));

        return new Pair<>(prodsIds, productItemMap);
    }

    /**
     * Hands the ids to deleteListBaseOnID against the products table, matched on the _id column;
     * saveVenueProducts calls this before every bulk insert.
     */
    public static void deleteVenueProducts(Context context, List<Long> venueProdIds) {

            deleteListBaseOnID(context,
                    venueProdIds,
                    Contract.ProductsTable.contentUri,
                    "_id");

    }

    /**
     * Maps each requested product id to its category ids from the link table. A null or empty id
     * list returns an empty map without querying. Ids with no link rows are absent from the map,
     * and duplicate link rows give duplicate entries in a list.
     */
    public static HashMap<Long, List<Long>> queryCategoriesIdsForProducts(Context context,
                                                                            List<Long> prodIds) {

        HashMap<Long, List<Long>> prodCategories = new HashMap<>();

        if (prodIds != null && !prodIds.isEmpty()) {

            // One string argument per id, matched to the placeholders that makePlaceholders builds
            // for the same count.
            String[] selectionArgs = new String[prodIds.size()];

            for (int i = 0; i < prodIds.size(); i++) {
                selectionArgs[i] = String.valueOf(prodIds.get(i));
            }

            Cursor cursor = context.getContentResolver().query(
                    Contract.ProductCategoriesTable.contentUri,
                    ProductCategoriesQuery.PROJECTION,
                    ProductCategoriesQuery.SELECTION_BY_PRODUCTS
                            + " ( "
                            + BaseDBSession.makePlaceholders(prodIds.size())
                            + " )",
                    selectionArgs,
                    null
            );

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    long prodId = cursor.getLong(ProductCategoriesQuery.PRODUCT_ID);
                    long catId = cursor.getLong(ProductCategoriesQuery.CATEGORY_ID);

                    List<Long> resultCatIds = prodCategories.get(prodId);

                    if (resultCatIds == null) {
                        resultCatIds = new ArrayList<>();
                    }

                    resultCatIds.add(catId);
                    // The put stores a new list for the first row of a product; for later rows it
                    // puts back the same list.
                    prodCategories.put(prodId, resultCatIds);
                }

                cursor.close();
            }

        }

        return prodCategories;

    }

    /**
     * Same pattern as queryCategoriesIdsForProducts, against the product-type link table: product
     * ids map to lists of type ids, and null or empty input gives an empty map.
     */
    public static HashMap<Long, List<Long>> queryTypesIdsForProducts(Context context,
                                                                       List<Long> prodIds) {

        HashMap<Long, List<Long>> prodTypes = new HashMap<>();

        if (prodIds != null && !prodIds.isEmpty()) {

            // Arguments are built in the same order as prodIds, one for each placeholder in the IN
            // list.
            String[] selectionArgs = new String[prodIds.size()];

            for (int i = 0; i < prodIds.size(); i++) {
                selectionArgs[i] = String.valueOf(prodIds.get(i));
            }

            Cursor cursor = context.getContentResolver().query(
                    Contract.ProductTypesTable.contentUri,
                    ProductTypesQuery.PROJECTION,
                    ProductTypesQuery.SELECTION_BY_PRODUCTS
                            + " ( "
                            + BaseDBSession.makePlaceholders(prodIds.size())
                            + " )",
                    selectionArgs,
                    null
            );

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    long prodId = cursor.getLong(ProductTypesQuery.PRODUCT_ID);
                    long typId = cursor.getLong(ProductTypesQuery.TYPE_ID);

                    List<Long> resultTypesIds = prodTypes.get(prodId);

                    if (resultTypesIds == null) {
                        resultTypesIds = new ArrayList<>();
                    }

                    resultTypesIds.add(typId);
                    prodTypes.put(prodId, resultTypesIds);
                }

                cursor.close();
            }

        }

        return prodTypes;

    }

}
