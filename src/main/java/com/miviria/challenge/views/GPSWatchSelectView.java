package com.miviria.challenge.views;

/**
 * The watch screen keeps a field of this type for a watch chooser, but nothing in the app builds
 * or uses one: the watch is found by the scan in GPSWatchFragment itself. The type is kept so that
 * field stays declared; it has no behaviour of its own.
 */
public class GPSWatchSelectView {
}
