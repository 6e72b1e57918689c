/*
 * Integer constants that label kinds of data query, so a query result can be matched back to the
 * request that started it. The values are distinct but not contiguous: 1–9, 16–25 and 32–34. A new
 * token must not reuse an existing number, or two queries would share a label.
 */
package ae.solsanex.dmat.capitalguide.database;

public interface TokenConstants {

    /**
     * Interface fields are implicitly public static final, so classes implementing this interface
     * can use these names unqualified.
     */
    static final int ALL_VENUES_QUERY_TOKEN = 1;
    static final int USER_DATA_QUERY_TOKEN = 2;
    static final int VENUES_TYPES_CATEGORIES_QUERY_TOKEN = 3;
    static final int VENUE_FLOORS_QUERY_TOKEN = 4;
    static final int VENUES_TYPES_QUERY_TOKEN = 5;
    static final int VENUE_SHOPS_QUERY_TOKEN = 6;
    static final int FRIEND_DATA_QUERY_TOKEN = 7;
    static final int CHILD_DATA_QUERY_TOKEN = 8;
    static final int CHILD_SEARCH_QUERY_TOKEN = 9;
    static final int BEACONS_QUERY_TOKEN = 16;
    static final int CAR_DATA_QUERY_TOKEN = 17;
    static final int CAR_SEARCH_QUERY_TOKEN = 18;
    static final int FACILITIES_ENTRIES_QUERY_TOKEN = 19;
    static final int THEME_DATA_QUERY_TOKEN = 20;
    static final int FACILITIES_VERTEXES_QUERY_TOKEN = 21;
    static final int PRODUCTS_DATA_QUERY_TOKEN = 22;

    static final int MALLS_SHOPS_PRODUCTS_QUERY_TOKEN = 23;

    static final int FRIEND_SEARCH_QUERY_TOKEN = 24;
    static final int ADS_QUERY_TOKEN = 25;

    static final int SUBSCRIPTIONS_QUERY_TOKEN = 32;

    static final int SPACES_QUERY_TOKEN = 33;

    static final int SPACES_PRODUCTS_QUERY_TOKEN = 34;

}
