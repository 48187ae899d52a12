/*
 * Associates each option strategy constant with a name string resource and a second neutral-name
 * resource. Single-argument constants reuse one id for both. parse resolves a string to a constant
 * by exact name and yields NoStrategy on any failure. NoStrategy is the only constant whose
 * resources are null.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

public enum OptionStrategy {
    Buy1CallSell1Call(R.string.OptionStrategyBullCallSpread),
    Sell1CallBuy1Call(R.string.OptionStrategyBearCallSpread),
    Buy1PutSell1Put(R.string.OptionStrategyBullPutSpread),
    Sell1PutBuy1Put(R.string.OptionStrategyBearPutSpread),
    Sell1CallBuy1CallBuy1CallSell1Call(R.string.OptionStrategyShortCallCondor),
    Buy1CallSell1CallSell1CallBuy1Call(R.string.OptionStrategyLongCallCondor),
    Sell1PutBuy1PutBuy1PutSell1Put(R.string.OptionStrategyShortPutCondor),
    Buy1PutSell1PutSell1PutBuy1Put(R.string.OptionStrategyLongPutCondor),
    Buy1CallSell2CallBuy1Call(R.string.OptionStrategyLongCallButterfly),
    Sell1CallBuy2CallSell1Call(R.string.OptionStrategyShortCallButterfly),
    Buy1PutSell2PutBuy1Put(R.string.OptionStrategyLongPutButterfly),
    Sell1PutBuy2PutSell1Put(R.string.OptionStrategyShortPutButterfly),
    Buy1CallSell1CallSell1Call(R.string.OptionStrategyBullCallLadder),
    Buy1PutBuy1PutSell1Put(R.string.OptionStrategyBullPutLadder),
    Sell1CallBuy1CallBuy1Call(R.string.OptionStrategyBearCallLadder),
    Sell1PutSell1PutBuy1Put(R.string.OptionStrategyBearPutLadder),
    Buy1CallSell2Call(R.string.OptionStrategyRatioCall),
    Sell2PutBuy1Put(R.string.OptionStrategyRatioPut),
    /**
     * Two-argument constants differ between the getters: here getStrategyNameResource returns the
     * strangle string, while getStrategyNeutralNameResource returns the straddle string.
     */
    Buy1PutBuy1Call(R.string.OptionStrategyStrangle, R.string.OptionStrategyStraddle),
    Sell1PutSell1Call(R.string.OptionStrategyShortStrangle, R.string.OptionStrategyShortStraddle),
    StockBuy100Buy1PutSell1Call(R.string.OptionStrategyCollar),
    Sell1PutBuy1Call(R.string.OptionStrategyLongCombo, R.string.OptionStrategyLongSyntheticFuture),
    Buy1PutSell1Call(R.string.OptionStrategyShortCombo, R.string.OptionStrategyShortSyntheticFuture),
    Buy1CallBuy1Put(R.string.OptionStrategyStraddle),
    Sell1CallSell1Put(R.string.OptionStrategyShortStraddle),
    /**
     * Several constants share one resource (Strip appears on both this line and the next), so a
     * resource id does not identify a single constant.
     */
    Buy2PutBuy1Call(R.string.OptionStrategyStrip),
    Buy1CallBuy2Put(R.string.OptionStrategyStrip),
    Buy1PutBuy2Call(R.string.OptionStrategyStrap),
    Buy2CallBuy1Put(R.string.OptionStrategyStrap),
    StockBuy100Sell1Call(R.string.OptionStrategyCoveredCall),
    StockSell100Sell1Put(R.string.OptionStrategyCoveredPut),
    StockBuy100Buy1Put(R.string.OptionStrategySyntheticCall),
    StockSell100Buy1Call(R.string.OptionStrategySyntheticPut),
    StockSell100Buy2Call(R.string.OptionStrategyLongCallSyntheticStraddle),
    StockBuy100Buy2Put(R.string.OptionStrategyLongPutSyntheticStraddle),
    StockBuy100Sell2Call(R.string.OptionStrategyShortCallSyntheticStraddle),
    StockSell100Sell2Put(R.string.OptionStrategyShortPutSyntheticStraddle),
    Buy1CallSell1Put(R.string.OptionStrategyLongSyntheticFuture),
    Sell1CallBuy1Put(R.string.OptionStrategyShortSyntheticFuture),
    /**
     * NoStrategy stores null in both fields. Callers must null-check before unboxing the Integer
     * as a resource id, or a NullPointerException follows.
     */
    NoStrategy(null);

    /**
     * Integer rather than int lets NoStrategy hold null instead of a resource id.
     */
    private final Integer strategyNameResource;
    private final Integer strategyNeutralNameResource;

    OptionStrategy(Integer strategyNameResource) {
        // Delegating with the same id makes getStrategyNeutralNameResource equal
        // getStrategyNameResource for every single-argument constant.
        this(strategyNameResource, strategyNameResource);
    }

    OptionStrategy(Integer strategyNameResource, Integer strategyNeutralNameResource) {
        this.strategyNameResource = strategyNameResource;
        this.strategyNeutralNameResource = strategyNeutralNameResource;
    }

    public Integer getStrategyNameResource() {
        return strategyNameResource;
    }

    public Integer getStrategyNeutralNameResource() {
        return strategyNeutralNameResource;
    }

    public static OptionStrategy parse(String name) {
        OptionStrategy result;
        try {
            // valueOf needs an exact, case-sensitive constant name. A null name throws
            // NullPointerException and an unknown one throws IllegalArgumentException, and both
            // are caught below. For example, "buy1CallSell1Call" returns NoStrategy.
            result = OptionStrategy.valueOf(name);
        } catch (Exception e) {
            result = OptionStrategy.NoStrategy;
        }
        return result;
    }
}
