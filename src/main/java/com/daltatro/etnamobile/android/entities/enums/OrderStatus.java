/*
 * Maps order statuses to numeric codes, display text and finish-time labels, and groups them into
 * lists that isActive and isFilled test against. The codes are not the ordinals, so conversions
 * must go through getOrderStatusCode.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Order statuses with their numeric codes (those of FIX OrdStatus), the text shown for each and,
 * for finished orders, the label of the finish time.
 */
public enum OrderStatus {
    New(0, R.string.orderStatusNewMobile),
    PartiallyFilled(1, R.string.orderStatusPartiallyFilledMobile),
    Filled(2, R.string.orderStatusFilledMobile, R.string.filledDateFieldMobile),
    DoneForDay(3, R.string.orderStatusDoneForDayMobile),
    Canceled(4, R.string.orderStatusCanceledMobile, R.string.canceledDateFieldMobile),
    /**
     * Codes 5, 11 and 13 have no status here, so from PendingCancel on the ordinal differs from
     * the code; for example, PendingCancel has ordinal 5 but code 6.
     */
    PendingCancel(6, R.string.orderStatusPendingCancelMobile),
    Stopped(7, R.string.orderStatusStoppedMobile),
    Rejected(8, R.string.orderStatusRejectedMobile, R.string.rejectedDateFieldMobile),
    Suspended(9, R.string.orderStatusSuspendedMobile),
    PendingNew(10, R.string.orderStatusPendingNewMobile),
    Expired(12, R.string.orderStatusExpiredMobile, R.string.expiredDateFieldMobile),
    PendingReplace(14, R.string.orderStatusPendingReplaceMobile);

    /**
     * The active, filled and cancelled lists together cover all twelve statuses, each in exactly
     * one list.
     */
    public static final List<OrderStatus> ACTIVE_STATUSES = Arrays.asList(New, PartiallyFilled, PendingCancel, Stopped, Suspended, PendingNew, PendingReplace);
    public static final List<OrderStatus> FILLED_STATUSES = Arrays.asList(Filled);
    /**
     * DoneForDay counts as cancelled but is not in STATUSES_WITH_DATE, so its finish-time label is
     * 0.
     */
    public static final List<OrderStatus> CANCELLED_STATUSES = Arrays.asList(DoneForDay, Canceled, Rejected, Expired);
    /**
     * Finished statuses; each has a finish-time label.
     */
    public static final List<OrderStatus> STATUSES_WITH_DATE = Arrays.asList(Filled, Canceled, Rejected, Expired);

    private final int orderStatusCode;
    private final int textCode;
    private final int finishTimeLabel;

    OrderStatus(int orderStatusCode, int textCode) {
        // 0 is never a valid Android resource id, so it marks a status with no finish-time label.
        this(orderStatusCode, textCode, 0);
    }

    OrderStatus(int orderStatusCode, int textCode, int finishTimeLabel) {
        this.orderStatusCode = orderStatusCode;
        this.textCode = textCode;
        this.finishTimeLabel = finishTimeLabel;
    }

    public int getOrderStatusCode() {
        return orderStatusCode;
    }

    public int getTextCode() {
        return textCode;
    }

    public int getFinishTimeLabel() {
        return finishTimeLabel;
    }

    /**
     * A status can be neither active nor filled; that is the cancelled group.
     */
    public boolean isActive() {
        return ACTIVE_STATUSES.contains(this);
    }

    public boolean isFilled() {
        return FILLED_STATUSES.contains(this);
    }

    /**
     * Keeps input order and duplicates; for example, [Canceled, Expired] gives [4, 12]. A null
     * list throws NullPointerException.
     */
    public static List<Integer> getOrderStatusesFromList(List<OrderStatus> statuses) {
        List<Integer> codes = new ArrayList<>();
        for (OrderStatus status : statuses) {
            codes.add(status.orderStatusCode);
        }
        return codes;
    }
}
