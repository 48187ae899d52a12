/*
 * Checks user-entered text against a pattern chosen per field: validate picks a regex by
 * ValidationType, and testString accepts only a non-empty value that matches it. PASSWORD and any
 * unlisted type are accepted unconditionally.
 */
package com.daltatro.etnamobile.android.managers;

public class InputValidationManager {
    public enum ValidationType {
        USERNAME,
        FIRST_NAME,
        LAST_NAME,
        PASSWORD,
        EMAIL,
        SECRET_QUESTION_ANSWER,
        WATCHLIST_NAME,
        PIN,
        PASSPHRASE
    }

    /**
     * Letters, digits and hyphens, 3 to 64 characters; for example "ab" fails on length.
     */
    private static final String USERNAME_REGEX = "^[0-9a-zA-Z-]{3,64}$";
    /**
     * 4 to 6 digits: "1234" passes, while "123" and "12a4" fail.
     */
    private static final String PIN_REGEX = "^[0-9]{4,6}$";
    private static final String NAME_REGEX = "^[\\u00C0-\\u1FFF\\u2C00-\\uD7FF/\\w-' ]{1,64}$";

    private static final String PASSWORD_REGEX = "^[a-zA-Z0-9!#@\\$%&'\\*\\+-=\\?\\^_`\\{|}~,\\.:;\\[\\]\\(\\)]{8,100}$";
    // there is no rule for password so that we will consider any password as a valid one.
    private static final String EMAIL_REGEX = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
    /**
     * 1 to 50 characters, none of them '~' or ','.
     */
    private static final String SECRET_QUESTION_ANSWER_REGEX = "^[^~,]{1,50}$";
    /**
     * The first character may be anything but '*', followed by up to 255 more non-line-break
     * characters, so 1 to 256 in all: "*Tech" fails and "Tech*" passes.
     */
    private static final String WATCHLIST_REGEX = "^[^\\*](.){0,255}$";
    private static final String PASSPHRASE_REGEX = "^[0-9a-zA-Z- ]{1,64}$";

    public static boolean validate(String currentValue, ValidationType type) {
        switch (type) {
            case USERNAME: //checking user name
                return testString(currentValue, USERNAME_REGEX);
            case PASSWORD: //checking password
                return true;
            case FIRST_NAME:
                return testString(currentValue, NAME_REGEX);
            case LAST_NAME:
                return testString(currentValue, NAME_REGEX);
            case EMAIL:
                return testString(currentValue, EMAIL_REGEX);
            case SECRET_QUESTION_ANSWER:
                return testString(currentValue, SECRET_QUESTION_ANSWER_REGEX);
            case PIN:
                return testString(currentValue, PIN_REGEX);
            case PASSPHRASE:
                return testString(currentValue, PASSPHRASE_REGEX);
            case WATCHLIST_NAME:
                return testString(currentValue, WATCHLIST_REGEX);
            default:
                return true;
        }
    }

    /**
     * Empty input returns false before any matching, and a null value throws NullPointerException.
     * String.matches tests the whole string.
     */
    private static boolean testString(String currentValue, String regex) {
        return !currentValue.isEmpty() && currentValue.matches(regex);
    }
}
