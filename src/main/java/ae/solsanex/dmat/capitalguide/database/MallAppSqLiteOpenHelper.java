/*
 * Manages the app's local SQLite database through ORMLite. onCreate builds every table, plus a
 * view joining venues to subscriptions. onUpgrade moves an installed database forward from its
 * stored version to DATABASE_VERSION through cumulative steps, so a version-1 database passes
 * through all four blocks in order. Shop and product DAOs are fetched lazily and cached in fields;
 * close() drops them, so the next getter call fetches them again.
 */
package ae.solsanex.dmat.capitalguide.database;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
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

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class MallAppSqLiteOpenHelper extends OrmLiteSqliteOpenHelper {

	// database version
	private static final int DATABASE_VERSION = 5;
	// name of database
	private static final String DATABASE_NAME = "capital_guide_main.db";

	/**
	 * Kept so upgrade steps can reset sync markers through PreferencesManager, which takes a
	 * Context.
	 */
	private Context context;
	// the DAO object we use to access the shops table. And products table too.
	private Dao<Shop, Integer> shopDao = null;
	private Dao<Products, Integer> productsDao = null;

	/**
	 * Schema changes grouped by upgrade step. SQLite's ADD COLUMN fails if the column already
	 * exists, so each statement must run in exactly one step.
	 */
	private static final String DATABASE_ALTER_TEAM_1_1 = "ALTER TABLE users ADD COLUMN sendPush INTEGER DEFAULT 0; ";
	private static final String DATABASE_ALTER_TEAM_1_2 = "ALTER TABLE venues ADD COLUMN navigation INTEGER DEFAULT 0; ";

	private static final String DATABASE_ALTER_TEAM_2_1 = "ALTER TABLE venues ADD COLUMN gpsCorners TEXT; ";

	private static final String DATABASE_ALTER_TEAM_2_2 = "ALTER TABLE floors ADD COLUMN exits TEXT; ";

	private static final String DATABASE_ALTER_TEAM_2_3 = "ALTER TABLE floors ADD COLUMN portals TEXT; ";

	private static final String DATABASE_ALTER_TEAM_2_4 = "ALTER TABLE beacons ADD COLUMN ad_text TEXT; ";

	private static final String DATABASE_ALTER_TEAM_2_5 = "ALTER TABLE beacons ADD COLUMN ad_image_url TEXT; ";

	private static final String DATABASE_ALTER_TEAM_2_6 = "ALTER TABLE venues ADD COLUMN subscription_id INTEGER DEFAULT 0; ";

	private static final String DATABASE_ALTER_TEAM_2_7 = "ALTER TABLE users ADD COLUMN accept_ads INTEGER DEFAULT 0; ";

	private static final String DATABASE_ALTER_TEAM_2_8 = "ALTER TABLE floors ADD COLUMN wallHaight FLOAT; ";

	private static final String DATABASE_ALTER_TEAM_3_2 = "ALTER TABLE shops ADD COLUMN venue_id INTEGER DEFAULT 0; ";

	private static final String DATABASE_ALTER_TEAM_3_3 = "ALTER TABLE shops ADD COLUMN floor_id INTEGER DEFAULT 0; ";

	/**
	 * IF EXISTS makes these drops do nothing on databases that never had the table, instead of
	 * failing.
	 */
	private static final String DATABASE_ALTER_TEAM_3_4 = "DROP TABLE IF EXISTS venue_facilities;";

	private static final String DATABASE_ALTER_TEAM_3_5 = "DROP TABLE IF EXISTS shops_vertexes;";

	private static final String DATABASE_ALTER_TEAM_3_8 = "ALTER TABLE products_table ADD COLUMN venue_id INTEGER;";

	private static final String DATABASE_ALTER_TEAM_3_9 = "DROP TABLE IF EXISTS malls_types_categories_shops;";

	private static final String DATABASE_ALTER_TEAM_3_10 = "DROP TABLE IF EXISTS facility_types_categories;";

	private static final String DATABASE_ALTER_TEAM_3_11 = "DROP TABLE IF EXISTS malls_shops_products_relation_table;";

	private static final String DATABASE_ALTER_TEAM_4_1 = "ALTER TABLE shops ADD COLUMN entries TEXT;";

	public MallAppSqLiteOpenHelper(Context context) {
		// A null cursor factory makes SQLiteOpenHelper use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connection_source) {
		// creates the tables
		try {

			// Venues and subscriptions are created before the view, which joins them where their
			// subscription_id columns are equal. Contract builds the table-qualified column names.
			TableUtils.createTableIfNotExists(connection_source, Venue.class);
			TableUtils.createTableIfNotExists(connection_source, Subscription.class);
			// execSQL reports errors with android.database.SQLException, which is unchecked, so
			// the java.sql.SQLException catch below does not cover this statement.
			database.execSQL("create view venue_subscription_view as select * from venues inner join subscriptions on "
					+ Contract.VenuesTable.fullColumnName("subscription_id") + "="
					+ Contract.SubscriptionsTable.fullColumnName("subscription_id"));

			TableUtils.createTableIfNotExists(connection_source, User.class);
			TableUtils.createTableIfNotExists(connection_source, Friend.class);
			TableUtils.createTableIfNotExists(connection_source, Type.class);
			TableUtils.createTableIfNotExists(connection_source, Category.class);
			TableUtils.createTableIfNotExists(connection_source, Shop.class);
			TableUtils.createTableIfNotExists(connection_source, Floor.class);
			TableUtils.createTableIfNotExists(connection_source, ShopEntry.class);
			TableUtils.createTableIfNotExists(connection_source, Spaces.class);
			TableUtils.createTableIfNotExists(connection_source, Child.class);
			TableUtils.createTableIfNotExists(connection_source, Car.class);
			TableUtils.createTableIfNotExists(connection_source, Beacon.class);
			TableUtils.createTableIfNotExists(connection_source, Theme.class);
			TableUtils.createTableIfNotExists(connection_source, Products.class);
			TableUtils.createTableIfNotExists(connection_source, Ads.class);
			TableUtils.createTableIfNotExists(connection_source, SpacesProducts.class);
			TableUtils.createTableIfNotExists(connection_source, ShopProducts.class);

			TableUtils.createTableIfNotExists(connection_source, TypesCategories.class);
			TableUtils.createTableIfNotExists(connection_source, ShopTypes.class);
			TableUtils.createTableIfNotExists(connection_source, ShopCategoties.class);
			TableUtils.createTableIfNotExists(connection_source, ProductTypes.class);
			TableUtils.createTableIfNotExists(connection_source, ProductCategoties.class);

			TableUtils.createTableIfNotExists(connection_source, SpaceTypes.class);
			TableUtils.createTableIfNotExists(connection_source, SpaceCategoties.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		Log.i("DB_LOG", "onUpgrade old=" + oldVersion + " on new version " + newVersion);

		// The blocks are separate ifs, not else-ifs, so the steps accumulate. For example, going
		// from 2 to 5 skips this block and runs the <3, <4 and <5 blocks in that order.
		if (oldVersion < 2) {
			database.execSQL(DATABASE_ALTER_TEAM_1_1);
			database.execSQL(DATABASE_ALTER_TEAM_1_2);

		}

		if (oldVersion < 3) {
			try {
				// Tables introduced at version 3. createTableIfNotExists leaves them untouched if
				// they already exist.
				TableUtils.createTableIfNotExists(connectionSource, Subscription.class);
				TableUtils.createTableIfNotExists(connectionSource, Ads.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// These ALTERs run outside the try, so a failure here escapes onUpgrade instead of
			// being printed.
			database.execSQL(DATABASE_ALTER_TEAM_2_1);
			database.execSQL(DATABASE_ALTER_TEAM_2_2);
			database.execSQL(DATABASE_ALTER_TEAM_2_3);
			database.execSQL(DATABASE_ALTER_TEAM_2_4);
			database.execSQL(DATABASE_ALTER_TEAM_2_5);
			database.execSQL(DATABASE_ALTER_TEAM_2_6);
			database.execSQL(DATABASE_ALTER_TEAM_2_7);
			database.execSQL(DATABASE_ALTER_TEAM_2_8);
		}

		if (oldVersion < 4) {
			try {

				// Tables introduced at version 4, including the type/category link tables that
				// onCreate also builds.
				TableUtils.createTableIfNotExists(connectionSource, Spaces.class);

				TableUtils.createTableIfNotExists(connectionSource, SpacesProducts.class);
				TableUtils.createTableIfNotExists(connectionSource, ShopProducts.class);

				TableUtils.createTableIfNotExists(connectionSource, TypesCategories.class);
				TableUtils.createTableIfNotExists(connectionSource, ShopTypes.class);
				TableUtils.createTableIfNotExists(connectionSource, ShopCategoties.class);
				TableUtils.createTableIfNotExists(connectionSource, ProductTypes.class);
				TableUtils.createTableIfNotExists(connectionSource, ProductCategoties.class);

				TableUtils.createTableIfNotExists(connectionSource, SpaceTypes.class);
				TableUtils.createTableIfNotExists(connectionSource, SpaceCategoties.class);

				// Shop, product, ad and beacon rows are emptied, and the beacon and venue-details
				// sync markers are reset in the same step. Because shops is emptied first, no old
				// row is left holding the DEFAULT 0 from the venue_id and floor_id columns added
				// just below.
				TableUtils.clearTable(connectionSource, Shop.class);
				TableUtils.clearTable(connectionSource, Products.class);
				TableUtils.clearTable(connectionSource, Ads.class);
				TableUtils.clearTable(connectionSource, Beacon.class);
				PreferencesManager.clearBeaconSyncDate(context);
				PreferencesManager.clearVenueDetailsSyncTimestamp(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// A SQLException above is only printed, so these ALTERs and DROPs still run even if
			// table creation or clearing failed.
			database.execSQL(DATABASE_ALTER_TEAM_3_2);
			database.execSQL(DATABASE_ALTER_TEAM_3_3);

			database.execSQL(DATABASE_ALTER_TEAM_3_4);
			database.execSQL(DATABASE_ALTER_TEAM_3_5);

			// This venue_id column has no default, so rows that existed before it would read NULL.
			database.execSQL(DATABASE_ALTER_TEAM_3_8);
			database.execSQL(DATABASE_ALTER_TEAM_3_9);
			database.execSQL(DATABASE_ALTER_TEAM_3_10);
			database.execSQL(DATABASE_ALTER_TEAM_3_11);

		}

		// Repeats the version-4 clearing. A database coming from version 3 therefore clears these
		// tables twice, the second time on tables that are already empty.
		if (oldVersion < 5) {
			try {

				TableUtils.clearTable(connectionSource, Shop.class);
				TableUtils.clearTable(connectionSource, Products.class);
				TableUtils.clearTable(connectionSource, Ads.class);
				TableUtils.clearTable(connectionSource, Beacon.class);
				PreferencesManager.clearBeaconSyncDate(context);
				PreferencesManager.clearVenueDetailsSyncTimestamp(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Adds the entries text column to shops; it runs after the clear, outside the try.
			database.execSQL(DATABASE_ALTER_TEAM_4_1);

		}

	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#close()
	 */
	@Override
	public void close() {
		// The DAO fields are nulled after the connections close, so a later getShopsDao or
		// getProductsDao call builds a new DAO instead of reusing one tied to the closed source.
		super.close();
		shopDao = null;
		productsDao = null;
	}

	/**
	 * Returns the Database Access Object type for the shops class.
	 */
	public Dao<Shop, Integer> getShopsDao() throws SQLException {
		// Built on first call and reused afterwards, until close() resets the field to null.
		if (shopDao == null) {
			shopDao = getDao(Shop.class);
		}
		return shopDao;
	}

	/**
	 * Returns the Database Access Object type for the products class.
	 */
	public Dao<Products, Integer> getProductsDao() throws SQLException {
		// Same lazy caching as getShopsDao, kept in its own field.
		if (productsDao == null) {
			productsDao = getDao(Products.class);
		}
		return productsDao;
	}

}
