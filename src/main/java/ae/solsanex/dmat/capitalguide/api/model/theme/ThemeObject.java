/*
 * Stores one venue theme read from JSON, keeping every value, ids and colours included, as a
 * string. Setters exist for the display values: title, colours, welcome text and the two image
 * links. These let app code overwrite what the server sent. The id, status, mall_id, plain image
 * names and timestamps have getters only, so they keep their parsed values.
 */
package ae.solsanex.dmat.capitalguide.api.model.theme;

/**
 * A venue's theme: title, colours, images and welcome text.
 */
public class ThemeObject
{
    private String id;

    private String title;

    /**
     * status is kept as raw text, and nothing in this class checks it.
     */
    private String status;

    private String mall_id;

    /**
     * Colours are held as the raw strings from the reply. Any parsing into a colour value happens
     * wherever they are read.
     */
    private String title_color;

    /**
     * Each image has two fields: the plain name here, and a matching _url field below. Only the
     * _url variants have setters.
     */
    private String logo_image;

    private String background_image;

    private String background_color;

    /**
     * Child, car, friend and categories each have their own colour, so each kind of item can be
     * drawn in the venue's own tint.
     */
    private String child_color;

    private String car_color;

    private String friend_color;

    private String categories_color;

    private String welcome_text;

    private String welcome_text_color;

    /**
     * Both timestamps stay as unparsed strings and have no setters.
     */
    private String created_at;

    private String updated_at;

    /**
     * If app code sets this link, the background_image name above stays as the server sent it, so
     * the two can differ.
     */
    private String background_image_url;

    private String logo_image_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public String getMall_id() {
        return mall_id;
    }

    public String getTitle_color() {
        return title_color;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getChild_color() {
        return child_color;
    }

    public void setChild_color(String child_color) {
        this.child_color = child_color;
    }

    public String getCar_color() {
        return car_color;
    }

    public void setCar_color(String car_color) {
        this.car_color = car_color;
    }

    public String getFriend_color() {
        return friend_color;
    }

    public void setFriend_color(String friend_color) {
        this.friend_color = friend_color;
    }

    public String getCategories_color() {
        return categories_color;
    }

    public void setCategories_color(String categories_color) {
        this.categories_color = categories_color;
    }

    public String getWelcome_text() {
        return welcome_text;
    }

    public void setWelcome_text(String welcome_text) {
        this.welcome_text = welcome_text;
    }

    public String getWelcome_text_color() {
        return welcome_text_color;
    }

    public void setWelcome_text_color(String welcome_text_color) {
        this.welcome_text_color = welcome_text_color;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getBackground_image_url() {
        return background_image_url;
    }

    public void setBackground_image_url(String background_image_url) {
        this.background_image_url = background_image_url;
    }

    public String getLogo_image_url() {
        return logo_image_url;
    }

    public void setLogo_image_url(String logo_image_url) {
        this.logo_image_url = logo_image_url;
    }
}
