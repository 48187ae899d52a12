/*
 * Holds one order record, possibly with legs, and turns it into display rows and leg objects. Raw
 * date strings become epoch values only when processDates runs, so the date getters, the
 * comparator and the date rows in getDetailsFields depend on it running first. For option orders,
 * parseOptionFields reads the security name, strike, put/call and expiration out of the
 * space-separated name. updateOrder and updateLeg merge legs from a newer copy by id, and
 * processLeg prepares each leg against its parent. The inner Update type reads its legs from a
 * JSON string and rescales percentage trailing amounts.
 */
package com.daltatro.etnamobile.android.entities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.OptionType;
import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.SortOrder;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.PopupBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("HardCodedStringLiteral")
public class Order extends BaseTradeInfo {
    /**
     * An order counts as a child only when this is non-null and greater than zero; see hasParent.
     */
    private Long ParentId;

    private Double Quantity, LeavesQuantity, ExecutedQuantity;
    private String securityName;
    private Double strike;
    private OptionType optionType;
    private Expiration expiration = new Expiration();
    private Double Price, StopPrice, LastPrice, AveragePrice;
    private OrderType InitialType;
    private Side Side;
    private TimeInForce TimeInForce;
    /**
     * Raw date strings; processDates converts each one into the matching Long field declared
     * below.
     */
    private String Date, CreateDate, ExpireDate, TransactionDate;
    private OrderStatus Status;
    private String ExecInst, Comment;
    private String TrailingLimitAmountType, TrailingStopAmountType;
    /**
     * Enum forms of the two trailing type strings, filled lazily and cached by their getters.
     */
    private OrderTrailingType TrailingLimitAmountTypeEnum, TrailingStopAmountTypeEnum;

    private boolean activeStatusChanged;

    /**
     * Epoch values produced by DateUtil.processDate; they stay null until processDates has run.
     */
    private Long date;
    private Long createDate;
    private Long expireDate;
    private Long transactionDate;

    private ExtendedHours ExtendedHours;
    private Double TrailingLimitAmount;
    private Double TrailingStopAmount;
    private OrderStatus ExecutionStatus;
    private String Description;

    /**
     * A non-empty list makes isOption return true, whatever the order's own security type is.
     */
    private List<Order> Legs = new ArrayList<Order>();

    @Deprecated
    private boolean isExpanded;

    /**
     * The ExecInst value that marks all-or-none; isAllOrNone compares it as an exact string.
     */
    private static final String ALL_OR_NONE = "65536";

    private String UnderlyingExpirationDate;
    private Long underlyingExpirationDate;
    private OptionType UnderlyingOptionType;
    private Double UnderlyingStrike;
    /**
     * Set by parseOptionFields to record whether the short expiration format matched;
     * getDetailsFields passes it to the expiration formatter.
     */
    private boolean useShortExpirationDate;

    @Override
    public boolean isOption() {
        // A multi-leg order counts as an option even when its own security type is something else.
        return EtnaSecurityType.Option.equals(getEtnaSecurityType()) || (Legs != null && !Legs.isEmpty());
    }

    public boolean isComplex() {
        return OrderType.OTO_OCO_TYPES.contains(getType());
    }

