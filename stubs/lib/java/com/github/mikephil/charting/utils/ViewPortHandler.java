// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.utils;

/** The drawing area of a chart; handed to value formatters. */
public class ViewPortHandler {
}
