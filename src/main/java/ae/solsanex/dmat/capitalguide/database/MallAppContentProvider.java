/*
 * Serves the app's ORMLite-backed SQLite tables through an Android content provider. onCreate
 * registers URI patterns, each pairing an entity class and a path suffix with a numeric code, and
 * onQuery switches on the matched code. Most codes go to the library's default single-table query.
 * The others run one of three kinds of query: a raw venue-with-subscription query, a join table
 * chosen by buildSelection and queried through SelectionBuilder, or hand-built SQL over the
 * beacons table. The join codes listed in onQuery must match the cases in buildSelection, because
 * an unmatched code throws.
 */
package ae.solsanex.dmat.capitalguide.database;

import ae.solsanex.dmat.capitalguide.database.contract.tables.Tables;
import ae.solsanex.dmat.capitalguide.database.create.Ads;
import ae.solsanex.dmat.capitalguide.database.create.Beacon;
import ae.solsanex.dmat.capitalguide.database.create.Car;
import ae.solsanex.dmat.capitalguide.database.create.Category;
import ae.solsanex.dmat.capitalguide.database.create.Child;
import ae.solsanex.dmat.capitalguide.database.create.Floor;
import ae.solsanex.dmat.capitalguide.database.create.Friend;
import ae.solsanex.dmat.capitalguide.database.create.ProductCategoties;
import ae.solsanex.dmat.capitalguide.database.create.ProductTypes;
import ae.solsanex.dmat.capitalguide.database.create.Products;
import ae.solsanex.dmat.capitalguide.database.create.Shop;
import ae.solsanex.dmat.capitalguide.database.create.ShopCategoties;
import ae.solsanex.dmat.capitalguide.database.create.ShopEntry;
import ae.solsanex.dmat.capitalguide.database.create.ShopProducts;
import ae.solsanex.dmat.capitalguide.database.create.ShopTypes;
import ae.solsanex.dmat.capitalguide.database.create.SpaceCategoties;
import ae.solsanex.dmat.capitalguide.database.create.SpaceTypes;
import ae.solsanex.dmat.capitalguide.database.create.Spaces;
import ae.solsanex.dmat.capitalguide.database.create.SpacesProducts;
import ae.solsanex.dmat.capitalguide.database.create.Subscription;
import ae.solsanex.dmat.capitalguide.database.create.Theme;
import ae.solsanex.dmat.capitalguide.database.create.Type;
import ae.solsanex.dmat.capitalguide.database.create.TypesCategories;
import ae.solsanex.dmat.capitalguide.database.create.User;
import ae.solsanex.dmat.capitalguide.database.create.Venue;
import ae.solsanex.dmat.capitalguide.database.sessions.VenueDBSession;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tojc.ormlite.android.OrmLiteSimpleContentProvider;
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MatcherPattern;
import com.tojc.ormlite.android.framework.MimeTypeVnd;
import com.tojc.ormlite.android.framework.OperationParameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The type argument ties the provider to MallAppSqLiteOpenHelper, and the base class opens that
 * helper using the class returned by getHelperClass.
 */
public class MallAppContentProvider extends OrmLiteSimpleContentProvider<MallAppSqLiteOpenHelper> {

    @Override
    protected Class<MallAppSqLiteOpenHelper> getHelperClass() {
        return MallAppSqLiteOpenHelper.class;
    }

