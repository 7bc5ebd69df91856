/*
 * Stand-in for achartengine's PointStyle, used by MainActivity's spectrum chart; not the real
 * library.
 */
package org.achartengine.chart;

/**
 * How the points of a series are marked.
 */
public enum PointStyle {
    POINT,
    DIAMOND
}
