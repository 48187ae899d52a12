/*
 * Integer IDs for each column that can appear in the watch-list and position tables. BaseTFHModel
 * stores column settings with a column's ID and matches them back by getId when it loads, and
 * ColumnSetting equality compares only the ID, so each value must stay unique and must not change
 * once settings have been saved.
 */
package com.daltatro.etnamobile.android.entities.tfh;

/**
 * This list holds all available columnos Ids that can be placed in tables. 
 * The column id is a unique identifyer.
 */
public class ColumnIds {
	
	/**
	 * The 14 watch-list IDs and 15 position IDs below together use every value from 1 to 29
	 * exactly once, so any added ID must fall outside that range.
	 */
	public static final int WatchListSecuritySortableColumn_ID = 26;
	public static final int WatchListPriceVolumeSortableColumn_ID = 24;
	public static final int WatchListLastSortableColumn_ID = 22;
	public static final int WatchListLastVolumeSortableColumn_ID = 23;
	public static final int WatchListLastChangeSortableColumn_ID = 21;
	public static final int WatchListLastChangePercentSortableColumn_ID = 20;
	public static final int WatchListYearHighLowSortableColumn_ID = 27;
	public static final int WatchListHighLowSortableColumn_ID = 19;
	public static final int WatchListVolumeLastSizeSortableColumn_ID = 25;
	public static final int WatchListCloseOpenSortableColumn_ID = 17;
	public static final int WatchListBidSortableColumn_ID = 15;
	public static final int WatchListAskSortableColumn_ID = 14;
	public static final int WatchListChangeSortableColumn_ID = 16;
	public static final int WatchListDayChartColumn_ID = 18;
	
	public static final int PositionOpenPLColumn_ID = 9;
	public static final int PositionPLColumn_ID = 11;
	public static final int PositionDayPLPercentColumn_ID = 6;
	public static final int PositionChangePercentColumn_ID = 3;
	public static final int PositionTotalPLColumn_ID = 28;
	public static final int PositionOpenPLPercentColumn_ID = 10;
	public static final int PositionRealizedPLColumn_ID = 13;
	public static final int PositionLastSortableColumn_ID = 7;
	public static final int PositionCostBasisColumn_ID = 4;
	public static final int PositionMarketValueColumn_ID = 8;
	public static final int PositionFixedSortableColumn_ID = 12;
	public static final int PositionMarkSortableColumn_ID = 29;
	public static final int PositionAskSortableColumn_ID = 1;
	public static final int PositionBidSortableColumn_ID = 2;
	public static final int PositionDayPLColumn_ID = 5;

}
