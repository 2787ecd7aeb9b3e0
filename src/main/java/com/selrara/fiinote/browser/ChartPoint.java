package com.selrara.fiinote.browser;

/**
 * One bar of a chart: its value and the label under it.
 */
final class ChartPoint {
    final float value;
    final String label;

    ChartPoint(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
