/*
 * Stand-in for achartengine's ChartFactory, used by MainActivity's spectrum chart; not the real
 * library.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Makes chart views.
 */
public class ChartFactory {

    private ChartFactory() {
    }

    /** A view that draws each series of the dataset as a line with point marks. */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer);
    }
}
