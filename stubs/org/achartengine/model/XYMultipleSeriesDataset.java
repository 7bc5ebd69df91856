/*
 * Stand-in for achartengine's XYMultipleSeriesDataset, used by MainActivity's spectrum chart; not
 * the real library.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered series of a chart; series i is drawn with series renderer i.
 */
public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    public void removeSeries(int index) {
        series.remove(index);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
