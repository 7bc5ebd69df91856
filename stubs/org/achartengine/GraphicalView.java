/*
 * Stand-in for achartengine's GraphicalView, used by MainActivity's spectrum chart; not the real
 * library. A small line chart of its own.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;

/**
 * Draws the dataset's series as lines with point marks, each in its series renderer's colour,
 * scaled to the renderer's axis ranges inside its margins, with grid, axes and labels.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat labelFormat = new DecimalFormat("0.##");

    GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Draws the chart again with the current data and settings. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * Draws no chart title or legend and handles no touch, so the chart cannot be panned or
     * zoomed, unlike achartengine's view, which draws a legend when one is shown and pans and
     * zooms on touch.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] m = renderer.getMargins();
        int w = getWidth();
        int h = getHeight();
        float left = m[1];
        float top = m[0];
        float right = w - m[3];
        float bottom = h - m[2];
        if (right <= left || bottom <= top) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, bottom, w, h, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, w, bottom, paint);

        double xMin = renderer.getXAxisMin();
        double xMax = renderer.getXAxisMax();
        double yMin = renderer.getYAxisMin();
        double yMax = renderer.getYAxisMax();
        double xScale = (right - left) / (xMax - xMin);
        double yScale = (bottom - top) / (yMax - yMin);

        // Grid and labels.
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setStrokeWidth(1);
        int xLabels = Math.max(1, renderer.getXLabels());
        paint.setTextAlign(renderer.getXLabelsAlign());
        // The x range is cut into exactly getXLabels() equal steps, with a label at each end, not
        // the rounded steps achartengine chooses: 0 to 10 with 3 gives labels 0, 3.33, 6.67 and
        // 10.
        for (int i = 0; i <= xLabels; i++) {
            double value = xMin + i * (xMax - xMin) / xLabels;
            float x = (float) (left + (value - xMin) * xScale);
            if (renderer.isShowGrid()) {
                paint.setColor(renderer.getAxesColor());
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(renderer.getLabelsColor());
            canvas.drawText(labelFormat.format(value), x, bottom + renderer.getLabelsTextSize(), paint);
        }
        int yLabels = Math.max(1, renderer.getYLabels());
        paint.setTextAlign(renderer.getYLabelsAlign());
        for (int i = 0; i <= yLabels; i++) {
            double value = yMin + i * (yMax - yMin) / yLabels;
            float y = (float) (bottom - (value - yMin) * yScale);
            if (renderer.isShowGrid()) {
                paint.setColor(renderer.getAxesColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(renderer.getLabelsColor());
            canvas.drawText(labelFormat.format(value), left - 2, y + renderer.getLabelsTextSize() / 3, paint);
        }

        // Axes and the x title.
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(renderer.getLabelsColor());
        canvas.drawText(renderer.getXTitle(), right, bottom - 4, paint);

        // Series, clipped to the plot area.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        // Every series is scaled to the one y range and its scale number is ignored, unlike
        // achartengine, which gives each scale its own range.
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
            int n = series.getItemCount();
            float[] xs = new float[n];
            float[] ys = new float[n];
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                xs[i] = (float) (left + (series.getX(i) - xMin) * xScale);
                ys[i] = (float) (bottom - (series.getY(i) - yMin) * yScale);
                if (i == 0) {
                    line.moveTo(xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            paint.setColor(r.getColor());
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(line, paint);
            drawPoints(canvas, r, xs, ys);
        }
        canvas.restore();
    }

    private void drawPoints(Canvas canvas, XYSeriesRenderer r, float[] xs, float[] ys) {
        float size = renderer.getPointSize();
        if (r.getPointStyle() == PointStyle.POINT) {
            float[] pts = new float[xs.length * 2];
            for (int i = 0; i < xs.length; i++) {
                pts[2 * i] = xs[i];
                pts[2 * i + 1] = ys[i];
            }
            paint.setStrokeWidth(size / 2);
            canvas.drawPoints(pts, paint);
            return;
        }
        paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        for (int i = 0; i < xs.length; i++) {
            Path diamond = new Path();
            diamond.moveTo(xs[i], ys[i] - size);
            diamond.lineTo(xs[i] + size, ys[i]);
            diamond.lineTo(xs[i], ys[i] + size);
            diamond.lineTo(xs[i] - size, ys[i]);
            diamond.close();
            canvas.drawPath(diamond, paint);
        }
    }
}
