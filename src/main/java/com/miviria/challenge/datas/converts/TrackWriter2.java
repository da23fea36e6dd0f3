package com.miviria.challenge.datas.converts;

import android.app.Activity;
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

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Writes a track through a {@link TrackFormatWriter}.
 */
public class TrackWriter2 {
	/**
	 * Each byte is stored as one char, and toString() returns everything written so far.
	 */
	private static final String TAG = TrackWriter2.class.getSimpleName();

	private final Context context;
	private final Training training;
	private final Track track;
	private final MyTracksProviderUtils providerUtils;

	private final TrackFormatWriter writer;
	private Runnable onCompletion = null;
	private boolean success = false;
	private int errorMessage = -1;
	private MwPref mwPref;

	/**
	 * The set of characters removed from a file name: all ASCII characters
	 * except digits and letters.
	 */
	private static final HashSet<Character> PROHIBITED_CHARACTERS = new HashSet<Character>();
	static {
		int i;
		// Removed ranges are 0x00-0x2F, 0x3A-0x40, 0x5B-0x60 and 0x7B-0x7F, so only 0-9, A-Z and
		// a-z survive from ASCII; characters above 0x7F are never removed.
		for (i = 0; i < 0x30; i++) {
			PROHIBITED_CHARACTERS.add(Character.valueOf((char) i));
		}
		for (i = 0x3a; i < 0x41; i++) {
			PROHIBITED_CHARACTERS.add(Character.valueOf((char) i));
		}
		for (i = 0x5b; i < 0x61; i++) {
			PROHIBITED_CHARACTERS.add(Character.valueOf((char) i));
		}
		for (i = 0x7b; i < 0x80; i++) {
			PROHIBITED_CHARACTERS.add(Character.valueOf((char) i));
		}
	}

	public TrackWriter2(Context context, MyTracksProviderUtils providerUtils, Training training, TrackFormatWriter writer) {
		this.context = context;
		this.providerUtils = providerUtils;
		this.training = training;
		this.track = this.providerUtils.getTrack(training.getTrackId());
		this.writer = writer;
		this.mwPref = new MwPref(context);
	}

	/**
	 * Sets the on completion runnable.
	 *
	 * @param onCompletion the on completion runnable
	 */
	public void setOnCompletion(Runnable onCompletion) {
		this.onCompletion = onCompletion;
	}

	/**
	 * Writes the track. Sets the success status accordingly. Notifies the
	 * completion callback if not null.
	 */
	public void writeTrack() {
		// Reset first, so a missing track or a thrown exception leaves wasSuccess() false.
		success = false;
		// With no track nothing is written, but the completion callback still runs.
		if (track != null) {
			if (mwPref != null) {
				// The output stays in memory; nothing is written to a file here.
				OutputStream outputStream = new OutputStream() {
					private StringBuilder sb = new StringBuilder();

					@Override
					public void write(int b) throws IOException {
						sb.append((char)b);
					}

					@Override
					public String toString() {
						return sb.toString();
					}
				};

				long training_id = training.getId();
				boolean is_indoor = mwPref.getTrainingIndoorStatus(training_id);
				writer.prepareNew(training, track, outputStream, is_indoor);
			}
			writeDocument();
		}
		finished();
	}

	public String getTrackString() {
		String ret = "";
		// Requires the writer to be a GpxTrackWriter, or the cast throws ClassCastException.
		ArrayList<String> temp_output = ((GpxTrackWriter)writer).getTempOutput();
		if (temp_output != null) {
			StringBuilder gpx_content = new StringBuilder();
			for (Object v: temp_output) {
				gpx_content.append(v.toString());
			}

			ret = gpx_content.toString();
		} else {
			Log.e(TAG, "getTrackString tempOutput null");
		}

		return ret;
	}

	/**
	 * Gets the error message, only defined if success is false.
	 */
	public int getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Gets the status of the last call to {@link #writeTrack()}.
	 */
	public boolean wasSuccess() {
		return success;
	}

	/**
	 * Notifies the completion callback if not null.
	 */
	private void finished() {
		if (onCompletion != null) {
			runOnUiThread(onCompletion);
		}
	}

	/**
	 * Runs a {@link Runnable} on the context's UI thread.
	 *
	 * @param runnable the runnable to run
	 */
	protected void runOnUiThread(Runnable runnable) {
		// If the context is not an Activity, the runnable is dropped and the completion callback
		// never runs.
		if (context instanceof Activity) {
			((Activity)context).runOnUiThread(runnable);
		}
	}

	/**
	 * Removes all characters that are not valid for a file name and cuts the
	 * result to at most 252 characters.
	 *
	 * @param fileName A string to be sanitized
	 * @return the sanitized string
	 */
	static String sanitizeName(String fileName) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fileName.length(); i++) {
			char c = fileName.charAt(i);
			if (!PROHIBITED_CHARACTERS.contains(c)) {
				sb.append(c);
			}
		}
		// For example, 300 allowed characters are cut to the first 252.
		if (sb.length() > 252) {
			return sb.substring(0, 252);
		} else {
			return sb.toString();
		}
	}

	private void writeWaypoints(long wpt_id) {
		Cursor waypointsCursor = providerUtils.getWaypointsCursor(wpt_id, 0L, 10000L);
		try {
			if (waypointsCursor == null) {
				return;
			}
			// The first row is skipped.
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

	void writeDocument() {
		Log.d("MyTracks", "Started writing track.");
		writer.writeHeader();
		MyLocation lastValidLocation = null;
		// Points are read in chunks of up to 1024 until the last location read reaches the track's
		// stop id.
		TrackBuffer trackBuffer = new TrackBuffer(1024);
		int count = 0;

		boolean isFirstSegment = true;
		boolean inSegment = false;
		// Each getTrackPoints call must advance getLastLocationRead, or this loop never ends.
		while (trackBuffer.getLastLocationRead() < track.getStopId()) {
			Log.d("MyTracks", "Reading track points starting at: " + trackBuffer.getLastLocationRead());

			providerUtils.getTrackPoints(track, trackBuffer);
			// The track is opened once, using the start location found in the first chunk.
			if (isFirstSegment) {
				MyLocation firstLocation = trackBuffer.findStartLocation();
				writer.writeBeginTrack(firstLocation);
				isFirstSegment = false;
			}

			int wayPointsPublished = trackBuffer.getLocationsLoaded();
			Log.d("MyTracks", "Reading " + trackBuffer.getLocationsLoaded() + " Ending at: " + trackBuffer.getLastLocationRead());
			for (int i = 0; i < wayPointsPublished; i++) {
				MyLocation loc = trackBuffer.get(i);

				if (MyTracksUtils.isValidLocation(loc)) {

					// count is the number of consecutive valid points in the current segment. An
					// invalid point resets it to 0 and closes the segment.
					count++;
					if (!inSegment) {
						writer.writeOpenSegment();
						inSegment = true;
					}

					// Only the first point of each segment is marked as a lap, and only when the
					// run track mode is above 0.
					if (count == 1 && track.getRunTrackMode() > 0) {
						loc.setLap(true);
					}
					writer.writeLocation(loc);
					// A run of one valid point leaves lastValidLocation null. Because of this,
					// writeEndTrack can receive null.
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

		// The end of the track is written only if the loop ran at least once. The header,
		// waypoints and footer are always written.
		if (!isFirstSegment) {
			writer.writeEndTrack(lastValidLocation);
		}
		writeWaypoints(track.getId());
		writer.writeFooter();
		writer.close();
		// This is reached only when no step threw an exception.
		success = true;
		Log.d("MyTracks", "Done writing track.");
	}
}