    @Override
    public boolean onCreate() {
        // Each entity gets a directory pattern ("" suffix) and a single-row pattern ("#" for a
        // numeric id), and some get extra named directory paths. For example, Venue uses 200 for
        // all rows, 201 for one row, and 202 and 203 for its two joined views. Codes must stay
        // unique because onQuery sees only the code, not the class or path.
        MatcherController matcherController = new MatcherController()
                .add(User.class, MimeTypeVnd.SubType.DIRECTORY, "", 100)
                .add(User.class, MimeTypeVnd.SubType.ITEM, "#", 101)
                .add(Friend.class, MimeTypeVnd.SubType.DIRECTORY, "", 410)
                .add(Friend.class, MimeTypeVnd.SubType.ITEM, "#", 411)
                .add(Venue .class, MimeTypeVnd.SubType.DIRECTORY, "", 200)
                .add(Venue.class, MimeTypeVnd.SubType.ITEM, "#", 201)
                .add(Venue.class, MimeTypeVnd.SubType.DIRECTORY, "items_joined", 202)
                .add(Venue.class, MimeTypeVnd.SubType.DIRECTORY, "join_subscription", 203)
                .add(Category.class, MimeTypeVnd.SubType.DIRECTORY, "", 330)
                .add(Category.class, MimeTypeVnd.SubType.ITEM, "#", 331)
                .add(Shop.class, MimeTypeVnd.SubType.DIRECTORY, "", 350)
                .add(Shop.class, MimeTypeVnd.SubType.ITEM, "#", 351)
                .add(Shop.class, MimeTypeVnd.SubType.DIRECTORY, "items_joined", 352)
                .add(Floor.class, MimeTypeVnd.SubType.DIRECTORY, "", 360)
                .add(Floor.class, MimeTypeVnd.SubType.ITEM, "#", 361)
                .add(Type.class, MimeTypeVnd.SubType.DIRECTORY, "", 300)
                .add(Type.class, MimeTypeVnd.SubType.ITEM, "#", 301)
                .add(ShopEntry.class, MimeTypeVnd.SubType.ITEM, "#", 371)
                .add(ShopEntry.class, MimeTypeVnd.SubType.DIRECTORY, "", 370)
                .add(Child.class, MimeTypeVnd.SubType.DIRECTORY, "", 610)
                .add(Child.class, MimeTypeVnd.SubType.ITEM, "#", 611)
                .add(Beacon.class, MimeTypeVnd.SubType.DIRECTORY, "", 710)
                .add(Beacon.class, MimeTypeVnd.SubType.DIRECTORY, "distinct", 712)
                .add(Beacon.class, MimeTypeVnd.SubType.DIRECTORY, "groupby", 713)
                .add(Beacon.class, MimeTypeVnd.SubType.ITEM, "#", 711)
                .add(Car.class, MimeTypeVnd.SubType.DIRECTORY, "", 810)
                .add(Car.class, MimeTypeVnd.SubType.ITEM, "#", 811)
                .add(Theme.class, MimeTypeVnd.SubType.DIRECTORY, "", 910)
                .add(Theme.class, MimeTypeVnd.SubType.ITEM, "#", 911)
                .add(Products.class, MimeTypeVnd.SubType.DIRECTORY, "", 1010)
                .add(Products.class, MimeTypeVnd.SubType.ITEM, "#", 1011)
                .add(Ads.class, MimeTypeVnd.SubType.DIRECTORY, "", 1200)
                .add(Ads.class, MimeTypeVnd.SubType.ITEM, "#", 1201)
                .add(Subscription.class, MimeTypeVnd.SubType.DIRECTORY, "", 1300)
                .add(Subscription.class, MimeTypeVnd.SubType.ITEM, "#", 1301)
                .add(Spaces.class, MimeTypeVnd.SubType.DIRECTORY, "", 1400)
                .add(Spaces.class, MimeTypeVnd.SubType.ITEM, "#", 1401)
                .add(Spaces.class, MimeTypeVnd.SubType.DIRECTORY, "items_joined", 1402)
                .add(SpacesProducts.class, MimeTypeVnd.SubType.DIRECTORY, "", 1500)
                .add(SpacesProducts.class, MimeTypeVnd.SubType.ITEM, "#", 1501)
                .add(SpacesProducts.class, MimeTypeVnd.SubType.DIRECTORY, "items_joined", 1502)
                .add(ShopProducts.class, MimeTypeVnd.SubType.DIRECTORY, "", 1600)
                .add(ShopProducts.class, MimeTypeVnd.SubType.ITEM, "#", 1601)
                .add(ShopProducts.class, MimeTypeVnd.SubType.DIRECTORY, "items_joined", 1602)
                .add(ShopProducts.class, MimeTypeVnd.SubType.DIRECTORY, "shops_joined", 1603)
                .add(TypesCategories.class, MimeTypeVnd.SubType.DIRECTORY, "", 1700)
                .add(TypesCategories.class, MimeTypeVnd.SubType.ITEM, "#", 1701)
                .add(ShopTypes.class, MimeTypeVnd.SubType.DIRECTORY, "", 1800)
                .add(ShopTypes.class, MimeTypeVnd.SubType.ITEM, "#", 1801)
                .add(ShopTypes.class, MimeTypeVnd.SubType.DIRECTORY, "items_joined", 1802)
                .add(ShopTypes.class, MimeTypeVnd.SubType.DIRECTORY, "join_types", 1803)
                .add(ShopCategoties.class, MimeTypeVnd.SubType.DIRECTORY, "", 1900)
                .add(ShopCategoties.class, MimeTypeVnd.SubType.ITEM, "#", 1901)
                .add(ShopCategoties.class, MimeTypeVnd.SubType.DIRECTORY, "join_category", 1902)
                .add(ProductTypes.class, MimeTypeVnd.SubType.DIRECTORY, "", 2000)
                .add(ProductTypes.class, MimeTypeVnd.SubType.ITEM, "#", 2001)
                .add(ProductTypes.class, MimeTypeVnd.SubType.DIRECTORY, "items_joined", 2002)
                .add(ProductCategoties.class, MimeTypeVnd.SubType.DIRECTORY, "", 2100)
                .add(ProductCategoties.class, MimeTypeVnd.SubType.ITEM, "#", 2101)
                .add(SpaceTypes.class, MimeTypeVnd.SubType.DIRECTORY, "", 2200)
                .add(SpaceTypes.class, MimeTypeVnd.SubType.ITEM, "#", 2201)
                .add(SpaceTypes.class, MimeTypeVnd.SubType.DIRECTORY, "items_joined", 2202)
                .add(SpaceCategoties.class, MimeTypeVnd.SubType.DIRECTORY, "", 2300)
                .add(SpaceCategoties.class, MimeTypeVnd.SubType.ITEM, "#", 2301);


        // The base class resolves incoming URIs against this controller, so it has to be set here
        // before any query can match a pattern.
        setMatcherController(matcherController);

        // Returning true tells Android the provider started successfully.
        return true;
    }

