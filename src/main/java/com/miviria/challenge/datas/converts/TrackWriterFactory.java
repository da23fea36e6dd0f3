/*
 * Maps a file format to its format writer and wraps that writer in a track writer. GPX is the only
 * format constant, and its MIME type and file extension are both derived from the constant's name.
 */
package com.miviria.challenge.datas.converts;

import android.content.Context;

import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;

/**
 * 
 * Factory to create track writers.
 * 
 * 
 */
public class TrackWriterFactory {

	private TrackWriterFactory() {}

	public enum TrackFileFormat {
		GPX() {
			@Override
			TrackFormatWriter newFormatWriter(Context context) {
				return new GpxTrackWriter();
			}
		};

		public String getMimeType() {
			// Builds the MIME type from the lowercased constant name, so GPX yields
			// "application/gpx+xml".
			return "application/" + getExtension() + "+xml";
		}

		public String getExtension() {
			return name().toLowerCase();
		}

		/**
		 * Creates a new TrackFormatWriter in a context.
		 */
		abstract TrackFormatWriter newFormatWriter(Context context);
	}

	/**
	 * Each call creates a fresh format writer, so writers are never shared between track writers.
	 * This variant also passes a target directory.
	 */
	public static TrackWriter newWriter(Context context, MyTracksProviderUtils providerUtils, Training training, TrackFileFormat fileFormat, String directory) {
		TrackFormatWriter writer = fileFormat.newFormatWriter(context);
		return new TrackWriter(context, providerUtils, training, writer, directory);
	}

	/**
	 * This variant takes no directory; TrackWriter2 prepares the format writer with an in-memory
	 * output stream instead.
	 */
	public static TrackWriter2 newWriter2(Context context, MyTracksProviderUtils providerUtils, Training training, TrackFileFormat fileFormat) {
		TrackFormatWriter writer = fileFormat.newFormatWriter(context);
		return new TrackWriter2(context, providerUtils, training, writer);
	}
}
