/*
 * Checks user-entered sign-up, login and car form fields against fixed length limits and character
 * patterns. The boolean methods give a pass/fail answer, and two of them return true on failure.
 * The errorDescriptionFor methods return the localized message for the first rule that fails,
 * resolved through the held Context. On valid input the name and password describers return an
 * empty string and the others return null.
 */
package ae.solsanex.dmat.capitalguide.domain.auth;

import ae.solsanex.dmat.capitalguide.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateInteractor {
    private static final int MIN_NAME_LENGTH = 3;
    private static final int MAX_FIRST_NAME_LENGTH = 20;
    private static final int MAX_LAST_NAME_LENGTH = 40;

    private static final int MIN_PASSWORD_LENGTH = 1;
    private static final int MAX_PASSWORD_LENGTH = 100;

    private static final int MIN_PHONE_LENGTH = 8;
    private static final int MAX_PHONE_LENGTH = 10;

    private static final int MAX_CAR_NUMBER_LENGTH = 20;
    private static final int MAX_PROFILE_FULL_NAME_LENGTH = 60;

    /**
     * Requires only 1 to 256 characters on each side of an @, so "a@b" passes and "ab" fails.
     */
    private static final Pattern EMAIL_ADDRESS = Pattern.compile(".{1,256}\\@.{1,256}");

    private Context context;

    public ValidateInteractor(Context context) {
        this.context = context;
    }

    /**
     * verify Phone
     */
    public boolean verifyIsNotPhoneNumber(String enteredPhone) {
        // Returns true when the value fails. For example, null or a 7-character string gives true
        // and a 9-character string gives false; only the length is checked, not the characters.
        return TextUtils.isEmpty(enteredPhone) || enteredPhone.length() < MIN_PHONE_LENGTH || enteredPhone.length() > MAX_PHONE_LENGTH;
    }

    /**
     * verify Email
     *
     * @param enteredEmail mail string
     * @return true if not empty & valid format
     */
    public boolean verifyEmail(String enteredEmail) {
        return !TextUtils.isEmpty(enteredEmail) && EMAIL_ADDRESS.matcher(enteredEmail).matches();
    }

    public boolean isNotCellPhone(String number) {
        // Also returns true on failure. Android's Patterns.PHONE accepts digits with common
        // separators such as spaces, dashes, dots and a leading plus. number must not be null.
        return !Patterns.PHONE.matcher(number).matches();
    }

    /**
     * verify Password
     *
     * @param enteredPassword password string
     * @return true if not empty & valid length
     */
    public boolean verifyPassword(String enteredPassword) {
        // Any non-empty string of up to 100 characters passes; the allowed character set is
        // enforced only by errorDescriptionForPassword and errorDescriptionForConfirmPassword.
        return !TextUtils.isEmpty(enteredPassword) && enteredPassword.length() >= MIN_PASSWORD_LENGTH && enteredPassword.length() <= MAX_PASSWORD_LENGTH;
    }

    /**
     * verify Confirmation password string
     *
     * @param enteredPassword      password string
     * @param enteredConfirmedPass confirm password string
     * @return true if both  not empty & both of them similar
     */
    public boolean verifyPasswordConfirmation(String enteredPassword, String enteredConfirmedPass) {
        // Both arguments must be non-null, since length() is called on them directly rather than
        // through TextUtils.
        return enteredConfirmedPass.length() > 0 && enteredPassword.length() > 0 && enteredPassword.equals(enteredConfirmedPass);
    }

    /**
     * verify recovery code
     *
     * @param enteredCode recovery code string
     * @return true is not empty
     */
    public boolean verifyRecoverCode(String enteredCode) {
        return !TextUtils.isEmpty(enteredCode);
    }

    private Matcher firstLastNameMatcher(String text) {
        // Allows ASCII letters, whitespace, underscore and hyphen, with at least one character.
        Pattern p = Pattern.compile("^[A-Za-z\\s_-]+$");
        return p.matcher(text);
    }

    private Matcher passwordMatcher(String text) {
        // Allows ASCII letters and digits only, so "abc!" is rejected.
        Pattern p = Pattern.compile("^[A-Za-z\\d]+$");
        return p.matcher(text);
    }

    private Matcher carTitleMather(String text) {
        // Same as the name pattern plus digits; used for both car titles and car numbers.
        Pattern p = Pattern.compile("^[A-Za-z0-9\\s_-]+$");
        return p.matcher(text);
    }

    public boolean isValidFirstName(String firstName) {
        // For example, "Al" fails the 3-character minimum and "Anne-Marie" passes.
        return !TextUtils.isEmpty(firstName) && firstLastNameMatcher(firstName).matches()
                && firstName.length() >= MIN_NAME_LENGTH && firstName.length() <= MAX_FIRST_NAME_LENGTH;
    }

    public boolean isValidLastName(String lastName) {
        return !TextUtils.isEmpty(lastName) && firstLastNameMatcher(lastName).matches() && lastName.length() >= MIN_NAME_LENGTH
                && lastName.length() <= MAX_LAST_NAME_LENGTH;
    }

    public boolean isValidCarTitle(String carTitle) {
        // A title has no minimum length beyond being non-empty and is capped at
        // MAX_PROFILE_FULL_NAME_LENGTH (60), not MAX_CAR_NUMBER_LENGTH.
        return !TextUtils.isEmpty(carTitle) && carTitleMather(carTitle).matches() && carTitle.length() <= MAX_PROFILE_FULL_NAME_LENGTH;
    }

    public String errorDescriptionForFirstName(String firstName) {
        // The checks run in order (empty, too short, too long, bad characters), so only the first
        // failure is reported. Valid input returns an empty string, and firstName must not be
        // null.
        String result = "";
        if (firstName.isEmpty()) {
            result = context.getString(R.string.error_first_name_required);
        } else if (firstName.length() < MIN_NAME_LENGTH) {
            // The limit is passed as a format argument to the string resource.
            result = context.getString(R.string.error_first_name_empty, MIN_NAME_LENGTH);
        } else if (firstName.length() > MAX_FIRST_NAME_LENGTH) {
            result = context.getString(R.string.error_first_name_biggest, MAX_FIRST_NAME_LENGTH);
        } else if (!firstLastNameMatcher(firstName).matches()) {
            result = context.getString(R.string.error_first_last_name_invalid_characters);
        }
        return result;
    }

    public String errorDescriptionForLastName(String lastName) {
        // Same order and empty-string result as the first-name check, but with a 40-character
        // maximum.
        String result = "";
        if (lastName.isEmpty()) {
            result = context.getString(R.string.error_last_name_required);
        } else if (lastName.length() < MIN_NAME_LENGTH) {
            result = context.getString(R.string.error_last_name_empty, MIN_NAME_LENGTH);
        } else if (lastName.length() > MAX_LAST_NAME_LENGTH) {
            result = context.getString(R.string.error_last_name_biggest, MAX_LAST_NAME_LENGTH);
        } else if (!firstLastNameMatcher(lastName).matches()) {
            result = context.getString(R.string.error_first_last_name_invalid_characters);
        }
        return result;
    }

    public String errorDescriptionForPassword(String password) {
        // The character check runs last, so "ab!" reports error_password_symbols, while a
        // 101-character string reports the length error first.
        String result = "";
        if (password.isEmpty()) {
            result = context.getString(R.string.error_password_required);
        } else if (password.length() < MIN_PASSWORD_LENGTH) {
            result = context.getString(R.string.error_password_empty, MIN_PASSWORD_LENGTH);
        } else if (password.length() > MAX_PASSWORD_LENGTH) {
            result = context.getString(R.string.error_password_biggest, MAX_PASSWORD_LENGTH);
        } else if (!passwordMatcher(password).matches()) {
            result = context.getString(R.string.error_password_symbols);
        }
        return result;
    }

    public String errorDescriptionForConfirmPassword(String password, String confirmedPassword) {
        // Returns null when valid. The symbol check runs before the match check, so a confirmation
        // with a disallowed character reports error_password_symbols even if it equals the
        // password.
        String result = null;
        if (confirmedPassword.isEmpty()) {
            result = context.getString(R.string.error_password_confirmation_required);
        } else if (!passwordMatcher(confirmedPassword).matches()) {
            result = context.getString(R.string.error_password_symbols);
        } else if (!verifyPasswordConfirmation(password, confirmedPassword)) {
            result = context.getString(R.string.error_password_confirmation_is_not_valid);
        }
        return result;
    }

    public String errorDescriptionForPhone(String phoneNumber) {
        // Length is checked before Patterns.PHONE, so "12345" reports the minimum-length error and
        // "12ab5678" passes the length checks but fails as not a number.
        String result = null;
        if (phoneNumber.isEmpty()) {
            result = context.getString(R.string.error_phone_is_required);
        } else if (phoneNumber.length() < MIN_PHONE_LENGTH) {
            result = context.getString(R.string.error_phone_minimum, MIN_PHONE_LENGTH);
        } else if (phoneNumber.length() > MAX_PHONE_LENGTH) {
            result = context.getString(R.string.error_phone_is_maximum, MAX_PHONE_LENGTH);
        } else if (isNotCellPhone(phoneNumber)) {
            result = context.getString(R.string.error_phone_not_number);
        }
        return result;
    }

    public String errorDescriptionForEmail(String email) {
        // An empty value gets the required message; any other value that verifyEmail rejects gets
        // the invalid message.
        String result = null;
        if (email.isEmpty()) {
            result = context.getString(R.string.error_email_is_required);
        } else if (!verifyEmail(email)) {
            result = context.getString(R.string.error_email_is_not_valid);
        }
        return result;
    }

    public String errorDescriptionForCarTitle(String title) {
        // Unlike the name and password describers, TextUtils.isEmpty makes a null title report
        // car_title_required instead of throwing. Format is checked before length, so a
        // 70-character title containing "#" reports the format error.
        if (TextUtils.isEmpty(title))
            return context.getString(R.string.car_title_required);
        else if (!carTitleMather(title).matches())
            return context.getString(R.string.car_title_error_format);
        else if (title.length() > MAX_PROFILE_FULL_NAME_LENGTH)
            return context.getString(R.string.car_title_error_length, MAX_PROFILE_FULL_NAME_LENGTH);
        else
            return null;
    }

    public String errorDescriptionForCarNumber(String number) {
        // Reuses the car title pattern and its format message, but caps the length at
        // MAX_CAR_NUMBER_LENGTH (20).
        if (TextUtils.isEmpty(number))
            return context.getString(R.string.car_number_required);
        else if (!carTitleMather(number).matches())
            return context.getString(R.string.car_title_error_format);
        else if (number.length() > MAX_CAR_NUMBER_LENGTH)
            return context.getString(R.string.car_number_error_length, MAX_CAR_NUMBER_LENGTH);
        else
            return null;
    }
}
