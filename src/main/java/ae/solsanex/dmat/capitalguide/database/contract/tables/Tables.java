/*
 * Collects table names and ready-made join and subquery strings shaped to stand in a SQL FROM
 * clause. Plain literals and their concatenations are compile-time constants, so Java copies them
 * into the classes that use them, and those classes must be recompiled after a value changes. The
 * join strings call Contract's fullColumnName, so they are not constant. They are built when
 * Tables is first initialized, which also initializes each Contract nested class they reference.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import ae.solsanex.dmat.capitalguide.database.Contract;

public interface Tables {

    String VENUES_TABLE = "venues";
    String FLOORS_TABLE = "floors";
    String CATEGORIES_TABLE = "categories";
    String TYPES_TABLE = "types";
    String TYPES_CATEGORIES_TABLE = "types_categories";
    String SPACES_TABLE = "spaces";
    String SPACES_PRODUCTS_TABLE = "placements_products_table";
    String PRODUCTS_TABLE = "products_table";
    /**
     * This is a FROM fragment, not a table name. The venue_products subquery joins each product to
     * its shop_products rows and then inner-joins shops, so a product with no shop_products row
     * gets a null shop_id and is dropped. It is then left-joined on product_id to
     * prod_types_categories, which keeps a type-category pairing only when the same product has
     * that type in products_types and that category in products_categories. A product with no such
     * pairing still appears, with null type and category columns.
     */
    String PRODUCT_SHOP_TYPE_CATEGORY =
            "(SELECT *" +
                    "FROM products_table LEFT JOIN shop_products" +
                    " ON products_table.product_id = shop_products.product_id" +
                    " JOIN shops ON shop_products.shop_id = shops.shop_id) AS venue_products" +
                    " LEFT JOIN (SELECT * FROM types_categories " +
                    "JOIN (SELECT * FROM products_types JOIN types ON products_types.type_id = types.type_id ) AS prod_types ON types_categories.type_id = prod_types.type_id " +
                    "JOIN products_categories ON types_categories.category_id = products_categories.category_id " +
                    "JOIN categories ON types_categories.category_id = categories.category_id " +
                    "WHERE prod_types.product_id = products_categories.product_id) " +
                    "AS prod_types_categories ON venue_products.product_id = prod_types_categories.product_id";
    String USERS_TABLE = "users";
    String SUBSCRIPTIONS_TABLE = "subscriptions";
    String PRODUCTS_TYPE_TABLE = "products_types";
    String PRODUCTS_CATEGORIES_TABLE = "products_categories";
    /**
     * Inner join, so a venue whose subscription_id matches no subscription row is left out.
     */
    String VENUE_JOIN_SUBSCRIPTION = VENUES_TABLE + " JOIN " + SUBSCRIPTIONS_TABLE + " ON " + Contract.VenuesTable.fullColumnName(VenuesTableColumns.SUBSCRIPTION_ID) + "=" + Contract.SubscriptionsTable.fullColumnName(SubscriptionsTableColumns.SUBSCRIPTION_ID);
    String SHOPS_TABLE = "shops";
    String SHOPS_JOIN_FLOORS = SHOPS_TABLE + " JOIN " + FLOORS_TABLE + " ON " +
            Contract.ShopsTable.fullColumnName
                    (ShopsTableColumns.FLOOR_ID) + "=" + Contract.FloorsTable.fullColumnName(FloorsTableColumns.FLOOR_ID);
    String SHOP_PRODUCTS_TABLE = "shop_products";
    /**
     * Matches link rows to products through the products' inherited _ID column.
     */
    String SHOP_PRODUCTS_JOIN_PRODUCTS = SHOP_PRODUCTS_TABLE + " JOIN " + PRODUCTS_TABLE +
            " ON " + Contract.ShopProductsTable.fullColumnName(ShopProductsTableColumns.PRODUCT_ID) + "=" + Contract.ProductsTable.fullColumnName(ProductsTableColumns._ID);
    String SPACE_JOIN_PRODUCTS = SPACES_PRODUCTS_TABLE + " JOIN " + PRODUCTS_TABLE + " ON " + Contract.SpacesProductsTable.fullColumnName(SpacesProductsColumns.PRODUCT_ID) + "=" + Contract.ProductsTable.fullColumnName(ProductsTableColumns._ID);
    String SHOP_TYPES_TABLE = "shop_types";
    /**
     * The first join is inner, so only shop types present in types_categories remain; the two
     * outer joins keep those rows even when the type or category row is absent, filling those
     * columns with nulls.
     */
    String SHOP_TYPE_CATEGORY = SHOP_TYPES_TABLE + " JOIN " + TYPES_CATEGORIES_TABLE + " ON " +
            Contract.ShopTypesTable.fullColumnName(ShopTypesColumns.TYPE_ID) + "=" + Contract.TypeCategoryTable.fullColumnName(TypeCategoriesColumns.TYPE_ID) + " LEFT OUTER JOIN " + TYPES_TABLE +
            " ON " + Contract.TypeCategoryTable.fullColumnName(TypeCategoriesColumns.TYPE_ID) + "=" + Contract.TypesTable.fullColumnName(TypesTableColumns.TYPE_ID) +
            " LEFT OUTER JOIN " + CATEGORIES_TABLE + " ON " + Contract.TypeCategoryTable.fullColumnName(TypeCategoriesColumns.CATEGORY_ID) + "=" + Contract.CategoriesTable.fullColumnName(CategoriesTableColumns.CATEGORY_ID);
    String SHOP_PRODUCTS_JOIN_SHOPS = SHOP_PRODUCTS_TABLE + " JOIN " + SHOPS_TABLE + " ON " +
            Contract.ShopProductsTable.fullColumnName(ShopProductsTableColumns.SHOP_ID) + "=" +
            Contract.ShopsTable.fullColumnName(ShopsTableColumns.SHOP_ID);
    String SHOP_TYPES_JOIN_TYPES = SHOP_TYPES_TABLE + " JOIN " + TYPES_TABLE + " ON " +
            Contract.ShopTypesTable.fullColumnName(ShopTypesColumns.TYPE_ID) + "=" +
            Contract.TypesTable.fullColumnName(TypesTableColumns.TYPE_ID);
    String SHOP_CATEGORY_TABLE = "shop_categories";
    String SPACES_JOIN_SHOPS = SPACES_TABLE + " JOIN " + SHOPS_TABLE + " ON " +
            Contract.SpacesTable.fullColumnName(SpacesTableColumns.SHOP_ID) + "=" +
            Contract.ShopsTable.fullColumnName(ShopsTableColumns.SHOP_ID);
    String SHOP_CATEGORIES_JOIN_CATEGORIES = SHOP_CATEGORY_TABLE + " JOIN " + CATEGORIES_TABLE + " ON " +
            Contract.ShopCategoriesTable.fullColumnName(ShopCategoriesColumns.CATEGORY_ID) + "=" +
            Contract.CategoriesTable.fullColumnName(CategoriesTableColumns.CATEGORY_ID);
    String ADS_TABLE = "ads";
    String BEACONS_TABLE = "beacons";
    String FRIENDS_TABLE = "friends";
    String CHILD_TABLE = "child";
    String CAR_TABLE = "car";
    String THEME_TABLE = "theme";
    String VENUES_SUBSCRIPTION_VIEW = "venue_subscription_view";
    /**
     * Unlike the join strings, this is two names separated by a slash, not SQL.
     */
    String SHOP_JOIN_PRODUCTS = "malls_shops_products_relation_table" + "/" + PRODUCTS_TABLE;
    String SHOP_ENTRIES_TABLE = "shops_entries";
    String SPACES_CATEGORY_TABLE = "spaces_categories";
    String SPACES_TYPE_TABLE = "spaces_types";


}
