package com.miviria.challenge.datas.converts;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.contents.TrackBuffer;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.contents.Waypoint;
import com.miviria.challenge.contents.utils.MyTracksUtils;
import com.miviria.challenge.utils.locations.MyLocation;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the track of a training to a file through a {@link TrackFormatWriter}. The output path
 * is the file to write; when it names an existing folder, the file goes into that folder, named
 * after the track with the format's extension. TrackWriter2 is the in-memory variant.
 */
public class TrackWriter {
	private static final String TAG = TrackWriter.class.getSimpleName();

	private final Context context;
	private final Training training;
	private final Track track;
	private final MyTracksProviderUtils providerUtils;
	private final TrackFormatWriter writer;
	private final String outputPath;
	private boolean success = false;

	public TrackWriter(Context context, MyTracksProviderUtils providerUtils, Training training,
			TrackFormatWriter writer, String outputPath) {
		this.context = context;
		this.providerUtils = providerUtils;
		this.training = training;
		this.track = providerUtils.getTrack(training.getTrackId());
		this.writer = writer;
		this.outputPath = outputPath;
	}

	/**
	 * Gets the status of the last call to {@link #writeTrack()}.
	 */
	public boolean wasSuccess() {
		return success;
	}

	/**
	 * Writes the file. Without a track or an output path nothing is written and wasSuccess()
	 * stays false, as it does when writing fails.
	 */
	public void writeTrack() {
		success = false;
		if (track == null || outputPath == null) {
			Log.e(TAG, "writeTrack: no track or no path");
			return;
		}

		File file = new File(outputPath);
		if (file.isDirectory()) {
			file = new File(file, TrackWriter2.sanitizeName(String.valueOf(track.getName()))
					+ "." + writer.getExtension());
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}

		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean is_indoor = new MwPref(context).getTrainingIndoorStatus(training.getId());
			writer.prepareNew(training, track, out, is_indoor);
			writeDocument();
			success = true;
		} catch (IOException e) {
			Log.e(TAG, "writeTrack: " + e.toString());
		} catch (RuntimeException e) {
			Log.e(TAG, "writeTrack: " + e.toString());
		} finally {
			// the format writer closes the stream on success; this covers the failures
			if (!success && out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	private void writeWaypoints(long trackId) {
		Cursor waypointsCursor = providerUtils.getWaypointsCursor(trackId, 0L, 10000L);
		try {
			if (waypointsCursor == null) {
				return;
			}
			// The first row is the track's statistics marker and is skipped, as in TrackWriter2.
			if (waypointsCursor.moveToFirst()) {
				while (waypointsCursor.moveToNext()) {
					Waypoint waypoint = providerUtils.createWaypoint(waypointsCursor);
					writer.writeWaypoint(waypoint);
				}
			}
		} finally {
			if (waypointsCursor != null) {
				waypointsCursor.close();
			}
		}
	}

	/**
	 * Same layout as TrackWriter2: points in chunks, a segment per run of valid points, the first
	 * point of each segment marked as a lap when the track counted laps.
	 */
	private void writeDocument() {
		writer.writeHeader();
		MyLocation lastValidLocation = null;
		TrackBuffer trackBuffer = new TrackBuffer(1024);
		int count = 0;

		boolean isFirstSegment = true;
		boolean inSegment = false;
		while (trackBuffer.getLastLocationRead() < track.getStopId()) {
			providerUtils.getTrackPoints(track, trackBuffer);
			if (isFirstSegment) {
				writer.writeBeginTrack(trackBuffer.findStartLocation());
				isFirstSegment = false;
			}

			int loaded = trackBuffer.getLocationsLoaded();
			for (int i = 0; i < loaded; i++) {
				MyLocation loc = trackBuffer.get(i);
				if (MyTracksUtils.isValidLocation(loc)) {
					count++;
					if (!inSegment) {
						writer.writeOpenSegment();
						inSegment = true;
					}
					if (count == 1 && track.getRunTrackMode() > 0) {
						loc.setLap(true);
					}
					writer.writeLocation(loc);
					if (count >= 2) {
						lastValidLocation = loc;
					}
				} else {
					count = 0;
					if (inSegment) {
						writer.writeCloseSegment();
						inSegment = false;
					}
					lastValidLocation = null;
				}
			}
		}

		if (inSegment) {
			writer.writeCloseSegment();
		}
		if (!isFirstSegment) {
			writer.writeEndTrack(lastValidLocation);
		}
		writeWaypoints(track.getId());
		writer.writeFooter();
		writer.close();
	}
}
