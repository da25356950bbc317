package com.mivevik.vda.util;

/**
 * How many columns of a given width fit the screen, and the spacing between them (both in dp).
 */
public class GridSpec {
    public int columnCount = 1;
    public int spacing;

    /**
     * At least one column: 360 dp wide with 200 dp items and 10 dp spacing gives 1 column, 720 dp
     * gives 3.
     */
    public GridSpec calculate(int width, int itemWidth, int spacing) {
        this.spacing = spacing;
        columnCount = Math.max(1, (width + spacing) / (itemWidth + spacing));
        return this;
    }
}
