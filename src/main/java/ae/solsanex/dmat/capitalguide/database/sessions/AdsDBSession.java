/*
 * Stores and reads beacon advertisements in the ads table through the content provider, converting
 * between AdsWrapper objects and ContentValues rows. Saves go through
 * getContentValuesForAdsWrapper, which writes ads_viewed as 0. The query methods rebuild
 * AdsWrapper objects by reading cursor columns at the AdsQuery index constants, which must stay
 * aligned with AdsQuery.PROJECTION. markAdsAsViewed changes the viewed flag for all rows at once,
 * and cleanup removes rows by expiry time and viewed flag.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.navigation.beacons.advertisement.AdsWrapper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Encapsulate all database logic for Ads.
 */
public class AdsDBSession extends BaseDBSession {

    /**
     * Unlike the other methods this one is an instance method. A null or empty list does nothing;
     * otherwise all rows go to the provider in one bulkInsert, and observers of the ads URI are
     * notified once afterwards.
     */
    public void saveAdsList(Context context, List<AdsWrapper> adsObjects) {
        if (adsObjects != null && !adsObjects.isEmpty()) {
            List<ContentValues> adsContentValues = new ArrayList<>();
            for(AdsWrapper carObject : adsObjects){
                ContentValues contentValues = getContentValuesForAdsWrapper(carObject);
                adsContentValues.add(contentValues);
            }
            // bulkInsert takes an array, so the list is copied into one sized exactly to it.
            ContentValues[] valuesArray = new ContentValues[adsContentValues.size()];
            adsContentValues.toArray(valuesArray);
            context.getContentResolver().bulkInsert(Contract.AdsTable.contentUri, valuesArray);
            context.getContentResolver().notifyChange(Contract.AdsTable.contentUri,null);
        }
    }

    /**
     * Inserts a single ad and notifies observers; a null wrapper is ignored, and the saved ad
     * starts as not viewed.
     */
    public static void saveAds(Context context, AdsWrapper adsWrapper) {
        if(adsWrapper != null){
            ContentValues contentValues  = getContentValuesForAdsWrapper(adsWrapper);
            context.getContentResolver().insert(Contract.AdsTable.contentUri,contentValues);
            context.getContentResolver().notifyChange(Contract.AdsTable.contentUri,null);
        }
    }

    /**
     * A null selection removes every row; unlike the save methods, this sends no change
     * notification.
     */
    public static void deleteAllAds(Context context){
        context.getContentResolver().delete(Contract.AdsTable.contentUri,null,null);
    }

    /** return all ads with expired time newer than now */
    public static List<AdsWrapper> queryAllRecentAds(Context context){
        // getTimeInMillis is epoch milliseconds whatever the calendar's zone, so the GMT choice
        // does not change the value compared.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long currentMs = c.getTimeInMillis();
        // SELECTION_EXPIRE_TIME is "expire_time>=?", so an ad expiring exactly now still counts as
        // recent: with now=1000, rows with expire_time 1000 and 1500 come back, and 999 does not.
        Cursor cursor = context.getContentResolver().query(Contract.AdsTable.contentUri, AdsQuery.PROJECTION, AdsQuery.SELECTION_EXPIRE_TIME,new String[]{String.valueOf(currentMs)}, null);

        List<AdsWrapper> adsWrapperList = new ArrayList<>();
        // A null cursor yields an empty list, never null.
        if (cursor != null){
            while (cursor.moveToNext()){
                AdsWrapper adsWrapper = new AdsWrapper();
                adsWrapper.hash = cursor.getLong(AdsQuery.HASH);
                adsWrapper.receiveTimeInMS = cursor.getLong(AdsQuery.NOTIFY_TIME_IN_MS);
                adsWrapper.adsImageUrl = cursor.getString(AdsQuery.ADS_IMAGE_URL);
                adsWrapper.adsTitle = cursor.getString(AdsQuery.ADS_TITLE);
                adsWrapper.expireTimeMS = cursor.getLong(AdsQuery.EXPIRE_TIME_IN_MS);
                adsWrapperList.add(adsWrapper);
            }
            cursor.close();
        }
        return adsWrapperList;
    }

    /**
     * Builds "expire_time<? AND ads_viewed=?" and binds the given time and "1", so only ads marked
     * viewed that expire strictly before currentTimeInMS are removed; with time 1000, a viewed ad
     * expiring at 1000 stays.
     */
    public static void deleteViewedExpiredAds(Context context, long currentTimeInMS){
        String selectionExpired = "expire_time<?" + AND_PARAM + AdsQuery.SELECTION_NOT_VIEWED;
        context.getContentResolver().delete(Contract.AdsTable.contentUri,selectionExpired,new String[]{String.valueOf(currentTimeInMS),"1"});
        context.getContentResolver().notifyChange(Contract.AdsTable.contentUri,null);
    }

