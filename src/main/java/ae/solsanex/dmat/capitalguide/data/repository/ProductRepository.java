/*
 * Loads the Products DAO once from the database helper when constructed and uses it to look up
 * products by venue. If the DAO cannot be obtained, the failure is logged and the repository stays
 * usable, but every query then returns null instead of a list.
 */
package ae.solsanex.dmat.capitalguide.data.repository;

import ae.solsanex.dmat.capitalguide.database.MallAppSqLiteOpenHelper;
import ae.solsanex.dmat.capitalguide.database.create.Products;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ProductRepository {

    private Dao<Products, Integer> productsDao;

    public ProductRepository(MallAppSqLiteOpenHelper databaseHelper) {
        productsDao = getProductsDao(databaseHelper);
    }

    private Dao<Products, Integer> getProductsDao(MallAppSqLiteOpenHelper databaseHelper) {
        // The field is still null when the constructor calls this, so the helper is always asked.
        // A SQLException leaves the field null, and queryVenueProducts checks for that before
        // querying.
        if (productsDao == null) {

            try {
                productsDao = databaseHelper.getProductsDao();
            } catch (SQLException e) {
                Log.e("ProductRepository", "Unable to load DAO: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return productsDao;
    }

    /**
     * Returns every product whose venue_id column equals venueId, or null if the DAO could not be
     * loaded or the query throws SQLException.
     */
    public List<Products> queryVenueProducts(String venueId) {
        List<Products> productList = null;
        if (productsDao == null) {
            Log.e("ProductRepository", "Products DAO is unavailable; cannot query venue products");
            return productList;
        }
        try {
            productList = productsDao.queryBuilder()
                    .where()
                    .eq("venue_id",venueId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return productList;
    }

}
