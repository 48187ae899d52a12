package com.daltatro.etnamobile.android.utils;

import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.enums.OptionStrategy;
import com.daltatro.etnamobile.android.entities.enums.OptionType;
import com.daltatro.etnamobile.android.entities.enums.Side;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Names the strategy that a set of legs forms. The legs are spelled as the OptionStrategy
 * constants are: the stock leg first (side and shares per option unit), then the option legs by
 * ascending strike, puts before calls at one strike, each as side, ratio and kind. All option legs
 * must share one expiration. Where every strike is the same the neutral name is used, e.g. a
 * straddle rather than a strangle.
 */
public class OptionStrategyRecognizer {

    private static final Comparator<AdvancedLeg> BY_STRIKE = new Comparator<AdvancedLeg>() {
        @Override
        public int compare(AdvancedLeg first, AdvancedLeg second) {
            int result = Double.compare(first.getStrike(), second.getStrike());
            if (result != 0 || first.getOptionType() == second.getOptionType()) {
                return result;
            }
            return first.getOptionType() == OptionType.Put ? -1 : 1;
        }
    };

    /**
     * Returns the string resource of the strategy's name, or null when the legs form none of the
     * known strategies or are not filled in.
     */
    public static Integer recognizeStrategy(List<AdvancedLeg> legs) {
        AdvancedLeg stock = null;
        List<AdvancedLeg> options = new ArrayList<>();
        for (AdvancedLeg leg : legs) {
            if (leg.getSide() == null || !isWhole(leg.getQuantity())) {
                return null;
            }
            if (leg.isOption()) {
                if (leg.getOptionType() == null || leg.getExpiration() == null || (!options.isEmpty()
                        && leg.getExpiration().getDate() != options.get(0).getExpiration().getDate())) {
                    return null;
                }
                options.add(leg);
            } else if (stock == null) {
                stock = leg;
            } else {
                return null;
            }
        }
        if (options.isEmpty() || legs.size() < 2) {
            return null;
        }

        long unit = 0;
        for (AdvancedLeg leg : options) {
            unit = gcd(unit, leg.getQuantity().longValue());
        }
        if (stock != null && stock.getQuantity().longValue() % unit != 0) {
            return null;
        }
        Collections.sort(options, BY_STRIKE);

        StringBuilder name = new StringBuilder();
        if (stock != null) {
            name.append("Stock").append(sideName(stock)).append(stock.getQuantity().longValue() / unit);
        }
        boolean sameStrike = true;
        for (AdvancedLeg leg : options) {
            name.append(sideName(leg)).append(leg.getQuantity().longValue() / unit).append(leg.getOptionType().name());
            sameStrike = sameStrike && leg.getStrike() == options.get(0).getStrike();
        }

        OptionStrategy strategy = OptionStrategy.parse(name.toString());
        return sameStrike ? strategy.getStrategyNeutralNameResource() : strategy.getStrategyNameResource();
    }

    private static String sideName(AdvancedLeg leg) {
        return Side.POSITIVE_SIDES.contains(leg.getSide()) ? "Buy" : "Sell";
    }

    private static boolean isWhole(Double quantity) {
        return quantity != null && quantity > 0 && quantity == Math.floor(quantity);
    }

    private static long gcd(long a, long b) {
        return b == 0 ? a : gcd(b, a % b);
    }
}
