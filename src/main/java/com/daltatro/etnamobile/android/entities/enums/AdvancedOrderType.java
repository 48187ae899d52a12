package com.daltatro.etnamobile.android.entities.enums;

/**
 * Kind of an advanced order; its ordinal is what an order request carries.
 */
public enum AdvancedOrderType {
    SIMPLE_ADVANCED_ORDER_ENUM
}
