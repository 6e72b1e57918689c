/*
 * Carries a user's profile parsed by Gson, adding its own fields to the status, errors and date it
 * inherits from BaseResponse. Text values are strings, and the five preference flags are ints. The
 * class has only getters, so after parsing its values change only through the inherited date
 * setter.
 */
package ae.solsanex.dmat.capitalguide.api.model.user;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;

/**
 * A user's profile as the server sends it. The flags are 1 when on.
 */
public class UserResponse extends BaseResponse
{
    private String id;

    /**
     * The session token also reaches callers through SignResponse, which extends this class
     * without adding fields.
     */
    private String token;

    /**
     * name is read from its own key and is not built from first_name and last_name.
     */
    private String name;

    private String first_name;

    private String last_name;

    private String email;

    private String phone_code;

    private String phone_value;

    private String photo_url;

    private String photo_landscape_url;

    /**
     * Each flag is a primitive int, so a key missing from the reply reads as 0, the same as off.
     */
    private int location_access;

    private int voice_nav;

    private int profile_visible;

    private int send_push;

    private int accept_ads;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public String getPhone_value() {
        return phone_value;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getPhoto_landscape_url() {
        return photo_landscape_url;
    }

    public int getLocation_access() {
        return location_access;
    }

    public int getVoice_nav() {
        return voice_nav;
    }

    public int getProfile_visible() {
        return profile_visible;
    }

    public int getSend_push() {
        return send_push;
    }

    public int getAccept_ads() {
        return accept_ads;
    }
}
