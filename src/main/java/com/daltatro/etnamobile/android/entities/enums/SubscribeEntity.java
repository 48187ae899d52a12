/*
 * Names the kinds of data, such as balances, orders, quotes, candles and alerts, that a
 * subscription can target.
 */
package com.daltatro.etnamobile.android.entities.enums;

public enum SubscribeEntity {
    AccountBalance,
    Position,
    Order,
    Quote,
    Watchlist,
    WatchlistContent,
    ExchangeStatus,
    MarketScannerSessions,
    ScannerAlert,
    StrategyProfitLoss,
    MarketDepth,
    Trade,
    ActiveSession,
    Candle,
    PriceAlerts
}
