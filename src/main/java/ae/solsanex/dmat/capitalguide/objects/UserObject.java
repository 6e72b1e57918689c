/*
 * Mutable holder of the signed-in user's profile: identity, contact and photo text plus five
 * on/off settings, each read and written through its own getter and setter. It implements
 * Serializable without declaring serialVersionUID, so the JVM derives one from the class shape,
 * and adding, removing or retyping a field changes that id and stops objects serialized under the
 * old shape from reading back.
 */
package ae.solsanex.dmat.capitalguide.objects;

import java.io.Serializable;

/**
 * The signed-in user's profile as stored in the database. Serializable, so it can travel as an
 * intent extra.
 */
public class UserObject implements Serializable {
    /**
     * Id kept as text; nothing in this class parses or checks it.
     */
    private String id;
    /**
     * Names use camelCase while the contact and photo fields keep underscore names, and each
     * accessor follows its field's name as written.
     */
    private String firstName;
    private String lastName;
    private String email;
    /**
     * The phone number is split into a code and a value, both stored as text.
     */
    private String phone_code;
    private String phone_value;
    private String photo_url;
    private String photo_landscape_url;
    /**
     * The five settings are booleans that stay false until their setters are called, so a profile
     * filled field by field starts with every setting off.
     */
    private boolean location_access;
    private boolean profile_visible;
    private boolean voice_nav;
    private boolean send_push;
    private boolean accept_ads;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public String getPhone_value() {
        return phone_value;
    }

    public void setPhone_value(String phone_value) {
        this.phone_value = phone_value;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getPhoto_landscape_url() {
        return photo_landscape_url;
    }

    public void setPhoto_landscape_url(String photo_landscape_url) {
        this.photo_landscape_url = photo_landscape_url;
    }

    public boolean isLocation_access() {
        return location_access;
    }

    public void setLocation_access(boolean location_access) {
        this.location_access = location_access;
    }

    public boolean isProfile_visible() {
        return profile_visible;
    }

    public void setProfile_visible(boolean profile_visible) {
        this.profile_visible = profile_visible;
    }

    public boolean isVoice_nav() {
        return voice_nav;
    }

    public void setVoice_nav(boolean voice_nav) {
        this.voice_nav = voice_nav;
    }

    public boolean isSend_push() {
        return send_push;
    }

    public void setSend_push(boolean send_push) {
        this.send_push = send_push;
    }

    public boolean isAccept_ads() {
        return accept_ads;
    }

    public void setAccept_ads(boolean accept_ads) {
        this.accept_ads = accept_ads;
    }
}
