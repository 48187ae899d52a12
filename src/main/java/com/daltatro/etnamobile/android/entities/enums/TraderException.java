/*
 * Maps server error codes to message string resources, so a numeric code from a response becomes a
 * displayable message. getById resolves a code to a constant, and getDetailsMap turns that
 * constant into name, code and message entries for logging.
 */
package com.daltatro.etnamobile.android.entities.enums;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.utils.FlurryLoggable;

import java.util.HashMap;
import java.util.Map;

public enum TraderException implements FlurryLoggable{

    NO_ERROR(0, R.string.offlineMessageMobile),
    INTERNAL_SERVER_ERROR(1,R.string.internalErrorMobile),
    CLIENT_VERSION_IS_TOO_OLD(2,R.string.upgradeMessageMobile),
    ERROR_DURING_AUTH(3,R.string.incorrectLoginPasswordMobile),
    REGISTRATION_ERROR_EMAIL_IS_ALREADY_IN_USE(4,R.string.invalidEmailMobile),
    RECOVER_ERROR_INVALID_DATA(5,R.string.emailNotSentMobile),
    ADD_TO_WATCH_LIST_ERROR(6,R.string.internalErrorMobile),
    REGISTRATION_ERROR_USERNAME_IS_ALREADY_IN_USE(7,R.string.existingUsernameMobile),
    INVALID_PIN(8, R.string.invalidPinError),
    FILE_UPLOAD_ERROR(9, R.string.fileUploadError),
    COMPANY_IS_DISABLED_OR_NOT_EXISTS(10, R.string.upgradeMessageMobile),
    USER_IS_DISABLED_FOR_COMPANY(11, R.string.userIsDisabledForCompanyMobile),

    /**
     * Codes 98 to 100 break the run where codes equal ordinals, so these three constants can only
     * be found by the scan in getById.
     */
    REST_CLIENT_EXCEPTION(98, R.string.serverIsNotAvailableMobile),
    NO_CONNECTION(99, R.string.offlineMessageMobile),
    UNDEFINED_ERROR(100, R.string.noMobile);


    /**
     * exceptionCode is the code received from the server, and messageCode is a string resource id
     * resolved later through a Context.
     */
    private int exceptionCode;
    private int messageCode;

    TraderException(int exceptionCode, int messageCode) {
        this.exceptionCode = exceptionCode;
        this.messageCode = messageCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public int getMessageCode() {
        return messageCode;
    }

    /**
     * Ids whose ordinal equals their code index by ordinal. Other ids are searched by code, e.g. 99
     * gives NO_CONNECTION, and any unmatched id gives UNDEFINED_ERROR. A negative id throws
     * ArrayIndexOutOfBoundsException.
     */
    public static TraderException getById(int id) {
        // The fast path is taken only when the ordinal at id equals its code.
        if (id >= values().length || values()[id].getExceptionCode() != id) {
            // Trace: values() has 15 entries, so id 12 lands on REST_CLIENT_EXCEPTION, whose code
            // 98 differs from 12, and the scan then finds nothing and returns UNDEFINED_ERROR; id
            // 99 exceeds the length and the scan returns NO_CONNECTION. values() returns a fresh
            // array on each call.
            for (TraderException traderException : values()) {
                if (traderException.getExceptionCode() == id) {
                    return traderException;
                }
            }
            return UNDEFINED_ERROR;
        }
        return values()[id];
    }

    /**
     * Builds a new map on each call with the constant name, its code as text, and the message
     * resolved through the given context, so the context must be non-null.
     */
    @Override
    public Map<String, String> getDetailsMap(Context context) {
        Map<String, String> errorDetails = new HashMap<String, String>();
        errorDetails.put("Exception", name());
        errorDetails.put("Code", String.valueOf(exceptionCode));
        errorDetails.put("Message", context.getString(messageCode));
        return errorDetails;
    }
}