    @Override
    public Cursor onQuery(MallAppSqLiteOpenHelper helper, SQLiteDatabase db, MatcherPattern target, OperationParameters.QueryParameters parameter) {

        String query;
        Cursor result;
        // The pattern code picks the query strategy, and any code not listed below uses the
        // library default.
        switch (target.getPatternCode()) {
            case 202:
                // The base query is extended by appending text, so it must not already contain a
                // WHERE or ORDER BY clause of its own.
                query = VenueDBSession.AllVenuesWithSubscriptionsQuery.venueWithSubscriptionSelectionQuery;

                // A WHERE clause is added only when both the selection and its arguments are
                // non-null. For example, selection "venue_id = ?" with args {"5"} becomes "...
                // WHERE venue_id = ?", and the "5" is bound by rawQuery.
                if ((parameter.getSelection() != null) && (parameter.getSelectionArgs() != null))
                    query += " WHERE " + parameter.getSelection();

                // The sort order is appended verbatim, so it must be valid SQL ORDER BY text such
                // as "name ASC".
                if (parameter.getSortOrder() != null)
                    query += " ORDER BY " + parameter.getSortOrder();

                result = db.rawQuery(query, parameter.getSelectionArgs());
                break;
            case 203:
            case 352:
            case 1402:
            case 1502:
            case 1602:
            case 1603:
            case 1803:
            case 2002:
            case 1902:
            case 1802:
                // Each of these codes maps to a joined table expression in buildSelection. The
                // caller's selection and arguments become the WHERE clause, and the projection and
                // sort order are passed on to the query.
                SelectionBuilder builder = buildSelection(target.getPatternCode()).where(parameter.getSelection(), parameter.getSelectionArgs());
                result = builder.query(db, parameter.getProjection(), parameter.getSortOrder());
                break;
            case 712:

                // The IN list gets one placeholder per selection argument, so three hashes produce
                // "IN (?,?,?)". This path needs non-null selection args, and it ignores the
                // projection, selection and sort order.
                result = db.rawQuery("select distinct mall_id from beacons where hash IN (" + TextUtils.join(",", Collections.nCopies(parameter.getSelectionArgs().length, "?")) + ")",
                        parameter.getSelectionArgs());

                break;
            case 713:
                // List.toString renders the projection as "[a, b]", and stripping the brackets
                // leaves " a, b". For example, {"mall_id", "count(*)"} becomes " mall_id,
                // count(*)". Any square brackets inside a column expression are removed as well.
                List<String> columns=
                        Arrays.asList(parameter.getProjection());
                // Wrapping the selection in a singleton list lets the same toString-and-strip step
                // turn it into " <selection>" after "where". The sort order is not applied on this
                // path.
                List<String> clause=
                        Collections.singletonList(parameter.getSelection());
                result =
                        db.rawQuery("select "+columns.toString().replace("[", " ").replace("]", "")+" from beacons where "+clause.toString().replace("[", " ").replace("]", ""),
                                parameter.getSelectionArgs());
                break;
            default:
                // Every "" and "#" pattern, and any other code not listed above, goes to the
                // library's generic single-table query for the matched class.
                result = super.onQuery(helper, db, target, parameter);
        }

        return result;
    }