    /**
     * No selection is passed, so every stored ad gets the same ads_viewed value, 1 for true and 0
     * for false; no change notification is sent.
     */
    public static void markAdsAsViewed(Context context, boolean viewed){
        ContentValues mUpdateValues = new ContentValues();
        mUpdateValues.put("ads_viewed", viewed ? 1 : 0);
        context.getContentResolver().update(Contract.AdsTable.contentUri, mUpdateValues,null,null);
    }

    public static List<AdsWrapper> queryNotViewedAds(Context context){
        // Binds "0" to "ads_viewed=?", returning only ads never marked viewed; a null cursor gives
        // an empty list.
        Cursor cursor = context.getContentResolver().query(Contract.AdsTable.contentUri, AdsQuery.PROJECTION, AdsQuery.SELECTION_NOT_VIEWED, new String[]{"0"}, null);

        List<AdsWrapper> adsWrapperList = new ArrayList<>();
        if (cursor != null){
            while (cursor.moveToNext()){
                AdsWrapper adsWrapper = new AdsWrapper();
                adsWrapper.hash = cursor.getLong(AdsQuery.HASH);
                adsWrapper.receiveTimeInMS = cursor.getLong(AdsQuery.NOTIFY_TIME_IN_MS);
                adsWrapper.adsImageUrl = cursor.getString(AdsQuery.ADS_IMAGE_URL);
                adsWrapper.adsTitle = cursor.getString(AdsQuery.ADS_TITLE);
                adsWrapper.expireTimeMS = cursor.getLong(AdsQuery.EXPIRE_TIME_IN_MS);
                adsWrapperList.add(adsWrapper);
            }
            cursor.close();
        }
        return adsWrapperList;
    }

    /**
     * Returns the first row whose hash matches, or null when there is none or the cursor is null;
     * the cursor is closed in both cases.
     */
    public static AdsWrapper queryAdsByHash(Context context, long hash){
        Cursor cursor = context.getContentResolver().query(Contract.AdsTable.contentUri, AdsQuery.PROJECTION, AdsQuery.SELECTION_BY_HASH, new String[]{String.valueOf(hash)}, null);

        AdsWrapper adsWrapper = null;
        if (cursor != null && cursor.moveToNext()){
            adsWrapper = new AdsWrapper();
            adsWrapper.hash = cursor.getLong(AdsQuery.HASH);
            adsWrapper.receiveTimeInMS = cursor.getLong(AdsQuery.NOTIFY_TIME_IN_MS);
            adsWrapper.adsImageUrl = cursor.getString(AdsQuery.ADS_IMAGE_URL);
            adsWrapper.adsTitle = cursor.getString(AdsQuery.ADS_TITLE);
            adsWrapper.expireTimeMS = cursor.getLong(AdsQuery.EXPIRE_TIME_IN_MS);
        }
        if (cursor != null){
            cursor.close();
        }
        return adsWrapper;
    }

    /**
     * Always writes ads_viewed as 0, so every insert through this class records the ad as not
     * viewed.
     */
    private static ContentValues getContentValuesForAdsWrapper(AdsWrapper ads){
        ContentValues contentValues = new ContentValues();
        contentValues.put("hash", ads.hash);
        contentValues.put("ads_viewed", 0);
        contentValues.put("notify_time_ms", ads.receiveTimeInMS);
        contentValues.put("ads_title", ads.adsTitle);
        contentValues.put("ads_image_url", ads.adsImageUrl);
        contentValues.put("expire_time", ads.expireTimeMS);
        return contentValues;
    }


    /**
     * Column list and matching indexes for ads queries: each index constant is the position of its
     * column in PROJECTION, so adding or moving a column means updating both.
     */
    public interface AdsQuery {
        String[] PROJECTION = {
                BaseColumns._ID,
                "hash",
                "ads_viewed",
                "ads_title",
                "ads_image_url",
                "notify_time_ms",
                "expire_time"
        };
        int TOKEN = 25;

        int ID = 0;
        int HASH = 1;
        int ADS_VIEWED = 2;
        int ADS_TITLE = 3;
        int ADS_IMAGE_URL = 4;
        int NOTIFY_TIME_IN_MS = 5;
        int EXPIRE_TIME_IN_MS = 6;

        /**
         * Built from the BaseDBSession fragments: this gives "notify_time_ms>?", and the lines
         * below give "hash=?", "expire_time>=?" and "ads_viewed=?", each expecting one bound
         * argument.
         */
        String SELECTION_BY_OLD = "notify_time_ms" + MORE_PARAM;
        String SELECTION_BY_HASH = "hash" + SELECTION_PARAM;
        String SELECTION_EXPIRE_TIME = "expire_time" + MORE_THAN;
        String SELECTION_NOT_VIEWED = "ads_viewed" + SELECTION_PARAM;

    }
}
