/*
 * Syncs beacon definitions from BeaconResponse objects into the beacons table and looks them up
 * again by a hash of uuid, major and minor. saveSyncBeaconsList lowercases each uuid and stores
 * findHashValue of it beside the raw fields. getBeaconData matches that stored hash, so a caller
 * must compute the lookup hash from the lowercased uuid too. Beacons are deleted either by a list
 * of beacon_id values through the shared batch helper, or as the whole table.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.beacons.BeaconResponse;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.create.Beacon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulate all database logic for beacons.
 */
public class BeaconDBSession  extends BaseDBSession{

    /**
     * All rows are built first and written in one bulkInsert; unlike the ads saves, no change
     * notification is sent. A null list, or a response with a null uuid, throws before anything is
     * written.
     */
    public static void saveSyncBeaconsList(Context context, List<BeaconResponse> beaconSyncObjects){
        List<ContentValues> beaconsList = new ArrayList<>();
        for (BeaconResponse beaconObject : beaconSyncObjects){
            ContentValues contentValues = new ContentValues();
            contentValues.put("beacon_id", beaconObject.getId());
            contentValues.put("mall_id", beaconObject.getMall_id());
            contentValues.put("floor_id", beaconObject.getFloor_id());
            contentValues.put("major", beaconObject.getMajor());
            contentValues.put("minor", beaconObject.getMinor());
            // Lowercasing here and in the hash below keeps the stored uuid and hash consistent, so
            // a beacon reported with upper-case letters hashes to the same value.
            contentValues.put("uuid", beaconObject.getUuid().toLowerCase());
            contentValues.put("hash", findHashValue(beaconObject.getUuid().toLowerCase(), beaconObject.getMajor(), beaconObject.getMinor()));
            contentValues.put("ad_text", beaconObject.getPrompt());
            contentValues.put("ad_image_url", beaconObject.getImage_url());
            beaconsList.add(contentValues);
        }
        ContentValues[] valuesArray = new ContentValues[beaconsList.size()];
        beaconsList.toArray(valuesArray);
        context.getContentResolver().bulkInsert(Contract.BeaconsTable.contentUri,valuesArray);
    }

    /**
     * Removes beacons whose beacon_id is in the list as one batch, with failures handled as in
     * deleteListBaseOnID.
     */
    public static void deleteBeaconsList(Context context, List<Long> beaconsId){
        deleteListBaseOnID(context, beaconsId, Contract.BeaconsTable.contentUri, "beacon_id");
    }

    public static void deleteAll(Context context){
        context.getContentResolver().delete(Contract.BeaconsTable.contentUri,null,null);
    }

    /**
     * Returns the first row with the given hash, or null if none. Only the floor, mall, major,
     * minor, uuid and ad fields are copied into the result; beacon_id and hash are not.
     */
    public static Beacon getBeaconData(Context context, long hash){
        Cursor cursor = context.getContentResolver().query(Contract.BeaconsTable.contentUri, BeaconsQuery.PROJECTION, BeaconsQuery.SELECTION_BY_HASH,new String[]{String.valueOf(hash)},null);
        Beacon beacon = null;
        if (cursor != null){
            if (cursor.moveToNext()){
                beacon = new Beacon();
                beacon.setFloor_id(cursor.getLong(BeaconsQuery.FLOOR_ID));
                beacon.setMall_id(cursor.getLong(BeaconsQuery.MALL_ID));
                beacon.setMajor(cursor.getLong(BeaconsQuery.MAJOR));
                beacon.setMinor(cursor.getLong(BeaconsQuery.MINOR));
                beacon.setUuid(cursor.getString(BeaconsQuery.UUID));
                beacon.setAd_image_url(cursor.getString(BeaconsQuery.AD_IMAGE));
                beacon.setAd_text(cursor.getString(BeaconsQuery.AD_TEXT));
            }
            cursor.close();
        }
        return beacon;
    }

    /**
     * Computes 7*(13*(17+h)+major)+minor, where h is the uuid's String.hashCode: for h=10, major 1
     * and minor 2 this gives 17+10=27, 13*27+1=352, then 7*352+2=2466. Long arithmetic wraps on
     * overflow without error, and different triples can share a hash.
     */
    public static long findHashValue(String proximityUUID, long major, long minor) {
        long hash = 1;
        hash = (long)17 * hash + proximityUUID.hashCode();
        hash = (long)13 * hash + major;
        hash = (long)7 * hash + minor;
        return hash;
    }

    /**
     * {@link android.database.Cursor} projection for beacons.
     */
    public interface BeaconsQuery {
        /**
         * The index constants below are positions in this array and must move with it.
         */
        String[] PROJECTION = {
                "_id",
                "beacon_id",
                "floor_id",
                "mall_id",
                "uuid",
                "major",
                "minor",
                "ad_text",
                "ad_image_url"
        };

        static final int TOKEN = 16;

        static final int ID = 0;
        static final int BEACON_ID = 1;
        static final int FLOOR_ID = 2;
        static final int MALL_ID = 3;
        static final int UUID = 4;
        static final int MAJOR = 5;
        static final int MINOR = 6;
        static final int AD_TEXT = 7;
        static final int AD_IMAGE = 8;

        /**
         * Matches on all three beacon identifiers at once and needs three bound values, in uuid,
         * major, minor order.
         */
        static final String SELECTION_BY_IDS = "uuid" + SELECTION_PARAM + AND_PARAM + "major"  + SELECTION_PARAM + AND_PARAM + "minor" +SELECTION_PARAM;
        static final String SELECTION_BY_HASH = "hash" + SELECTION_PARAM;
    }
}