    /**
     * Returns a {@link SelectionBuilder} on the joined table expression
     * that belongs to the given pattern code.
     */
    private SelectionBuilder buildSelection(int uriMatch) {
        // A new builder is created on each call, so table and where state never carry over between
        // queries.
        final SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatch) {
            case 203: {
                // Venues joined with their subscriptions. This is the table for 203, while 202
                // uses the raw venue-with-subscription query instead.
                return builder.table(Tables.VENUE_JOIN_SUBSCRIPTION);
            }
            case 352: {
                // Shops joined with their floors, for the Shop "items_joined" path.
                return builder.table(Tables.SHOPS_JOIN_FLOORS);
            }
            case 1402: {
                // Spaces joined with shops, for the Spaces "items_joined" path.
                return builder.table(Tables.SPACES_JOIN_SHOPS);
            }
            case 1502: {
                // Space products joined with products, for the SpacesProducts "items_joined" path.
                return builder.table(Tables.SPACE_JOIN_PRODUCTS);
            }
            case 1602:
                // The two ShopProducts paths differ only in the joined side: "items_joined" joins
                // products, while "shops_joined" at 1603 joins shops.
                return builder.table(Tables.SHOP_PRODUCTS_JOIN_PRODUCTS);
            case 1603:
                return builder.table(Tables.SHOP_PRODUCTS_JOIN_SHOPS);
            case 1803:
                return builder.table(Tables.SHOP_TYPES_JOIN_TYPES);
            case 2002: {
                // Products are joined to shop_products and shops as venue_products. Because the
                // join to shops is inner, only products linked to a shop remain. The outer LEFT
                // JOIN then attaches the types and categories found in prod_types_categories.
                // Inside it, the WHERE condition keeps a category only when the same product
                // appears in both products_types and products_categories. Products with no
                // matching type and category are kept, with those columns left null.
                return builder.table("(SELECT *FROM products_table LEFT JOIN shop_products ON products_table.product_id = shop_products.product_id JOIN shops ON shop_products.shop_id = shops.shop_id) AS venue_products LEFT JOIN (SELECT * FROM types_categories JOIN (SELECT * FROM products_types JOIN types ON products_types.type_id = types.type_id ) AS prod_types ON types_categories.type_id = prod_types.type_id JOIN products_categories ON types_categories.category_id = products_categories.category_id JOIN categories ON types_categories.category_id = categories.category_id WHERE prod_types.product_id = products_categories.product_id) AS prod_types_categories ON venue_products.product_id = prod_types_categories.product_id");
            }
            case 1802: {
                // This is the ShopTypes "items_joined" path (1802). Its "join_types" path (1803)
                // uses SHOP_TYPES_JOIN_TYPES instead.
                return builder.table(Tables.SHOP_TYPE_CATEGORY);
            }
            case 1902: {
                // Shop categories joined with categories, for the "join_category" path.
                return builder.table(Tables.SHOP_CATEGORIES_JOIN_CATEGORIES);
            }
        }
        // onQuery only calls this method for its listed join codes, so reaching this line means
        // that list and the cases above no longer match.
        throw new UnsupportedOperationException("Unknown URI while executing query : " + uriMatch);
    }
}
