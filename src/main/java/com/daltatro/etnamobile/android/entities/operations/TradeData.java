/*
 * Builds a trade-placement request from either a single AdvancedTrade or a contingency trade with
 * its legs and quantity. Both paths wrap the input in a NewTrade and store the execution target as
 * its int code. getDetailsMap turns that NewTrade into readable key/value pairs for event logging,
 * listing each leg on one line.
 */
package com.daltatro.etnamobile.android.entities.operations;

import android.content.Context;
import android.text.TextUtils;

import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.AdvancedTrade;
import com.daltatro.etnamobile.android.entities.NewTrade;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ExecutionTarget;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.FlurryLoggable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeData extends Ticket implements FlurryLoggable {
	private Integer accountId;
	/**
	 * Stored as the int from ExecutionTarget.getCode, not as the enum.
	 */
	private int executionTarget;
    private NewTrade order;

    /**
     * order stays null with this constructor, so getDetailsMap returns an empty map.
     */
    public TradeData() {}

    /**
     * executionTarget must be non-null, because getCode is called on it.
     */
    public TradeData(String ticket, ExecutionTarget executionTarget, Integer accountId, AdvancedTrade order) {
		super(ticket);

		this.accountId = accountId;
		this.executionTarget = executionTarget.getCode();
        this.order = new NewTrade(order);
	}

    public TradeData(String ticket, ExecutionTarget executionTarget, int accountId,
            AdvancedTrade contingency, List<AdvancedLeg> legs, int quantity) {
        super(ticket);

        this.accountId = accountId;
        this.executionTarget = executionTarget.getCode();
        this.order = new NewTrade(contingency, legs,quantity);
    }

	public int getExecutionTarget() {
		return executionTarget;
	}

    public NewTrade getOrder() {
        return order;
    }

	@Override
	public Map<String, String> getDetailsMap(Context context) {
		Map<String, String> paramMap = new HashMap<String, String>();
        if (order != null) {
			// context is replaced by the one FieldFormatUtil.getEnContext returns, and every
			// formatter below receives that replaced context.
			context = FieldFormatUtil.getEnContext(context);
			paramMap.put(LogParamName.Security.name(), FieldFormatUtil.getNewTradeName(context, order));
			paramMap.put(LogParamName.Price.name(), FieldFormatUtil.getVerifyTradePriceStringFormatted(context, order, 5, null, false));
			List<NewTrade> allLegs = new ArrayList<>();
			// A trade with a non-empty leg list logs only its legs, with no Side or Quantity keys.
			// Otherwise the order itself counts as the single leg, and its side and quantity are
			// also logged; a side code that Side.getByCode does not match is logged as "unknown".
			if (order.getLegs() != null && !order.getLegs().isEmpty()) {
				allLegs.addAll(order.getLegs());
			} else {
                allLegs.add(order);
                Side side = Side.getByCode(order.getSide());
                paramMap.put(LogParamName.Side.name(), side != null ? side.name() : "unknown");
                paramMap.put(LogParamName.Quantity.name(), String.valueOf(order.getQuantity()));
			}
			StringBuilder sb = new StringBuilder();
			List<String> list = new ArrayList<>();
			// Legs are numbered from 0. Two legs give "Leg 0: side qty name; Leg 1: side qty name;
			// " with a trailing "; ".
			for (int i = 0; i < allLegs.size(); i++) {
                NewTrade leg = allLegs.get(i);
				// The list is reused, so it is cleared each time to keep only the current leg's
				// three parts.
				list.clear();
				list.add(FieldFormatUtil.getSideFormatted(context, Side.getByCode(leg.getSide()), leg.isOption()));
				list.add(FieldFormatUtil.getQuantityFormatted(context, leg));
				list.add(FieldFormatUtil.getNewTradeName(context, leg));
				sb.append("Leg ").append(i).append(": ").append(TextUtils.join(" ", list)).append("; ");
			}
			paramMap.put(LogParamName.Legs.name(), sb.toString());
        }
        return paramMap;
    }

    /**
     * The constant names are used directly as the map keys.
     */
    private static enum LogParamName {
		Side, Quantity, Security, Price, Legs
	}
}
