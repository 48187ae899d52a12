/*
 * Models a price alert read from JSON: the raw State code and CreatedDate string are turned into a
 * Status and epoch millis on first access and cached in transient fields. The nested Trigger holds
 * the alert condition as raw strings and turns them into enums on every getter call; a Security
 * and a Quote can be attached afterwards so getQuoteField can read the matching Ask, Bid or Last
 * value. Update carries flat streamer fields, which processStreamerFormat folds into a Trigger.
 * Comparator sorts by whether an alert can still be changed, then by creation date. Two alerts are
 * equal when their Ids match.
 */
package com.daltatro.etnamobile.android.entities.alert;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.DualFieldSortOrderComparator;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.SortOrder;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PriceAlert implements Serializable {
    /*
     * All non-transient field declarations are matched to json keys by name.
     * It is required for Gson deserialization.
     */

    Trigger Trigger_2;

    Long Id;
    Long UserId;
    /**
     * Raw status code, mapped by getType through Status.getByValue: for example 3 gives Stopped,
     * and null or an unmatched code gives Unknown.
     */
    Integer State;
    String CreatedDate;

    /*
     * Transient fields
     */
    transient Status status;
    /**
     * Both transient fields are lazy caches of State and CreatedDate. Gson skips transient fields,
     * so they are null after deserialization until the getter first fills them.
     */
    transient Long parsedCreatedDate;

    public PriceAlert(Long Id) {
        this.Id = Id;
    }

    /**
     * Deep-copies the trigger through Trigger(Trigger), so the copy's trigger can be changed
     * without touching the source. The cached status and date, and the trigger's attached security
     * and quote, are not copied; they are rebuilt or must be attached again. copyFrom must have a
     * trigger.
     */
    public PriceAlert(PriceAlert copyFrom) {
        this.Id = copyFrom.Id;
        this.UserId = copyFrom.UserId;
        this.State = copyFrom.State;
        this.CreatedDate = copyFrom.CreatedDate;
        this.Trigger_2 = new Trigger(copyFrom.Trigger_2);
    }

    /**
     * setType writes both the cached status and State, so the copy serializes with the new code as
     * well.
     */
    public PriceAlert(PriceAlert copyFrom, Status newStatus) {
        this(copyFrom);
        setType(newStatus);
    }

    private PriceAlert() {
    }

    public Long getId() {
        return Id;
    }

    public Long getUserId() {
        return UserId;
    }

    /**
     * Never returns null, because getByValue falls back to Unknown; later calls return the cached
     * value until setType replaces it.
     */
    public Status getType() {
        if (status == null) {
            status = Status.getByValue(State);
        }
        return status;
    }

    /**
     * status must not be null, because its value is read at once.
     */
    public void setType(Status status) {
        this.status = status;
        this.State = status.value;
    }

    public Long getCreatedDate() {
        if (parsedCreatedDate == null) {
            parsedCreatedDate = DateUtil.processDate(CreatedDate);
        }
        return parsedCreatedDate;
    }

    public Trigger getTrigger() {
        return Trigger_2;
    }

    public void setTrigger(Trigger trigger) {
        this.Trigger_2 = trigger;
    }

    /**
     * Builds four display rows in a fixed order: condition, status (tinted with the status colour
     * attribute), creation date and expiration date. Both dates go through the same order-date
     * formatter.
     */
    public List<Field> getDetailsFields(Context context) {
        List<Field> fields = new ArrayList<>();

        fields.add(new Field(FieldFormatUtil.getAlertTriggerFormatted(context, getTrigger()), R.string.conditionMobile));
        fields.add(new Field(context.getString(getType().getNameResourceId()), R.string.statusFieldMobile, getType().getColorId()));
        fields.add(new Field(FieldFormatUtil.getOrderDateFormatted(context, getCreatedDate()), R.string.createDateFieldMobile));
        fields.add(new Field(FieldFormatUtil.getOrderDateFormatted(context, getTrigger().getExpirationDate()), R.string.expirationDateFieldMobile));

        return fields;
    }

    /**
     * True only for New and Stopped, the two statuses built with supportsModification set;
     * Unknown, Completed and Expired give false.
     */
    public boolean isActionAvailable() {
        return getType() != null && getType().ifSupportsModification();
    }

    /**
     * value is the server code that getByValue matches on. Declaration order is not code order
     * (Stopped 3 comes before Completed 2), and ALL_STATUSES follows declaration order. Unknown is
     * the fallback for any code that matches no constant.
     */
    public enum Status {
        Unknown(-800, R.string.nullPrettyValue, R.attr.colorToastNeutral, false),
        New(0, R.string.newAlertStatusMobile, R.attr.quoteFieldRiseColor, true),
        Stopped(3, R.string.stoppedAlertStatusMobile, R.attr.quoteFieldFallColor, true),
        Completed(2, R.string.completedAlertStatusMobile, R.attr.colorToastNeutral, false),
        Expired(1, R.string.expiredAlertStatusMobile, R.attr.colorToastNeutral, false);

        /**
         * ACTIVE, TRIGGERED and OTHER together cover all five statuses, each exactly once;
         * PriceAlertTab.Type uses these lists to define its tabs.
         */
        public static final List<Status> ALL_STATUSES = Arrays.asList(values());
        public static final List<Status> ACTIVE_STATUSES = Arrays.asList(New, Stopped);
        public static final List<Status> TRIGGERED_STATUSES = Arrays.asList(Completed);
        public static final List<Status> OTHER_STATUSES = Arrays.asList(Expired, Unknown);

        int value;
        int nameResourceId;
        int colorResId;
        boolean supportsModification;

        //---------ctor--------------//
        Status(int value, int nameResourceId, int colorResId, boolean supportsModification) {
            this.value = value;
            this.nameResourceId = nameResourceId;
            this.colorResId = colorResId;
            this.supportsModification = supportsModification;
        }

        //--------get methods-------//

        public static Status getByValue(Integer value) {
            if (value != null) {
                for (Status alertStatus : values()) {
                    if (alertStatus.value == value) {
                        return alertStatus;
                    }
                }
            }

            return Unknown;
        }

        public int getValue() {
            return value;
        }

        public int getNameResourceId() {
            return nameResourceId;
        }

        public int getColorId() {
            return colorResId;
        }

        public boolean ifSupportsModification() {
            return supportsModification;
        }
    }

    /**
     * Operator and Field are stored as enum constant names; getOperator and getField call valueOf
     * on every call, so a name that matches no constant throws IllegalArgumentException and a null
     * name throws NullPointerException.
     */
    public static class Trigger implements Serializable {
        String Operator;
        String Field;
        Long SecurityId;
        Double Argument;
        String ExpirationDate;

        /**
         * Cache for getExpirationDate. security and quote are transient as well: they are never
         * serialized and are attached only through the setters or the Security constructor.
         */
        transient Long parsedExpirationDate;

        transient Security security;

        transient Quote quote;

        /**
         * ExpirationDate must not be null; it is stored as the DateUtil.formatDate text of its
         * millis, the same form the server fields use.
         */
        public Trigger(Long SecurityId, String Field, String Operator, Double Argument, Date ExpirationDate) {
            this.SecurityId = SecurityId;
            this.Field = Field;
            this.Operator = Operator;
            this.Argument = Argument;
            this.ExpirationDate = DateUtil.formatDate(ExpirationDate.getTime());
        }

        /**
         * Copies only the serialized fields; the parsed date cache, security and quote start null
         * on the copy.
         */
        public Trigger(Trigger copyFrom) {
            this.SecurityId = copyFrom.SecurityId;
            this.Field = copyFrom.Field;
            this.Operator = copyFrom.Operator;
            this.Argument = copyFrom.Argument;
            this.ExpirationDate = copyFrom.ExpirationDate;
        }

        /**
         * Stores the security's id for serialization and also keeps the Security object for
         * display.
         */
        public Trigger(Security security, String Field, String Operator, Double Argument,
                       Date ExpirationDate) {
            this(security.getId(), Field, Operator, Argument, ExpirationDate);
            this.security = security;
        }

        public OperatorType getOperator() {
            return OperatorType.valueOf(Operator);
        }

        public FieldType getField() {
            return FieldType.valueOf(Field);
        }

        public Long getSecurityId() {
            return SecurityId;
        }

        public Double getArgument() {
            return Argument;
        }

        public Long getExpirationDate() {
            if (parsedExpirationDate == null) {
                parsedExpirationDate = DateUtil.processDate(ExpirationDate);
            }
            return parsedExpirationDate;
        }

        //---security section---//

        public Security getSecurity() {
            return security;
        }

        public void setSecurity(Security security) {
            this.security = security;
        }

        //----quote section----//

        public Quote getQuote() {
            return quote;
        }

        public void setQuote(Quote quote) {
            this.quote = quote;
        }

        /**
         * Returns null while no quote is attached; otherwise the quote value named by Field, for
         * example "Bid" gives quote.getBid().
         */
        public Double getQuoteField() {
            if (quote == null) {
                return null;
            }
            switch (getField()) {
                case Ask: {
                    return quote.getAsk();
                }
                case Bid: {
                    return quote.getBid();
                }
                case Last: {
                    return quote.getLast();
                }
            }
            return null;
        }

        /**
         * Uses the same Field-to-quote mapping as getQuoteField, but returns the change behaviour
         * instead of the price.
         */
        public FieldBehavior getQuoteFieldBehavior() {
            if (quote == null) {
                return null;
            }
            switch (getField()) {
                case Ask: {
                    return quote.getAskChangeValue();
                }
                case Bid: {
                    return quote.getBidChangeValue();
                }
                case Last: {
                    return quote.getLastChangeValue();
                }
            }
            return null;
        }

        //-------overrides-------//

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Trigger triggerInfo = (Trigger) o;
            if (getOperator() != null ? !getOperator().equals(triggerInfo.getOperator()) : triggerInfo.getOperator() != null)
                return false;
            if (getField() != null ? !getField().equals(triggerInfo.getField()) : triggerInfo.getField() != null) return false;
            if (getSecurityId() != null ? !getSecurityId().equals(triggerInfo.getSecurityId()) : triggerInfo.getSecurityId() != null)
                return false;
            if (getArgument() != null ? !getArgument().equals(triggerInfo.getArgument()) : triggerInfo.getArgument() != null)
                return false;
            return getExpirationDate() != null ? getExpirationDate().equals(triggerInfo.getExpirationDate()) : triggerInfo.getExpirationDate() == null;
        }

        @Override
        public int hashCode() {
            int result = getOperator() != null ? getOperator().hashCode() : 0;
            result = 31 * result + (getField() != null ? getField().hashCode() : 0);
            result = 31 * result + (getSecurityId() != null ? getSecurityId().hashCode() : 0);
            result = 31 * result + (getArgument() != null ? getArgument().hashCode() : 0);
            result = 31 * result + (getExpirationDate() != null ? getExpirationDate().hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "TriggerInfo{" +
                    "Operator='" + Operator + '\'' +
                    ", Field='" + Field + '\'' +
                    ", SecurityId=" + SecurityId +
                    ", Argument=" + Argument +
                    ", ExpirationDate='" + ExpirationDate + '\'' +
                    '}';
        }

        /**
         * Links each operator to its label string and its selector button id; getByButtonId maps a
         * clicked button back to an operator, or null for any other id.
         */
        public enum OperatorType {
            LTEQ(R.string.belowEqualsMobile, R.id.alertOperatorLTEQBtn),
            GTEQ(R.string.aboveEqualsMobile, R.id.alertOperatorGTEQBtn);

            int nameResourceId;
            int buttonID;

            OperatorType(int nameResourceId, int buttonID) {
                this.nameResourceId = nameResourceId;
                this.buttonID = buttonID;
            }

            public int getNameResourceId() {
                return nameResourceId;
            }

            public int getButtonID() {
                return buttonID;
            }

            public static OperatorType getByButtonId(int buttonID) {
                for (OperatorType item : OperatorType.values()) {
                    if (item.buttonID == buttonID) {
                        return item;
                    }
                }
                return null;
            }
        }

        /**
         * The constant names must match the Field strings exactly, since getField resolves them
         * with valueOf.
         */
        public enum FieldType {
            Bid(R.string.bidMobile, R.id.alertFieldBidBtn),
            Ask(R.string.askMobile, R.id.alertFieldAskBtn),
            Last(R.string.lastMobile, R.id.alertFieldLastBtn);

            int nameResourceId;
            int buttonID;

            FieldType(int nameResourceId, int buttonID) {
                this.nameResourceId = nameResourceId;
                this.buttonID = buttonID;
            }

            public int getNameResourceId() {
                return nameResourceId;
            }

            public int getButtonID() {
                return buttonID;
            }

            public static FieldType getByButtonId(int buttonID) {
                for (FieldType item : FieldType.values()) {
                    if (item.buttonID == buttonID) {
                        return item;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Streamer message form of an alert: the trigger arrives as flat fields, together with an
     * optional EntityAction.
     */
    public static class Update extends PriceAlert {

        /*
         * Message properties
         */
        Long SecurityId;
        String Field;
        String Operator;
        Double Argument;
        String ExpirationDate;

        Action EntityAction;

        public Update() {
        }

        //------custom methods------------

        public void processStreamerFormat() {
            CreatedDate = DateUtil.formatDate(new Date(DateUtil.processDate(CreatedDate)).getTime());
            setTrigger(new Trigger(SecurityId, Field, Operator, Argument, new Date(DateUtil.processDate(ExpirationDate))));
        }

        public Action getEntityAction() {
            return EntityAction;
        }

        /**
         * Deletion is the only action; EntityAction stays null when the message carries none.
         */
        public enum Action {
            Deletion
        }
    }

    /**
     * Primary key is whether the alert can still be changed, secondary key is the creation millis;
     * the base class applies them with DESC order.
     */
    public static class Comparator extends DualFieldSortOrderComparator<PriceAlert, Boolean, Long> {

        public Comparator() {
            super(SortOrder.DESC);
        }

        @Override
        public Boolean getField(PriceAlert priceAlert) {
            return priceAlert.isActionAvailable();
        }

        @Override
        public Long getSecondaryField(PriceAlert priceAlert) {
            return priceAlert.getCreatedDate();
        }
    }

    //---------overrides-----------------//

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PriceAlert that = (PriceAlert) o;

        return getId().equals(that.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return "PriceAlert{" +
                "Id=" + Id +
                ", UserId=" + UserId +
                ", State=" + State +
                ", CreatedDate='" + CreatedDate + '\'' +
                ", Trigger=" + Trigger_2 +
                '}';
    }
}
