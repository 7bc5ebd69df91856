/*
 * Stand-in for achartengine's XYSeriesRenderer, used by MainActivity's spectrum chart; not the
 * real library.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * How one series is drawn: its colour and point marks.
 */
public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private PointStyle pointStyle = PointStyle.POINT;
    private boolean fillPoints;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }
}
