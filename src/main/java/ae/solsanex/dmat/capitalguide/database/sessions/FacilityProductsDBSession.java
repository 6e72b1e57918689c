/*
 * Stores and reads the link table between shops and products through the app's content provider.
 * saveShopProducts flattens each FacilityProducts into one row per shop and product pair and
 * bulk-inserts the rows, while removeShopProductsData and deleteAll remove rows by shop id or all
 * at once. queryShopsForProducts runs a joined query over the link and shop tables and groups the
 * rows by shop. ShopProductsQuery supplies that query's projection, column indexes and IN
 * selection, and its index constants must stay in step with the order of PROJECTION.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.FacilityProducts;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.domain.search.ProductSearchModel;
import ae.solsanex.dmat.capitalguide.domain.search.ProductSearchModel.ShopItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacilityProductsDBSession extends BaseDBSession
{
    /**
     * Builds one ContentValues row per product id of each shop, so a shop with products 7 and 9
     * yields the rows (shop_id, 7) and (shop_id, 9). A shop with an empty id list adds no rows,
     * and a null or empty input list writes nothing at all.
     */
    public static void saveShopProducts(Context context, List<FacilityProducts> productses)
    {
        if(productses != null && productses.size() > 0)
            {
//        Save facility products
                List<ContentValues> contentValues = new ArrayList<>();
                for (FacilityProducts shop : productses)
                    {
                        for(Long prodId : shop.getProductsIds())
                            {
                                ContentValues values = new ContentValues();
                                values.put("shop_id", shop.getShopId());
                                values.put("product_id", prodId);
                                contentValues.add(values);
                            }
                    }

                // bulkInsert takes an array, so the list is copied into an array sized exactly to
                // it.
                ContentValues[] values = new ContentValues[contentValues.size()];
                contentValues.toArray(values);

                context.getContentResolver().bulkInsert(Contract.ShopProductsTable.contentUri, values);
            }
    }


    /**
     * Removes the link rows whose shop_id matches any of the given ids, through the helper shared
     * by the sessions.
     */
    public static void removeShopProductsData(Context context, List<Long> shopsIds)
    {
        deleteListBaseOnID(context, shopsIds, Contract.ShopProductsTable.contentUri, "shop_id");
    }

    /**
     * A null selection and null arguments delete every row of the shop-products table.
     */
    public static void deleteAll(Context context)
    {
        context.getContentResolver().delete(Contract.ShopProductsTable.contentUri, null, null);
    }


    /**
     * Returns a pair: first, the shops that stock any of the given products, keyed by shop id;
     * second, for each shop id, the product ids it matched. A null or empty id list returns two
     * empty maps without querying.
     */
    public static Pair<Map<Long, ShopItem>, Map<Long, List<Long>>> queryShopsForProducts(Context mContext, List<Long> productsIds)
    {
        Pair<Map<Long, ShopItem>, Map<Long, List<Long>>> pair;
        if (productsIds != null && ! productsIds.isEmpty())
            {
                // Selection arguments must be strings, so each id is converted. Their count equals
                // the productsIds.size() placeholders requested for the IN clause.
                String[] productsIdsString = new String[productsIds.size()];
                for(int i = 0; i< productsIds.size(); i++)
                    {
                        productsIdsString[i] = String.valueOf(productsIds.get(i));
                    }

                //Get the shops selling any of the given products
                Map<Long, ShopItem> shops = new HashMap<>();
                Map<Long, List<Long>> shopProductsIds = new HashMap<>();
                // Queries through the join URI, so each row carries the product id together with
                // that shop's name, venue id and walls. The selection becomes product_id IN (
                // placeholders ), with one bound argument per id.
                Cursor cursor = mContext.getContentResolver().query(Contract.ShopProductsTable.joinShopsContentUri,
                        ShopProductsQuery.PROJECTION, ShopProductsQuery.SELECTION_BY_PRODUCTS_IDS + " ( "+makePlaceholders(productsIds.size())+ " )", productsIdsString, null);

                if (cursor != null)
                    {
                        while (cursor.moveToNext())
                            {
                                long prodId = cursor.getLong(ShopProductsQuery.PRODUCT_ID);

                                long shopId = cursor.getLong(ShopProductsQuery.FACILITY_ID);
                                // A ShopItem is built only the first time a positive shop id is
                                // seen. A shop whose walls column is null is never put in the map,
                                // so it is rebuilt and dropped again on each of its rows.
                                if (shopId > 0 && shops.get(shopId) == null)
                                    {
                                        ShopItem facility = new ProductSearchModel().new ShopItem();
                                        facility.setId(String.valueOf(shopId));
                                        facility.setName(cursor.getString(ShopProductsQuery.FACILITY_NAME));
                                        facility.setMall_id(cursor.getString(ShopProductsQuery.FACILITY_VENUE_ID));
                                        //only when the shop has a map
                                        if (cursor.getString(ShopProductsQuery.WALLS) != null)
                                            {
                                                shops.put(shopId, facility);
                                            }
                                    }

                                // Check if shop found
                                if (shopId > 0)
                                    {
                                        // Product ids are gathered for every positive shop id,
                                        // including shops left out of the shops map for lacking
                                        // walls. Example: rows (shop 5, product 7) and (shop 5,
                                        // product 9) give 5 -> [7, 9].
                                        List<Long> shopProducts = null;
                                        if (shopProductsIds.get(shopId) == null)
                                            {
                                                shopProducts = new ArrayList<>();
                                            }
                                        else
                                            shopProducts = shopProductsIds.get(shopId);
                                        shopProducts.add(prodId);
                                        shopProductsIds.put(shopId, shopProducts);
                                    }
                            }
                        cursor.close();
                    }
                pair = new Pair<>(shops, shopProductsIds);
            }
        else
            {
                pair = new Pair<>(new HashMap<Long, ShopItem>(), new HashMap<Long, List<Long>>());
            }

        return pair;
    }

    /**
     * Projection, column positions and selection prefix for the shop-products join query.
     */
    public interface ShopProductsQuery
    {
        /**
         * Each index is the position of the matching entry in PROJECTION, so reordering one
         * without the other reads the wrong columns.
         */
        int FACILITY_ID = 0;
        int FACILITY_NAME = 1;
        int FACILITY_VENUE_ID = 2;
        int PRODUCT_ID = 3;
        int WALLS = 4;

        /**
         * Names are qualified with their table because the joined query exposes columns from both
         * tables, such as shop_id.
         */
        String[] PROJECTION = new String[]
                {
                        Contract.ShopsTable.fullColumnName("shop_id"),
                        Contract.ShopsTable.fullColumnName("shop_name"),
                        Contract.ShopsTable.fullColumnName("venue_id"),
                        Contract.ShopProductsTable.fullColumnName("product_id"),
                        Contract.ShopsTable.fullColumnName("pxWalls"),
                };


        /**
         * Ends with IN so the caller appends the parenthesised placeholder list.
         */
        String SELECTION_BY_PRODUCTS_IDS = Contract.ShopProductsTable.fullColumnName("product_id")
                + " IN ";
    }
}
