// Stand-in for the StockChart library's price view types; the icons are the platform's own
// placeholders, as the library's art is not available.
package org.stockchart.core;

public enum StockViewType {
    CANDLESTICK(android.R.drawable.ic_menu_sort_by_size),
    BAR(android.R.drawable.ic_menu_agenda),
    LINE(android.R.drawable.ic_menu_view);

    private final int imageResource;

    StockViewType(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getImageResource() {
        return imageResource;
    }
}
