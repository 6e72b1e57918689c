/*
 * Shared constants for the local database and its content provider: SQL fragments for building
 * selection clauses and column definitions, the provider authority and MIME base, the database
 * file name and version, and the table names. Contract uses these table names as Uri path segments
 * and column qualifiers.
 */
package ae.solsanex.dmat.capitalguide.database;

import android.net.Uri;

public class ContractConstants {

     /**
      * Each operator carries its own surrounding spaces, so clauses concatenate directly. For
      * example, "column" + EQ + "?" + AND + "other" + IS + NULL gives "column = ? AND other IS
      * NULL ", and SQL ignores the doubled space.
      */
     public static final String IS  = " IS ";
     public static final String EQ  = " = ";
     public static final String NULL  = " NULL ";
     public static final String AND  = " AND ";
     public static final String OR  = " OR ";
     public static final String LESS_EQ  = " <= ";
     public static final String LIKE  = " LIKE ";
     /**
      * Meant to follow a column name in a table definition. With SQLite's ON CONFLICT REPLACE,
      * inserting a value that already exists deletes the older row and keeps the new one instead
      * of failing.
      */
     public static final String UNIQUE_COLUMN_DEFINITION = " TEXT UNIQUE ON CONFLICT REPLACE";
     /**
      * The same replace-on-duplicate rule, for an INTEGER column.
      */
     public static final String PK_UNIQUE_COLUMN_DEFINITION = " INTEGER UNIQUE ON CONFLICT REPLACE";
     public static final String BASE_MIME_TYPE = "ae.solsanex.dmat.capitalguide.provider";
     public static final String BASE_AUTHORITY = "ae.solsanex.dmat.capitalguide";
     public static final String DATABASE_NAME = "capital_guide_main.db";
     public static final int DATABASE_VERSION = 5;
     public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + BASE_AUTHORITY);
     public static final String STATUS_APPLIED = "applied";

     /** joined tables*/
     public static final String VENUES_SUBSCRIPTION_VIEW = "venue_subscription_view";

     /** all tables*/
     public static final String USERS_TABLE = "users";
     public static final String VENUES_TABLE = "venues";
     public static final String TYPES_TABLE = "types";
     public static final String TYPES_CATEGORIES_TABLE = "types_categories";
     public static final String CATEGORIES_TABLE = "categories";
     public static final String SHOPS_TABLE = "shops";
     public static final String SHOPS_ENTRIES_TABLE = "shops_entries";
     public static final String FLOORS_TABLE = "floors";
     public static final String FRIENDS_TABLE = "friends";
     public static final String CHILD_TABLE = "child";
     public static final String BEACONS_TABLE = "beacons";
     public static final String CAR_TABLE = "car";
     public static final String THEME_TABLE = "theme";
     public static final String PRODUCTS_TABLE = "products_table";
     public static final String ADS_TABLE = "ads";
     public static final String SUBSCRIPTIONS_TABLE = "subscriptions";
     public static final String SPACES_TABLE = "spaces";
     public static final String PLACEMENTS_PRODUCTS_RELATION_TABLE = "placements_products_table";
     public static final String SHOP_PRODUCTS_RELATION_TABLE = "shop_products";
     /**
      * Unlike the other names, this one contains a slash: it expands to
      * malls_shops_products_relation_table/products_table, a two-segment path built on
      * PRODUCTS_TABLE.
      */
     public static final String SHOP_JOIN_PRODUCTS = "malls_shops_products_relation_table/" + PRODUCTS_TABLE;
     public static final String PRODUCTS_SHOP_TABLE = "product_join_shops";
     public static final String SHOP_TYPES_TABLE = "shop_types";
     public static final String SHOP_CATEGORY_TABLE = "shop_categories";
     public static final String PRODUCTS_CATEGORIES_TABLE = "products_categories";
     public static final String PRODUCTS_TYPE_TABLE = "products_types";
     public static final String SPACES_CATEGORY_TABLE = "spaces_categories";
     public static final String SPACES_TYPE_TABLE = "spaces_types";
}
