package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * Errors an order verification can name in its description. Their texts take the description's
 * arguments. Any other description is shown as it is (Unknown).
 */
public enum VerifyOrderError {
    Unknown(R.string.internalErrorMobile),
    InsufficientFunds(R.string.verifyErrorInsufficientFundsMobile),
    InvalidQuantity(R.string.verifyErrorInvalidQuantityMobile),
    InvalidPrice(R.string.verifyErrorInvalidPriceMobile);

    private final int textCode;

    VerifyOrderError(int textCode) {
        this.textCode = textCode;
    }

    public int getTextCode() {
        return textCode;
    }

    public static VerifyOrderError getError(String description) {
        for (VerifyOrderError error : values()) {
            if (error.name().equals(description)) {
                return error;
            }
        }
        return Unknown;
    }
}
