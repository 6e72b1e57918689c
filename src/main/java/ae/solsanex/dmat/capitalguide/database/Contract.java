/*
 * Gathers, for each database table, the public constants that callers need to reach it through a
 * content provider: integer pattern codes, content Uris and, for most tables, a helper that
 * prefixes a column name with the table name. Each nested class implements that table's columns
 * interface, so the column names and the Uris are reached through a single name such as
 * Contract.VenuesTable. Every Uri is built the same way: the content scheme, then BASE_AUTHORITY,
 * then the table constant from ContractConstants as the first path segment. Join, distinct or
 * group-by variants add one more fixed segment after that. All values are static final, so they
 * are computed once, when each nested class is first initialised.
 */
package ae.solsanex.dmat.capitalguide.database;

import ae.solsanex.dmat.capitalguide.database.contract.tables.AdsTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.BeaconsTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.CarTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.CategoriesTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ChildTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.FloorsTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.FriendsTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ProductCategoriesColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ProductTypesColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ProductsTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ShopCategoriesColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ShopProductsTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ShopTypesColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ShopsEntriesTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ShopsTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.SpaceCategoriesColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.SpaceTypesColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.SpacesProductsColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.SpacesTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.SubscriptionsTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.ThemesTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.TypeCategoriesColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.TypesTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.UsersTableColumns;
import ae.solsanex.dmat.capitalguide.database.contract.tables.VenuesTableColumns;

import android.content.ContentResolver;
import android.net.Uri;

import static ae.solsanex.dmat.capitalguide.database.ContractConstants.*;

/**
 * Holds only nested classes and declares no members of its own, so everything is reached as
 * Contract.SomeTable.CONSTANT; the table names come in through the static import of
 * ContractConstants.
 */
public class Contract {

