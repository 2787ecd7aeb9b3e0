/*
 * Shows statistics text with the charts painted below it inside the same TextView. setChart stores
 * the series, drops any cached bitmap and appends enough blank lines to cover the chart's height.
 * onDraw lets the TextView draw the text first. It then builds the chart bitmap on first need at
 * the current content width and draws it where the blank lines begin. A change of text colour
 * forces a rebuild, because the labels in the bitmap use that colour.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

import java.util.List;

/**
 * The statistics text with a bar chart of each series under it. The chart is drawn once into a
 * bitmap, which recycle releases; empty lines after the text make room for it when scrolling.
 */
public class ListCalcChartView extends TextView {
    /**
     * Series, names and colours to plot; while null, onDraw draws the text only.
     */
    private ChartBuilder chart;
    private Bitmap cache;
    /**
     * Number of trailing blank lines appended for the chart; onDraw also uses it to find where the
     * chart starts.
     */
    private int reserved;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ListCalcChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void setChart(ChartBuilder chart) {
        this.chart = chart;
        recycle();
        // Rounds the chart height up to whole lines, for example 2 series at density 2 give 640
        // px, and a 40 px line height gives 16 lines. The max(1, …) guards against a zero line
        // height.
        reserved = (int) Math.ceil(chartHeight() / (double) Math.max(1, getLineHeight()));
        StringBuilder space = new StringBuilder();
        for (int i = 0; i < reserved; i++) {
            space.append('\n');
        }
        append(space);
        invalidate();
    }

    private float seriesHeight() {
        return 160.0F * AppSettings.density;
    }

    private int chartHeight() {
        return chart == null ? 0 : (int) (seriesHeight() * chart.series.size());
    }

    /**
     * The bitmap is freed and cleared, so the next onDraw rebuilds it from the current chart and
     * text colour.
     */
    public final void recycle() {
        if (cache != null) {
            cache.recycle();
            cache = null;
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Axis labels are baked into the bitmap with getCurrentTextColor, so a stale bitmap would
        // keep the old colour.
        recycle();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart == null || chart.series.isEmpty() || getLayout() == null) {
            return;
        }
        int width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        if (width <= 0) {
            return;
        }
        // Built lazily at the first draw with a usable width and kept afterwards. With 2 series at
        // density 2 it is width by 640 px.
        if (cache == null) {
            cache = Bitmap.createBitmap(width, chartHeight(), Bitmap.Config.ARGB_8888);
            drawChart(new Canvas(cache), width);
        }
        int textHeight = getLayout().getLineTop(Math.max(0, getLineCount() - reserved));
        canvas.drawBitmap(cache, getTotalPaddingLeft(), getTotalPaddingTop() + textHeight, null);
    }

    /**
     * Each series gets a band of seriesHeight. Its name is drawn at the top, the bars run from two
     * text sizes below the top to two text sizes above the bottom, and the point labels go in the
     * remaining space.
     */
    private void drawChart(Canvas canvas, int width) {
        float textSize = 12.0F * AppSettings.density;
        paint.setTextSize(textSize);
        for (int s = 0; s < chart.series.size(); s++) {
            List<ChartPoint> points = chart.series.get(s);
            float top = s * seriesHeight();
            float bottom = top + seriesHeight() - 2.0F * textSize;
            float barTop = top + 2.0F * textSize;
            paint.setColor(chart.colors.get(s));
            canvas.drawText(chart.names.get(s), 0.0F, top + textSize, paint);
            // Bars scale against the largest absolute value, so negative points get bars of the
            // same kind of height as positive ones.
            float max = 0.0F;
            for (ChartPoint point : points) {
                max = Math.max(max, Math.abs(point.value));
            }
            if (points.isEmpty()) {
                continue;
            }
            // Each point gets an equal slot of the width. For example, a width of 300 over 30
            // points gives 10 px. If "0000" measures 40 px, labelEvery is 4 and only points 0, 4,
            // 8 and so on get labels.
            float step = width / (float) points.size();
            // Every label when they fit, else every second, third... one
            int labelEvery = (int) Math.ceil(paint.measureText("0000") / step);
            for (int i = 0; i < points.size(); i++) {
                ChartPoint point = points.get(i);
                // Trims 15% of the slot on each side, leaving a gap between neighbouring bars.
                float left = i * step + step * 0.15F;
                float right = (i + 1) * step - step * 0.15F;
                // A zero point, or a series whose points are all zero, draws no bar but can still
                // get its label.
                if (max > 0.0F && point.value != 0.0F) {
                    float height = (bottom - barTop) * Math.abs(point.value) / max;
                    // Negative values draw a bar of their magnitude upward from the baseline, in a
                    // fixed colour instead of the series colour.
                    paint.setColor(point.value < 0.0F ? 0xffff0000 : chart.colors.get(s));
                    canvas.drawRect(left, bottom - height, right, bottom, paint);
                }
                if (i % labelEvery == 0) {
                    paint.setColor(getCurrentTextColor());
                    canvas.drawText(point.label, left, bottom + textSize * 1.2F, paint);
                }
            }
        }
    }
}
