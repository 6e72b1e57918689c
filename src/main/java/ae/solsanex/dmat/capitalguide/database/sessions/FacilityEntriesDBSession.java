/*
 * Stores and reads the entry points of a shop, each an entry id with px/py coordinates, as rows of
 * the shops-entries table keyed by shop_id, all through the content provider. saveShopEntries only
 * inserts and removeShopEntries deletes every row for a shop, so to replace a shop's entries a
 * caller removes first and then saves.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Entry;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.objects.EntryObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FacilityEntriesDBSession extends BaseDBSession {

    public interface EntriesQuery {
        int TOKEN = 19;

        String SELECTION_BY_FACILITY_ID = "shop_id=?";

        /**
         * The indexes below follow this order. _id and shop_id are projected but not read by
         * queryEntriesOfFacility.
         */
        String[] PROJECTION = {
                "_id",             // 0
                "px",              // 1
                "py",              // 2
                "shop_id",         // 3
                "entry_id"         // 4
        };

        int _ID = 0;
        int PX = 1;
        int PY = 2;
        int FACILITY_ID = 3;
        int ENTRY_ID = 4;
    }

    /**
     * Returns the shop's entries in the provider's default order, or an empty list, never null,
     * when there are no rows or the cursor is null.
     */
    public static List<EntryObject> queryEntriesOfFacility(Context context, final String facilityId) {

        List<EntryObject> list = new ArrayList<EntryObject>();

        Cursor cursor = context.getContentResolver().query(Contract.ShopsEntriesTable.contentUri,
                EntriesQuery.PROJECTION,
                EntriesQuery.SELECTION_BY_FACILITY_ID,
                new String[]{facilityId},
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                float px = cursor.getFloat(EntriesQuery.PX);
                float py = cursor.getFloat(EntriesQuery.PY);
                int entryId = cursor.getInt(EntriesQuery.ENTRY_ID);

                list.add(new EntryObject(entryId, px, py));
            }

            cursor.close();
        }

        return list;
    }

    public static void saveShopEntries(Context context, final ArrayList<Entry> shopEntriesList, final String shopId) {
        // A null or empty list writes nothing. Every row gets the same shopId.
        if (shopEntriesList != null && !shopEntriesList.isEmpty()) {
            List<ContentValues> cvsForInsert = new ArrayList<ContentValues>();

            for (Entry entry : shopEntriesList) {

                ContentValues cv = new ContentValues();

                cv.put("shop_id", shopId);
                cv.put("entry_id", entry.getId());
                cv.put("px", entry.getPx());
                cv.put("py", entry.getPy());

                cvsForInsert.add(cv);
            }

            ContentValues[] insertValues = new ContentValues[cvsForInsert.size()];
            cvsForInsert.toArray(insertValues);
            context.getContentResolver().bulkInsert(Contract.ShopsEntriesTable.contentUri, insertValues);
        }
    }

    public static void removeShopEntries(Context context, final String shopId) {
        context.getContentResolver().delete(Contract.ShopsEntriesTable.contentUri,
                "shop_id=?",
                new String[]{shopId});
    }
}
