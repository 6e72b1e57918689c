/*
 * Column-name strings for theme rows, plus the BaseColumns names; THEME_MALL_ID is stored as
 * mall_id, the same name BeaconsTableColumns.MALL_ID uses.
 */
package ae.solsanex.dmat.capitalguide.database.contract.tables;

import android.provider.BaseColumns;

public interface ThemesTableColumns extends BaseColumns {

    String THEME_ID= "theme_id";
    String THEME_MALL_ID= "mall_id";
    String TITLE = "title";
    String TITLE_COLOR = "title_color";
    String WELCOME_TEXT = "welcome_text";
    String WELCOME_TEXT_COLOR = "welcome_text_color";
    /**
     * Each image has two columns, one named without the _url suffix and one with it, for example
     * logo_image and logo_image_url.
     */
    String LOGO_IMAGE = "logo_image";
    String BACKGROUND_IMAGE = "background_image";
    String BACKGROUND_COLOR = "background_color";
    String CATEGORIES_COLOR = "categories_color";
    String CAR_COLOR = "car_color";
    String CHILD_COLOR = "child_color";
    String FRIEND_COLOR = "friend_color";
    String LOGO_IMAGE_URL = "logo_image_url";
    String BACKGROUND_IMAGE_URL = "background_image_url";
    String CREATED_AT = "created_at";
    String UPDATED_AT = "updated_at";
    String STATUS = "status";

}
