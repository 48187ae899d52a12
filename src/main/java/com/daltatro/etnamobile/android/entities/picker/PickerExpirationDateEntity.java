/*
 * A picker item for an option expiration date, stored as epoch milliseconds and shown through
 * DateUtil's short expiration formatter; a null date shows as empty text. Equality and hash depend
 * only on the date value.
 */
package com.daltatro.etnamobile.android.entities.picker;

import com.daltatro.etnamobile.android.utils.DateUtil;

import java.util.Date;

public class PickerExpirationDateEntity extends PickerEntity {
    private Long expirationDate;

    public PickerExpirationDateEntity(Long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Long getExpirationDate() {
        return expirationDate;
    }

    @Override
    public CharSequence convertToString() {
        return expirationDate == null ? "" : DateUtil.getOptionExpirationShortFormatter().format(new Date(expirationDate));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PickerExpirationDateEntity that = (PickerExpirationDateEntity) o;

        // Two entries with null dates are equal, which matches the hash of 0 used for null.
        return expirationDate != null ? expirationDate.equals(that.expirationDate) : that.expirationDate == null;

    }

    @Override
    public int hashCode() {
        return expirationDate != null ? expirationDate.hashCode() : 0;
    }
}