    @Override
    public List<Field> getDetailsFields(final Quote quote, final Context context) {
        // Precision comes from the quote and is used only for the average price row.
        final int pricePrecision = Quote.getPrecisionFor(quote);

        List<Field> fields = new ArrayList<Field>();
        // Side and quantity rows appear only for orders without legs.
        if (Legs.isEmpty()) {
            fields.add(new Field(FieldFormatUtil.getSideFormatted(context, this.Side, isOption()), R.string.sideFieldMobile));
            fields.add(new Field(FieldFormatUtil.getQuantityFormatted(context, this, quote), R.string.quantityFieldMobile));
        }

        // Child orders get no order type row.
        if (!hasParent()) {
            fields.add(new Field(FieldFormatUtil.getOrderTypeFormatted(context, this.InitialType), R.string.typeFieldMobile));
        }
        if (this.InitialType == OrderType.Stop || this.InitialType == OrderType.StopLimit) {
            fields.add(new Field(FieldFormatUtil.getPriceFormatted(context, this.StopPrice, this.getSecurity()), R.string.stopPriceMobile));
        }

        if (this.InitialType == OrderType.TrailingStop || this.InitialType == OrderType.TrailingStopLimit) {
            // The trailing amount is passed together with its amount type as a Pair, so the
            // formatter receives both.
            fields.add(new Field(FieldFormatUtil.getPriceFormatted(context, new Pair<OrderTrailingType, Double>(getTrailingStopAmountType(), this.TrailingStopAmount), getSecurity()), R.string.TrailingAmountLabelIOS));
        }

        // A StopLimit order matches both this test and the stop test above, so it shows both a
        // stop price and a limit price.
        if (this.InitialType == OrderType.Limit || this.InitialType == OrderType.StopLimit || this.InitialType == OrderType.GP2T) {

            fields.add(new Field(FieldFormatUtil.getPriceFormatted(context, this.Price, this.getSecurity()), R.string.limitOrderPriceMobile));
        }

        // TrailingStopLimit therefore shows two rows: the trailing stop amount from the earlier
        // branch and this limit offset.
        if (this.InitialType == OrderType.TrailingStopLimit) {
            fields.add(new Field(FieldFormatUtil.getPriceFormatted(context, new Pair<OrderTrailingType, Double>(getTrailingLimitAmountType(), this.TrailingLimitAmount), getSecurity()), R.string.limitOffsetMobile));
        }

        fields.add(new Field(FieldFormatUtil.getTimeInForceFormatted(context, this), R.string.durationFieldMobile));
        // The expiry date row appears only for GoodTillDate orders and reads the parsed
        // expireDate.
        if (TimeInForce.GoodTillDate.equals(getTimeInForce())) {
            fields.add(new Field(FieldFormatUtil.getOrderDateFormatted(context, expireDate), R.string.orderExpireFieldMobile));
        }

        fields.add(new Field(FieldFormatUtil.getExtendedHoursFormatted(context, this), R.string.extendedHoursFieldMobile));

        // Expiry, strike and put/call rows appear only for single-leg options, whose values come
        // from parseOptionFields.
        if (isOption() && Legs.isEmpty()) {
            fields.add(new Field(FieldFormatUtil.getExpirationFormatted(context, expiration, useShortExpirationDate, false), R.string.expiryFieldMobile));
            fields.add(new Field(FieldFormatUtil.getStrikeFormatted(strike), R.string.strikeFieldMobile));
            fields.add(new Field(FieldFormatUtil.getOptionTypeFormatted(context, optionType), R.string.putCallFieldMobile));
        }

        // The all-or-none row appears only when the application configuration enables it.
        if (DataManager.getInstance().getApplicationConfigurator().isEnableAONSettings())
            fields.add(new Field(FieldFormatUtil.getBooleanToYesNoFormatted(context, isAllOrNone(), R.string.yesMobile, R.string.noMobile), R.string.allOrNoneMobile));


        // The status row gets a click handler only for rejected orders that carry a Description;
        // tapping it shows that text in a popover.
        fields.add(new Field(FieldFormatUtil.getOrderStatusFormatted(context, Status), R.string.statusFieldMobile,
                OrderStatus.Rejected.equals(Status) && Description != null
                        ? new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (context == null) return;
                        PopupBuilder.buildDetailsPopover(context, Description, v).showAsDropDown(v);
                    }
                } : null));

        fields.add(new Field(FieldFormatUtil.getProgressFormatted(context, LeavesQuantity, ExecutedQuantity), R.string.openFilledFieldMobile));
        fields.add(new Field(FieldFormatUtil.getAveragePriceFormatted(context, this, pricePrecision), R.string.avgOpenPriceMobile));

        fields.add(new Field(FieldFormatUtil.getOrderDateFormatted(context, createDate), R.string.enteredOnMobile));

        // Only statuses in STATUSES_WITH_DATE get a finish time row, and its label comes from the
        // status itself.
        if ((OrderStatus.STATUSES_WITH_DATE.contains(getStatus()))) {
            fields.add(new Field(FieldFormatUtil.getOrderDateFormatted(context, transactionDate), getStatus().getFinishTimeLabel()));
        }

        fields.add(new Field(FieldFormatUtil.getStringFormatted(context, getExchange()), R.string.exchangeFieldMobile));
        fields.add(new Field(String.valueOf(getId()), R.string.orderIdFieldMobile));

        if (Comment != null && !Comment.isEmpty()) {
            // Comments of up to 20 characters are shown plainly; longer ones also get a click
            // handler that opens the full text in a popover.
            if (Comment.length() <= 20) {
                fields.add(new Field(Comment, R.string.commentFieldMobile));
            } else {
                fields.add(new Field(Comment, R.string.commentFieldMobile, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (context == null) return;
                        PopupBuilder.buildDetailsPopover(context, Order.this.Comment, v).showAsDropDown(v);
                    }
                }));
            }
        }

        return fields;
    }

    @Override
    public boolean isActionAvailable() {
        // Actions are offered only for top-level orders whose status is active and is not
        // PendingCancel.
        return OrderStatus.ACTIVE_STATUSES.contains(Status) && Status != OrderStatus.PendingCancel && !hasParent();
    }

    /**
     * Order variant that carries its legs as a raw JSON string in LegsStr. After the object is
     * filled, processStreamerFormat must run: it clears Legs, keeps the parsed legs in
     * initialLegs, and divides percentage trailing amounts by 100, so a streamed 5 becomes 0.05.
     */
    public class Update extends Order {
        private String LegsStr;
        private List<Order.Update> initialLegs;

        public void processStreamerFormat() {
            // Legs is reset to an empty list; the legs from the stream are reached through
            // getInitialLegs instead.
            setLegs(new ArrayList<Order>());
            parseInitialLegs();
            overrideStreamerPercentsFormat();
        }

        private void overrideStreamerPercentsFormat() {
            if (OrderTrailingType.PERCENTAGE_ORDER_TRAILING.equals(this.getTrailingLimitAmountType())) {
                this.setTrailingLimitAmount(getTrailingLimitAmount() / 100);
            }
            if (OrderTrailingType.PERCENTAGE_ORDER_TRAILING.equals(this.getTrailingStopAmountType())) {
                this.setTrailingStopAmount(getTrailingStopAmount() / 100);
            }
        }

        private void parseInitialLegs() {
            // Starts as an empty list, so a null or empty LegsStr yields no initial legs.
            initialLegs = new ArrayList<Order.Update>();
            if (this.LegsStr != null && !this.LegsStr.isEmpty()) {
                initialLegs = JsonUtils.readObject(this.LegsStr, new TypeToken<List<Order.Update>>() {
                });
                // Each nested leg goes through the same processing, so its own percentages are
                // rescaled and its own LegsStr is parsed.
                for (Order.Update update : initialLegs) {
                    update.processStreamerFormat();
                }
            }
        }

        public List<Order.Update> getInitialLegs() {
            return initialLegs;
        }

    }

    @Override
    public void processDates() {
        date = DateUtil.processDate(Date);
        createDate = DateUtil.processDate(CreateDate);
        expireDate = DateUtil.processDate(ExpireDate);
        transactionDate = DateUtil.processDate(TransactionDate);
        // The underlying expiration is parsed only for options; for other orders it keeps its
        // current value.
        if (isOption()) {
            underlyingExpirationDate = DateUtil.processDate(UnderlyingExpirationDate);
        }
    }

    @Override
    public String getCompanyName() {
        return getSymbolDescription();
    }

    /**
     * Copies the exchange only when the incoming one is non-empty. Each current leg is merged into
     * the incoming order by id, and then this order adopts the incoming list. Example: this order
     * has legs 1 and 2 and the incoming order has 2 and 3; leg 1 is appended, giving [2, 3, 1],
     * and this order's leg 2 then replaces the incoming leg 2 in place.
     */
    public void updateOrder(Order order) {
        if (!TextUtils.isEmpty(order.getExchange())) {
            this.setExchange(order.getExchange());
        }
        for (Order leg : this.Legs) {
            order.updateLeg(leg);
        }
        this.Legs = order.getLegs();
        // Copied even when the incoming value is null.
        this.securityName = order.securityName;
    }

    /**
     * Splits the name on spaces. The first token is the security name, the last two are strike and
     * put/call, and the tokens in between form the expiration date. Names with fewer than 5 tokens
     * set only the security name. Example with 6 tokens t0 to t5: the strike is t4 and the type is
     * t5, and the expiration type is read from t3; if it is Regular the date is t1 t2 t3,
     * otherwise t1 t2.
     */
    public void parseOptionFields() {
        if (isOption()) {
            String[] fieldList = getName().split(" ");
            int strikeLookup = fieldList.length - 2;
            int callPutLookup = strikeLookup + 1;
            int optionTypeOffset = 1;

            this.securityName = fieldList[0];

            if (fieldList.length >= 5) {

                this.strike = Double.valueOf(fieldList[strikeLookup]);
                // Double.valueOf throws NumberFormatException on a non-numeric strike, and
                // OptionType.valueOf throws IllegalArgumentException when the token is not a
                // constant name.
                this.optionType = OptionType.valueOf(fieldList[callPutLookup]);

                final StringBuilder sb = new StringBuilder();
                int length = strikeLookup - optionTypeOffset;
                final Expiration.OptionExpirationType optionExpirationType = Expiration.OptionExpirationType.getByFirstLetter(fieldList[length]);
                // A token that marks a non-regular expiration is not part of the date, so it is
                // left out of the joined string.
                if (!Expiration.OptionExpirationType.Regular.equals(optionExpirationType)) {
                    length--;
                }

                for (int i = 1; i <= length; i++) {
                    sb.append(fieldList[i]).append(" ");
                }
                // The joined date string keeps a trailing space after its last token.
                final String strExpDate = sb.toString();
                long milliseconds = 0;

                // five fields use the short expiration format, falling back to the long ones on failure
                switch (fieldList.length) {
                    // The break sits inside the try, so a failed short parse falls through to the
                    // long formats. Lengths other than 5 to 7 parse nothing and leave milliseconds
                    // at 0.
                    case 5:
                        try {
                            milliseconds = DateUtil.getOptionExpirationShortFormatter().parse(strExpDate).getTime();
                            useShortExpirationDate = true;
                            break;
                        } catch (ParseException e) {
                            Logger.printToLog(e);
                        }
                    case 6:
                    case 7:
                        try {
                            milliseconds = DateUtil.getOptionExpirationLongFormatterEtna().parse(strExpDate).getTime();
                            useShortExpirationDate = false;
                        } catch (ParseException e) {
                            Logger.printToLog(e);
                            try {
                                // The second long formatter is tried only when the first one
                                // fails.
                                milliseconds = DateUtil.getOptionExpirationLongFormatterSogo().parse(strExpDate).getTime();
                                useShortExpirationDate = false;
                            } catch (ParseException e1) {
                                Logger.printToLog(e1);
                            }
                        }
                        break;
                }
                // If no format parsed, the expiration keeps its previous value, which is an empty
                // Expiration for a new order; it is stored in seconds.
                if (milliseconds > 0) {
                    expiration = new Expiration(milliseconds / 1000L, optionExpirationType);
                }
            }
        }
    }

    /**
     * Replaces the leg that has the same id at its current position, or appends it if no such leg
     * exists. The incoming leg is first prepared through processLeg with this order as its parent.
     */
    public void updateLeg(Order leg) {
        int foundIndex = -1;
        int i = 0;
        for (Order currentLeg : Legs) {
            if (currentLeg.getId().equals(leg.getId())) {
                foundIndex = i;
                break;
            }
            i++;
        }

        leg.processLeg(this);
        if (foundIndex > -1) {
            this.Legs.set(foundIndex, leg);
        } else {
            this.Legs.add(leg);
        }

        sortLegs();
    }


    /**
     * Parses the leg's dates; option legs also take the parent's symbol description and have their
     * option fields parsed from their own name.
     */
    public void processLeg(Order parentOrder) {
        processDates();
        if (isOption()) {
            this.setSymbolDescription(parentOrder.getSymbolDescription());
            parseOptionFields();
        }
    }

    @Deprecated
    public String getNameString() {
        // For option child orders, strips the security name out of the name and trims the rest;
        // toString uses this method.
        String foundName = getNameValue();
        if (isOption() && hasParent() && foundName != null && securityName != null) {
            foundName = foundName.replace(securityName, "");
            foundName = foundName.trim();
        }
        return foundName;
    }

    /**
     * Matches the order's own id, its parent id when it has a parent, or the id of any leg.
     */
    public boolean isAssignableId(Long fillId) {
        if (getId().equals(fillId)) {
            return true;
        } else if (hasParent() && fillId.equals(ParentId)) {
            return true;
        } else if (!Legs.isEmpty()) {
            for (Order leg : Legs) {
                if (fillId.equals(leg.getId()))
                    return true;
            }
        }
        return false;
    }

    public boolean hasParent() {
        return getParentId() != null && getParentId() > 0;
    }

    @Deprecated
    public void sortLegs() {
    }

    public Long getParentId() {
        return ParentId;
    }


    public Long getDate() {
        return date;
    }

    public Long getTransactionDate() {
        return transactionDate;
    }

    public Double getQuantity() {
        return Quantity;
    }

    public Double getLeavesQuantity() {
        return LeavesQuantity;
    }

    public Double getExecutedQuantity() {
        return ExecutedQuantity;
    }


    public Double getPrice() {
        return Price;
    }

    /**
     * Sorts descending by transactionDate, which processDates fills.
     */
    public static class TransactionDateComparator extends SortOrderComparator<Order, Long> {

        public TransactionDateComparator() {
            super(SortOrder.DESC);
        }

        @Override
        public Long getField(Order order) {
            return order.transactionDate;
        }
    }

    /**
     * For options, the security name set earlier is replaced by the parsed short security name,
     * and a missing strike becomes 0.0.
     */
    public static AdvancedLeg convertOrderToLeg(Order order) {
        AdvancedLeg leg = new AdvancedLeg(order.getSecurity(), order.getSide());
        leg.setQuantity(order.getQuantity());
        leg.setSecurityName(order.getName());
        leg.setSecurityDescription(order.getSymbolDescription());
        leg.setId(order.getId());
        leg.setParentOrderId(order.getParentId());
        if (order.isOption()) {
            leg.setOption(true);
            leg.setStrike(order.getStrike() != null ? order.getStrike() : 0.0);
            leg.setExpiration(order.getExpiration());
            leg.setOptionType(order.getOptionType());
            leg.setSecurityName(order.getSecurityName());
        }
        return leg;
    }

    /**
     * Produces one AdvancedLeg per leg, so an order without legs gives an empty list; the order's
     * own fields are not included.
     */
    public static List<AdvancedLeg> convertOrderToLegs(Order order) {
        List<AdvancedLeg> advancedLegList = new ArrayList<AdvancedLeg>();
        for (Order leg : order.getLegs()) {
            AdvancedLeg convertedLeg = convertOrderToLeg(leg);
            advancedLegList.add(convertedLeg);
        }
        return advancedLegList;
    }

    public String getSecurityName() {
        return securityName;
    }

    public Double getStrike() {
        return strike;
    }

    public OptionType getOptionType() {
        return optionType;
    }

    public Expiration getExpiration() {
        return expiration;
    }

    public void setPrice(Double price) {
        this.Price = price;
    }

    public Double getStopPrice() {
        return StopPrice;
    }

    public void setStopPrice(Double stopPrice) {
        StopPrice = stopPrice;
    }

    public Double getLastPrice() {
        return LastPrice;
    }

    public void setLastPrice(Double lastPrice) {
        LastPrice = lastPrice;
    }

    public Double getAveragePrice() {
        return AveragePrice;
    }

    public void setAveragePrice(Double averagePrice) {
        AveragePrice = averagePrice;
    }

    public OrderType getType() {
        return InitialType;
    }

    public void setType(OrderType type) {
        this.InitialType = type;
    }

    public Side getSide() {
        return Side;
    }

    public void setSide(Side side) {
        this.Side = side;
    }

    public TimeInForce getTimeInForce() {
        return TimeInForce;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        this.TimeInForce = timeInForce;
    }

    public OrderStatus getStatus() {
        return Status;
    }

    public void setStatus(OrderStatus status) {
        Status = status;
    }

    public boolean isAllOrNone() {
        return ALL_OR_NONE.equals(this.ExecInst);
    }

    public void setLegs(List<Order> legs) {
        this.Legs = legs;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public List<Order> getLegs() {
        return this.Legs;
    }

    public Double getTrailingLimitAmount() {
        return TrailingLimitAmount;
    }

    public OrderTrailingType getTrailingLimitAmountType() {
        // The converted value is cached, but if the conversion returns null it is attempted again
        // on the next call.
        if (TrailingLimitAmountTypeEnum == null)
            TrailingLimitAmountTypeEnum = OrderTrailingType.getTrailingAmountTypeConverted(TrailingLimitAmountType);
        return TrailingLimitAmountTypeEnum;
    }

    public Double getTrailingStopAmount() {
        return TrailingStopAmount;
    }

    public OrderTrailingType getTrailingStopAmountType() {
        if (TrailingStopAmountTypeEnum == null)
            TrailingStopAmountTypeEnum = OrderTrailingType.getTrailingAmountTypeConverted(TrailingStopAmountType);
        return TrailingStopAmountTypeEnum;
    }

    public void setTrailingLimitAmount(Double trailingLimitAmount) {
        TrailingLimitAmount = trailingLimitAmount;
    }

    public void setTrailingStopAmount(Double trailingStopAmount) {
        TrailingStopAmount = trailingStopAmount;
    }

    public boolean isActiveStatusChanged() {
        return activeStatusChanged;
    }

    public void setActiveStatusChanged(final boolean activeStatusChanged) {
        this.activeStatusChanged = activeStatusChanged;
    }

    public ExtendedHours getExtendedHours() {
        // A missing value defaults to AUTO and is stored, so later reads see AUTO too.
        if (ExtendedHours == null) {
            ExtendedHours = ExtendedHours.AUTO;
        }
        return ExtendedHours;
    }

    public void setExtendedHours(final ExtendedHours extendedHours) {
        this.ExtendedHours = extendedHours;
    }

    public OrderStatus getExecutionStatus() {
        return ExecutionStatus;
    }

    public void setExecutionStatus(final OrderStatus executionStatus) {
        ExecutionStatus = executionStatus;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(final String description) {
        Description = description;
    }

    public String getComment() {
        return Comment;
    }

    @Override
    public String toString() {
        return "Order{" +
                "ID=" + getId() +
                ", " + this.Side.name() + " " + this.Quantity + " of " + this.getNameString() +
                ", Price=" + Price +
                ", Status=" + Status.name() +
                ", activeStatusChanged=" + activeStatusChanged +
                '}';
    }

}
