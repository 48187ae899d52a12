package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Ticket;

/**
 * Bars of one security: period is the bar size value, interval the time frame code. The symbol is
 * kept as securityKey so that replies can be matched to rows by symbol.
 */
public class ChartDataRequest extends Ticket {
    private Long securityId;
    private String securityKey;
    private Integer period;
    private Integer interval;

    public ChartDataRequest(String ticket, Security security, Integer period, Integer interval) {
        super(ticket);
        this.securityId = security.getId();
        this.securityKey = security.getSymbol();
        this.period = period;
        this.interval = interval;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public Integer getPeriod() {
        return period;
    }

    public Integer getInterval() {
        return interval;
    }
}
