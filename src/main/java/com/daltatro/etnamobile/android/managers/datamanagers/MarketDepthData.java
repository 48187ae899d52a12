/*
 * Market depth data holder that adds a list of trade quotes and the depth entries for one chosen
 * side.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Quote;

import java.util.List;

public interface MarketDepthData extends BaseData {

    List<Quote> getTradesDataPatch();

    List<MarketDepthUpdateEntity> getDataFor(MarketDepthUpdateEntity.SideType sideType);
}
