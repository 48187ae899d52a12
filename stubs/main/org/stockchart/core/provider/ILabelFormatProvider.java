// Stand-in for the StockChart library's axis label provider: turns an axis value into its label.
package org.stockchart.core.provider;

import org.stockchart.core.Axis;

public interface ILabelFormatProvider {
    String getAxisLabel(Axis axis, Double value);
}
