/*
 * Static helpers for the link table that joins placements to products, at
 * Contract.SpacesProductsTable. Links are saved in one bulk insert as (placement_id, product_id)
 * pairs. Product details for one placement are read through a join URI. Bulk lookups run IN
 * queries with one placeholder per id and fold the rows into maps keyed by placement or by
 * product. Rows are removed by placement id or all at once.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.PlacementProducts;
import ae.solsanex.dmat.capitalguide.api.model.venues.products.ProductModel;
import ae.solsanex.dmat.capitalguide.database.Contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlacementProductsDBSession extends BaseDBSession {


    /**
     * Writes one row per (placement, product id) pair: placement 5 with products [1, 2] gives two
     * rows. A null or empty input list skips the insert entirely.
     */
    public static void savePlacementProductsLink(Context context, List<PlacementProducts> spacesModels) {
        if (spacesModels != null && spacesModels.size() > 0) {
            ContentValues contentValues;
            List<ContentValues> contentValuesList = new ArrayList<>();
            for (PlacementProducts spacesModel : spacesModels) {
                for (Long aLong : spacesModel.getProductsIds()) {
                    contentValues = new ContentValues();
                    contentValues.put("placement_id", spacesModel.getPlacementId());
                    contentValues.put("product_id", aLong);
                    contentValuesList.add(contentValues);
                }
            }

            ContentValues[] localContentValues = new ContentValues[contentValuesList.size()];
            contentValuesList.toArray(localContentValues);
            context.getContentResolver().bulkInsert(Contract.SpacesProductsTable.contentUri, localContentValues);
        }
    }

    /**
     * Reads products linked to one placement through the products join URI. The selection uses
     * fully qualified column names because both joined tables are in scope. The six-argument query
     * passes a null sort order and a null cancellation signal.
     */
    public static List<ProductModel> getProductsBySpacesId(Context context, String placementID) {
        List<ProductModel> productModels = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Contract.SpacesProductsTable.joinProductsContentUri,
                PlacementProductsQuery.PROJECTION,
                PlacementProductsQuery.SELECTION_BY_SPACE_ID, new String[]{placementID}, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ProductModel productModel = new ProductModel();
                productModel.setId(cursor.getString(PlacementProductsQuery.PRODUCT_ID));
                productModel.setDescription(cursor.getString(PlacementProductsQuery.PRODUCT_DESCRIPTION));
                productModel.setName(cursor.getString(PlacementProductsQuery.PRODUCT_NAME));
                productModel.setImage_url(cursor.getString(PlacementProductsQuery.IMAGE_URL));
                productModel.setSku(cursor.getString(PlacementProductsQuery.SKU));
                productModels.add(productModel);
            }
            cursor.close();
        }
        return productModels;
    }

    /**
     * Returns, for each placement in spaces, the listed product ids it is linked to. An empty or
     * null input on either side returns an empty map without querying.
     */
    public static HashMap<Long, List<Long>> querySpaceProductsRelation(Context context, List<Long> spaces, List<Long> prods) {
        HashMap<Long, List<Long>> results = new HashMap<>();
        if (spaces == null || spaces.isEmpty() || prods == null || prods.isEmpty()) {
            return results;
        }

        // Arguments are ordered placements first, then products, matching the two IN lists. spaces
        // [1, 2] and prods [10] give ["1", "2", "10"].
        List<String> where = new ArrayList<>();
        for (int i = 0; i < spaces.size(); i++) {
            where.add(String.valueOf(spaces.get(i)));
        }
        for (int i = 0; i < prods.size(); i++) {
            where.add(String.valueOf(prods.get(i)));
        }

        String selectArgs[] = where.toArray(new String[where.size()]);

        Cursor cursor = context.getContentResolver()
                .query(Contract.SpacesProductsTable.contentUri, SpaceProductsRelationQuery.PROJECTION,
                SpaceProductsRelationQuery.SELECTION_BY_SPACES + " ( " + makePlaceholders(spaces.size()) + " ) AND "
                        + SpaceProductsRelationQuery.SELECTION_BY_PRODUCTS + " ( " + makePlaceholders(prods.size()) + " )",
                selectArgs, null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long spaceId = cursor.getLong(SpaceProductsRelationQuery.SPACE_ID);
                long productId = cursor.getLong(SpaceProductsRelationQuery.PRODUCT_ID);
                // Get-or-create for the per-placement list. Duplicate link rows add the same
                // product id more than once.
                List<Long> prodAdded = results.get(spaceId);
                if (prodAdded == null) {
                    prodAdded = new ArrayList<>();
                }
                prodAdded.add(productId);
                results.put(spaceId, prodAdded);
            }
            cursor.close();
        }
        return results;
    }

    /**
     * Inverse lookup: maps each given product id to the placements linked to it. A null or empty
     * list returns an empty map.
     */
    public static HashMap<Long, List<Long>> querySpaceForProducts(Context context, List<Long> prods) {
        HashMap<Long, List<Long>> results = new HashMap<>();
        if (prods == null || prods.isEmpty()) {
            return results;
        }

        List<String> where = new ArrayList<>();
        for (int i = 0; i < prods.size(); i++) {
            where.add(String.valueOf(prods.get(i)));
        }

        String whereArgs[] = where.toArray(new String[where.size()]);

        Cursor cursor = context.getContentResolver()
                .query(Contract.SpacesProductsTable.contentUri, SpaceProductsRelationQuery.PROJECTION,
                        SpaceProductsRelationQuery.SELECTION_BY_PRODUCTS + " ( " + makePlaceholders(prods.size()) + " )",
                        whereArgs, null
                );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long spaceId = cursor.getLong(SpaceProductsRelationQuery.SPACE_ID);
                long productId = cursor.getLong(SpaceProductsRelationQuery.PRODUCT_ID);
                // Keyed by product here, not by placement as in querySpaceProductsRelation.
                List<Long> spaceAdded = results.get(productId);
                if (spaceAdded == null) {
                    spaceAdded = new ArrayList<>();
                }
                spaceAdded.add(spaceId);
                results.put(productId, spaceAdded);
            }
            cursor.close();
        }
        return results;
    }

    public static void removePlacementProductData(Context context, List<Long> list) {
        // Deletes link rows by placement_id, one entry per id in the list, through the shared base
        // helper.
        deleteListBaseOnID(context, list, Contract.SpacesProductsTable.contentUri, "placement_id");
    }

    public static void deleteAll(Context context) {
        // A null selection deletes every link row.
        context.getContentResolver().delete(Contract.SpacesProductsTable.contentUri, null, null);
    }


    /**
     * The IN prefixes need a parenthesized placeholder list appended by the caller.
     */
    public interface SpaceProductsRelationQuery {
        String SELECTION_BY_SPACES = "placement_id" + " IN ";
        String SELECTION_BY_PRODUCTS = "product_id" + " IN ";

        String[] PROJECTION = {
                "placement_id",
                "product_id",
        };

        int SPACE_ID = 0;
        int PRODUCT_ID = 1;
    }

    /**
     * Index constants follow the PROJECTION order. PRODUCT_ID reads the products table's _id, and
     * SPACE_ID is not read by getProductsBySpacesId.
     */
    public interface PlacementProductsQuery {
        int TOKEN = 34;
        String SELECTION_BY_SPACE_ID = Contract.SpacesProductsTable.fullColumnName("placement_id") + "=?";
        String[] PROJECTION = {
                Contract.SpacesProductsTable.fullColumnName("placement_id"),
                Contract.ProductsTable.fullColumnName("_id"),
                Contract.ProductsTable.fullColumnName("product_name"),
                Contract.ProductsTable.fullColumnName("product_description"),
                Contract.ProductsTable.fullColumnName("sku"),
                Contract.ProductsTable.fullColumnName("image_url"),
        };

        int SPACE_ID = 0;
        int PRODUCT_ID = 1;
        int PRODUCT_NAME = 2;
        int PRODUCT_DESCRIPTION = 3;
        int SKU = 4;
        int IMAGE_URL = 5;

    }
}
