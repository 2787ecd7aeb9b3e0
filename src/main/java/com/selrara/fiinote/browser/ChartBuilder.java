package com.selrara.fiinote.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the series of a chart (points, name, colour) and hands them to the chart view.
 */
final class ChartBuilder {
    final ArrayList<List<ChartPoint>> series = new ArrayList<>();
    final ArrayList<String> names = new ArrayList<>();
    final ArrayList<Integer> colors = new ArrayList<>();

    final void add(List<ChartPoint> points, String name, int color) {
        series.add(points);
        names.add(name);
        colors.add(color);
    }

    final void setInto(ListCalcChartView view) {
        view.setChart(this);
    }
}