    /**
     * Table class on users.
     */
    public static class UsersTable implements UsersTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 100;
        /**
         * In every table ONE is MANY plus one. All the codes across these nested classes are
         * distinct and grouped by table (users 100s, venues 200s and so on), so a new code should
         * go in its own table's range and not repeat one used elsewhere.
         */
        public static final int CONTENT_URI_PATTERN_ONE = 101;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(USERS_TABLE)
                .build();
    }


    public static class VenuesTable implements VenuesTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 200;
        public static final int CONTENT_URI_PATTERN_ONE = 201;
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_JOIN_SUBSCRIPTION = 202;
        public static final int CONTENT_URI_PATTERN_JOIN_SUBSCRIPTION_NEW = 203;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(VENUES_TABLE)
                .build();
        /** subscription joined uri*/
        public static final Uri joinSubscriptionContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(VENUES_TABLE)
                .appendPath("items_joined")
                .build();
        /**
         * Differs from the Uri above only in its second segment, join_subscription instead of
         * items_joined, which is all that keeps the two joined Uris apart.
         */
        public static final Uri joinSubscriptionNewContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(VENUES_TABLE)
                .appendPath("join_subscription")
                .build();

        /**
         * Qualifies a column with the table name so it stays unambiguous when another table is
         * joined in: fullColumnName("name") returns "venues.name". The argument is not checked,
         * and string concatenation turns a null into "venues.null".
         */
        public static String fullColumnName(String columnName) {
            return VENUES_TABLE + "." + columnName;
        }
    }

    /**
     * A plain table with codes 300 and 301 and a single Uri ending in /types; its helper produces
     * types.<column>.
     */
    public static class TypesTable implements TypesTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 300;
        public static final int CONTENT_URI_PATTERN_ONE = 301;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(TYPES_TABLE)
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return TYPES_TABLE + "." + columnName;
        }
    }

    /**
     * Its codes 330 and 331 sit between the types and shops ranges rather than in a hundred of
     * their own. The Uri ends in /categories.
     */
    public static class CategoriesTable implements CategoriesTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 330;
        public static final int CONTENT_URI_PATTERN_ONE = 331;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(CATEGORIES_TABLE)
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return CATEGORIES_TABLE + "." + columnName;
        }
    }

    /**
     * Besides the plain Uri, shops has one join variant ending in /shops/items_joined, paired by
     * name with code 352.
     */
    public static class ShopsTable implements ShopsTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 350;
        public static final int CONTENT_URI_PATTERN_ONE = 351;
        /**
         * The items_joined segment is reused by several tables; the Uris stay distinct only
         * because the first segment, the table name, differs.
         */
        public static final int CONTENT_URI_PATTERN_JOIN_FLOOR = 352;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOPS_TABLE)
                .build();
        /** floors joined uri*/
        public static final Uri joinFloorsContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOPS_TABLE)
                .appendPath("items_joined")
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return SHOPS_TABLE + "." + columnName;
        }
    }


    /**
     * Offers no qualified-name helper, so a joined query on shops_entries must build
     * "shops_entries.<column>" itself. Its codes are 370 and 371, although floors, declared after
     * it, uses 360 and 361.
     */
    public static class ShopsEntriesTable implements ShopsEntriesTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 370;
        public static final int CONTENT_URI_PATTERN_ONE = 371;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOPS_ENTRIES_TABLE)
                .build();

    }

    /**
     * A plain table with codes 360 and 361, a Uri ending in /floors, and a helper giving
     * floors.<column>.
     */
    public static class FloorsTable implements FloorsTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 360;
        public static final int CONTENT_URI_PATTERN_ONE = 361;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(FLOORS_TABLE)
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return FLOORS_TABLE + "." + columnName;
        }
    }

    /**
     * Holds only the plain Uri and its two codes. Like users, shops entries, child, car, theme and
     * ads, it offers no qualified-name helper.
     */
    public static class FriendsTable implements FriendsTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 410;
        public static final int CONTENT_URI_PATTERN_ONE = 411;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(FRIENDS_TABLE)
                .build();
    }

    /**
     * The code ranges jump from the 400s to 610 and 611 here; the Uri ends in /child.
     */
    public static class ChildTable implements ChildTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 610;
        public static final int CONTENT_URI_PATTERN_ONE = 611;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(CHILD_TABLE)
                .build();
    }

    /**
     * The only table with distinct and group-by Uri variants. Each adds a second path segment
     * (distinct, groupby) and is paired by name with its own code, 712 or 713.
     */
    public static class BeaconsTable implements BeaconsTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 710;
        public static final int CONTENT_URI_PATTERN_ONE = 711;
        public static final int CONTENT_URI_PATTERN_DISTINCT = 712;
        public static final int CONTENT_URI_PATTERN_GROUP_BY = 713;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(BEACONS_TABLE)
                .build();
        /** entry content URI for distinct*/
        public static final Uri contentUriDistinct = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(BEACONS_TABLE)
                .appendPath("distinct")
                .build();
        /** entry content URI for group by*/
        public static final Uri contentUriGroupBy = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(BEACONS_TABLE)
                .appendPath("groupby")
                .build();

        /**
         * The only constructor declared among these classes; every member is static, so an
         * instance carries no state.
         */
        public BeaconsTable() {
        }

        /** Column name qualified with the table name*/
        public static String columnWithTableName(String columnName) {
            // Same "table.column" format as fullColumnName in the other classes, under a different
            // name: columnWithTableName("col") returns "beacons.col".
            return BEACONS_TABLE + "." + columnName;
        }
    }

    /**
     * A plain table with codes 810 and 811 and a Uri ending in /car; it has no qualified-name
     * helper.
     */
    public static class CarTable implements CarTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 810;
        public static final int CONTENT_URI_PATTERN_ONE = 811;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(CAR_TABLE)
                .build();
    }

    /**
     * The class is named ThemeTable but implements ThemesTableColumns; its Uri ends in /theme,
     * from THEME_TABLE, with codes 910 and 911.
     */
    public static class ThemeTable implements ThemesTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 910;
        public static final int CONTENT_URI_PATTERN_ONE = 911;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(THEME_TABLE)
                .build();
    }

    /**
     * PRODUCTS_TABLE is "products_table", so the Uri ends in /products_table and the helper gives
     * products_table.<column>, not products.<column>.
     */
    public static class ProductsTable implements ProductsTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 1010;
        public static final int CONTENT_URI_PATTERN_ONE = 1011;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(PRODUCTS_TABLE)
                .build();

        public static String fullColumnName(String columnName) {
            return PRODUCTS_TABLE + "." + columnName;
        }
    }

    /**
     * The codes move to 1200 and 1201, skipping the 1100s; the Uri ends in /ads and there is no
     * helper.
     */
    public static class AdsTable implements AdsTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 1200;
        public static final int CONTENT_URI_PATTERN_ONE = 1201;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(ADS_TABLE)
                .build();
    }

    /**
     * A plain table with codes 1300 and 1301 and a Uri ending in /subscriptions; its helper gives
     * subscriptions.<column>.
     */
    public static class SubscriptionsTable implements SubscriptionsTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 1300;
        public static final int CONTENT_URI_PATTERN_ONE = 1301;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SUBSCRIPTIONS_TABLE)
                .build();

        public static String fullColumnName(String columnName) {
            return SUBSCRIPTIONS_TABLE + "." + columnName;
        }
    }

    /**
     * Adds one join variant ending in /spaces/items_joined, paired by name with code 1402, next to
     * the plain /spaces Uri.
     */
    public static class SpacesTable implements SpacesTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 1400;
        public static final int CONTENT_URI_PATTERN_ONE = 1401;
        public static final int CONTENT_URI_PATTERN_JOIN_SHOPS = 1402;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SPACES_TABLE)
                .build();
        /** shops joined uri*/
        public static final Uri joinShopsContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SPACES_TABLE)
                .appendPath("items_joined")
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return SPACES_TABLE + "." + columnName;
        }
    }

    /**
     * Both the Uris and the qualified names use PLACEMENTS_PRODUCTS_RELATION_TABLE, that is
     * placements_products_table, not a spaces-named table. For example, fullColumnName("col")
     * gives "placements_products_table.col".
     */
    public static class SpacesProductsTable implements SpacesProductsColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 1500;
        public static final int CONTENT_URI_PATTERN_ONE = 1501;
        /**
         * Paired by name with the Uri ending in /placements_products_table/items_joined.
         */
        public static final int CONTENT_URI_PATTERN_JOIN_PRODUCTS = 1502;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(PLACEMENTS_PRODUCTS_RELATION_TABLE)
                .build();
        /** products joined uri*/
        public static final Uri joinProductsContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(PLACEMENTS_PRODUCTS_RELATION_TABLE)
                .appendPath("items_joined")
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return PLACEMENTS_PRODUCTS_RELATION_TABLE + "." + columnName;
        }
    }

    /**
     * Has two join variants on shop_products, items_joined and shops_joined. Their second segments
     * keep them apart, and they are paired by name with codes 1602 and 1603.
     */
    public static class ShopProductsTable implements ShopProductsTableColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 1600;
        public static final int CONTENT_URI_PATTERN_ONE = 1601;
        public static final int CONTENT_URI_PATTERN_JOIN_PRODUCTS = 1602;
        public static final int CONTENT_URI_PATTERN_JOIN_SHOPS = 1603;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOP_PRODUCTS_RELATION_TABLE)
                .build();
        /** products joined uri*/
        public static final Uri joinProductsContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOP_PRODUCTS_RELATION_TABLE)
                .appendPath("items_joined")
                .build();
        /** shops joined uri*/
        public static final Uri joinShopsContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOP_PRODUCTS_RELATION_TABLE)
                .appendPath("shops_joined")
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return SHOP_PRODUCTS_RELATION_TABLE + "." + columnName;
        }
    }

    /**
     * Uses TYPES_CATEGORIES_TABLE, so the Uri ends in /types_categories, the codes are 1700 and
     * 1701, and the helper gives types_categories.<column>.
     */
    public static class TypeCategoryTable implements TypeCategoriesColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 1700;
        public static final int CONTENT_URI_PATTERN_ONE = 1701;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(TYPES_CATEGORIES_TABLE)
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return TYPES_CATEGORIES_TABLE + "." + columnName;
        }
    }

    /**
     * Its join codes are named CONTENT_URI_JOIN_* without PATTERN, unlike most other tables. The
     * two join Uris end in items_joined and join_types under /shop_types.
     */
    public static class ShopTypesTable implements ShopTypesColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 1800;
        public static final int CONTENT_URI_PATTERN_ONE = 1801;
        public static final int CONTENT_URI_JOIN_CATEGORY = 1802;
        public static final int CONTENT_URI_JOIN_TYPES = 1803;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOP_TYPES_TABLE)
                .build();
        /** category joined uri*/
        public static final Uri joinCategoryContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOP_TYPES_TABLE)
                .appendPath("items_joined")
                .build();
        /** types joined uri*/
        public static final Uri joinTypesContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOP_TYPES_TABLE)
                .appendPath("join_types")
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return SHOP_TYPES_TABLE + "." + columnName;
        }
    }

    /**
     * Its one join Uri ends in /shop_categories/join_category rather than items_joined, and is
     * paired by name with code 1902.
     */
    public static class ShopCategoriesTable implements ShopCategoriesColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 1900;
        public static final int CONTENT_URI_PATTERN_ONE = 1901;
        public static final int CONTENT_URI_JOIN_CATEGORY = 1902;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOP_CATEGORY_TABLE)
                .build();
        /** category joined uri*/
        public static final Uri joinCategoryContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SHOP_CATEGORY_TABLE)
                .appendPath("join_category")
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return SHOP_CATEGORY_TABLE + "." + columnName;
        }
    }

    /**
     * The Uri path is products_types, from PRODUCTS_TYPE_TABLE; its one join Uri ends in
     * /products_types/items_joined.
     */
    public static class ProductTypesTable implements ProductTypesColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 2000;
        public static final int CONTENT_URI_PATTERN_ONE = 2001;
        public static final int CONTENT_URI_JOIN_CATEGORY = 2002;
        public static final int CONTENT_URI_JOIN_TYPES = 2003;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(PRODUCTS_TYPE_TABLE)
                .build();


        /** category joined uri*/
        public static final Uri joinCategoryContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(PRODUCTS_TYPE_TABLE)
                .appendPath("items_joined")
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return PRODUCTS_TYPE_TABLE + "." + columnName;
        }
    }

    /**
     * A plain table with codes 2100 and 2101 and a Uri ending in /products_categories; its helper
     * gives products_categories.<column>.
     */
    public static class ProductCategoriesTable implements ProductCategoriesColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 2100;
        public static final int CONTENT_URI_PATTERN_ONE = 2101;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(PRODUCTS_CATEGORIES_TABLE)
                .build();
        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return PRODUCTS_CATEGORIES_TABLE + "." + columnName;
        }
    }

    /**
     * Uses SPACES_TYPE_TABLE (spaces_types), with one join Uri ending in
     * /spaces_types/items_joined, paired by name with code 2202.
     */
    public static class SpacesTypesTable implements SpaceTypesColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 2200;
        public static final int CONTENT_URI_PATTERN_ONE = 2201;
        public static final int CONTENT_URI_JOIN_CATEGORY = 2202;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SPACES_TYPE_TABLE)
                .build();

        /** category joined uri*/
        public static final Uri joinCategoryContentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SPACES_TYPE_TABLE)
                .appendPath("items_joined")
                .build();

        /** Column name qualified with the table name*/
        public static String fullColumnName(String columnName) {
            return SPACES_TYPE_TABLE + "." + columnName;
        }
    }

    /**
     * The last range, 2300 and 2301, with a Uri ending in /spaces_categories.
     */
    public static class SpacesCategoriesTable implements SpaceCategoriesColumns {
        /** Content URI pattern*/
        public static final int CONTENT_URI_PATTERN_MANY = 2300;
        public static final int CONTENT_URI_PATTERN_ONE = 2301;
        /** entry content URI*/
        public static final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(BASE_AUTHORITY)
                .appendPath(SPACES_CATEGORY_TABLE)
                .build();
        /** Fully qualified column name*/
        public static String fullColumnName(String columnName) {
            // For example, fullColumnName("col") returns "spaces_categories.col".
            return SPACES_CATEGORY_TABLE + "." + columnName;
        }
    }
}
