/*
 * Represents one leg of a position or order: a security, its display name and description, a side,
 * a quantity held as a Double, and an option flag. Equality and hashing use only the quantity and
 * the security.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.Side;

import java.io.Serializable;

public class Leg implements Serializable {

    private Long Id;

    private Security Security;

    private String SecurityName;

    private String SecurityDescription;

    private Double Quantity;

    /**
     * Set only through setOption and not derived from the security.
     */
    private boolean option;

    private Side Side_2;

    /**
     * Any Number is widened to a Double; for example, Integer 100 becomes 100.0.
     */
    public Leg(Side side, Number quantity, Security security) {
        this(security);
        Side_2 = side;
        Quantity = quantity.doubleValue();
    }

    /**
     * Copies the symbol display and description from the security at construction, so a null
     * security throws here. A later setSecurity does not refresh these names.
     */
    protected Leg(Security security) {
        Security = security;
        SecurityName = Security.getSymbolDisplay();
        SecurityDescription = Security.getDescription();
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public Double getQuantity() {
        return Quantity;
    }

    /**
     * A null argument throws, because doubleValue is called on it.
     */
    public void setQuantity(Number quantity) {
        Quantity = quantity.doubleValue();
    }

    public String getSecurityName() {
        return SecurityName;
    }

    public void setSecurityName(String securityName) {
        SecurityName = securityName;
    }

    public String getSecurityDescription() {
        return SecurityDescription;
    }

    public void setSecurityDescription(String securityDescription) {
        SecurityDescription = securityDescription;
    }

    public Side getSide() {
        return Side_2;
    }

    public void setSide(Side side) {
        Side_2 = side;
    }

    public boolean isOption() {
        return option;
    }

    public void setOption(boolean option) {
        this.option = option;
    }

    public Security getSecurity() {
        return Security;
    }

    public void setSecurity(Security security) {
        Security = security;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses instanceof, so a subclass instance can equal a plain Leg.
        if (!(o instanceof Leg)) {
            return false;
        }

        Leg leg = (Leg) o;

        // Id, side, names and the option flag are ignored, so a buy leg and a sell leg with the
        // same quantity and security are equal.
        if (Quantity != null ? !Quantity.equals(leg.Quantity) : leg.Quantity != null) {
            return false;
        }
        if (Security != null ? !Security.equals(leg.Security) : leg.Security != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping hashCode consistent with it.
        int result = Quantity != null ? Quantity.hashCode() : 0;
        result = 31 * result + (Security != null ? Security.hashCode() : 0);
        return result;
    }

    /**
     * Returns the stored security name, not a composed string.
     */
    public String getFullNameString() {
        return SecurityName;
    }
}
