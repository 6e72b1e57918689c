/*
 * Writes theme rows through the content resolver and deletes them by theme id. Both save overloads
 * build their rows through getContentValuesForCarObject, so a column added there reaches both the
 * batch insert and the single insert. ThemeQueryDetail gives the column positions for cursors that
 * use its projection.
 */
package ae.solsanex.dmat.capitalguide.database.sessions;

import ae.solsanex.dmat.capitalguide.api.model.theme.ThemeObject;
import ae.solsanex.dmat.capitalguide.database.Contract;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ThemeDBSession extends BaseDBSession {

    /**
     * A null list writes nothing, but an empty list still calls bulkInsert with an empty array.
     * Each theme becomes one row, in list order.
     */
    public static void saveTheme(Context context, List<ThemeObject> themeListResponse) {
        if (themeListResponse != null) {
            List<ContentValues> themeList = new ArrayList<>();

            for (ThemeObject themeObject : themeListResponse) {
                ContentValues contentValues = getContentValuesForCarObject(themeObject);
                themeList.add(contentValues);
            }

            ContentValues[] valuesArray = new ContentValues[themeList.size()];
            themeList.toArray(valuesArray);
            context.getContentResolver().bulkInsert(Contract.ThemeTable.contentUri, valuesArray);
        }
    }

    /**
     * A single theme goes through insert rather than bulkInsert. A null theme writes nothing.
     */
    public static void saveTheme(Context context, ThemeObject themeObject) {
        if (themeObject != null) {
            ContentValues contentValues = getContentValuesForCarObject(themeObject);
            context.getContentResolver().insert(Contract.ThemeTable.contentUri, contentValues);
        }
    }

    /**
     * The id is concatenated into the selection rather than bound as an argument, so for id 12 the
     * where clause reads theme_id = 12.
     */
    public static void deleteTheme(Context context, ThemeObject themeObject) {
        if (themeObject != null) {
            context.getContentResolver().delete(Contract.ThemeTable.contentUri,
                    "theme_id" + " = " + themeObject.getId()
                    , null);
        }
    }

    /**
     * Null or empty ids are ignored here. Otherwise deleteListBaseOnID matches them against
     * theme_id.
     */
    public static void deleteThemesWithId(Context context, List<Long> ids) {
        if (ids != null && !ids.isEmpty()) {
            deleteListBaseOnID(context, ids, Contract.ThemeTable.contentUri, "theme_id");
        }
    }


    /**
     * Maps each of the 18 theme fields to a column of the same snake_case name and always returns
     * a new ContentValues.
     */
    @NonNull
    private static ContentValues getContentValuesForCarObject(ThemeObject themeObject) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("theme_id", themeObject.getId());
        contentValues.put("title", themeObject.getTitle());
        contentValues.put("status", themeObject.getStatus());
        contentValues.put("mall_id", themeObject.getMall_id());
        contentValues.put("title_color", themeObject.getTitle_color());
        contentValues.put("logo_image", themeObject.getLogo_image());
        contentValues.put("background_image", themeObject.getBackground_image());
        contentValues.put("background_color", themeObject.getBackground_color());
        contentValues.put("child_color", themeObject.getChild_color());
        contentValues.put("car_color", themeObject.getCar_color());
        contentValues.put("friend_color", themeObject.getFriend_color());
        contentValues.put("categories_color", themeObject.getCategories_color());
        contentValues.put("welcome_text", themeObject.getWelcome_text());
        contentValues.put("welcome_text_color", themeObject.getWelcome_text_color());
        contentValues.put("created_at", themeObject.getCreated_at());
        contentValues.put("updated_at", themeObject.getUpdated_at());
        contentValues.put("background_image_url", themeObject.getBackground_image_url());
        contentValues.put("logo_image_url", themeObject.getLogo_image_url());

        return contentValues;
    }

    /**
     * Projection for reading theme rows. It leaves out some stored columns, such as logo_image,
     * background_image, created_at and updated_at, so those cannot be read by index. The constants
     * follow PROJECTION order.
     */
    public interface ThemeQueryDetail {
        int TOKEN = 20;
        String[] PROJECTION = {
                BaseColumns._ID,
                "theme_id",
                "title",
                "status",
                "mall_id",
                "title_color",
                "background_color",
                "child_color",
                "car_color",
                "friend_color",
                "categories_color",
                "welcome_text",
                "welcome_text_color",
                "background_image_url",
                "logo_image_url"
        };
        int ID = 0;
        int THEME_ID = 1;
        int TITLE = 2;
        int STATUS = 3;
        int THEME_MALL_ID = 4;
        int TITLE_COLOR = 5;
        int BACKGROUND_COLOR = 6;
        int CHILD_COLOR = 7;
        int CAR_COLOR = 8;
        int FRIEND_COLOR = 9;
        int CATEGORIES_COLOR = 10;
        int WELCOME_TEXT = 11;
        int WELCOME_TEXT_COLOR = 12;
        int BACKGROUND_IMAGE_URL = 13;
        int LOGO_IMAGE_URL = 14;

    }
}
