/*
 * Writes a track and its training to an output stream as GPX XML, one line per call, and also
 * keeps a copy of every line in memory. prepareNew binds the training, track, stream and indoor
 * flag. Callers then call writeHeader, writeBeginTrack, writeOpenSegment, writeLocation for each
 * point, writeCloseSegment, writeEndTrack and writeFooter, in that nesting order, and finish with
 * close; the class itself does not check the order. The running distance, the previous point and
 * the first-lap flag carry state from one writeLocation call to the next.
 */
package com.miviria.challenge.datas.converts;

import android.location.Location;
import android.os.Environment;
import android.util.Log;

import com.miviria.challenge.contents.Track;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.contents.Waypoint;
import com.miviria.challenge.contents.utils.StringUtils;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.locations.MyLocation;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GpxTrackWriter implements TrackFormatWriter {

	private PrintWriter pw;
	private Track track;
	private Training training;
	private boolean isIndoor = false;
	private MyLocation tempLocation = null;
	/**
	 * Running distance written in each outdoor point's dist element: the sum of distanceTo divided
	 * by 1000 between consecutive points.
	 */
	private double accuDist = 0;
	private long timeOffset = 0;
	/**
	 * Created on the first println and only appended to afterwards, so it holds every line this
	 * instance has produced, including lines written after close.
	 */
	private ArrayList<String> tempOutput = null;

	static final SimpleDateFormat TIMESTAMP_FORMAT =
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	private static final Boolean CHECK_LOCATION_TIME_J7 = false; //when true, location times before the default time are shifted to the current time

	public ArrayList<String> getTempOutput(){
		return tempOutput;
	}

	public GpxTrackWriter() {
		// The pattern writes a literal 'Z', so the shared formatter must be set to UTC for the
		// times it prints to match that suffix.
		TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		pw = null;
	}

	@Override
	public void prepareNew(Training training, Track track, OutputStream out, boolean isIndoor) {
		this.training = training;
		this.track = track;
		// Must run before writeHeader, which reads track and training without null checks.
		this.pw = new PrintWriter(out);
		this.isIndoor = isIndoor;
	}

	@Override
	public String getDefaultDirectory() {
		// Returns the external storage root, the platform file separator and then the extension,
		// used as a folder name.
		return Environment.getExternalStorageDirectory() + System.getProperty("file.separator") 
				+ this.getExtension();
	}

	@Override
	public String getExtension() {
		return TrackWriterFactory.TrackFileFormat.GPX.getExtension();
	}

	@Override
	public void writeHeader() {
		if (pw != null) {
			println(pw, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			println(pw, "<gpx");
			println(pw, " version=\"1.1\"");
			println(pw, " creator=\"marathonsworld.com utc\"");
			println(pw, " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\"");
			println(pw, " xmlns=\"http://www.topografix.com/GPX/1/1\"");
			println(pw, " xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\"");
			println(pw, " xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\"");
			println(pw, " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
			println(pw, "<metadata>");
			Date date = new Date(track.getStartTime());
			println(pw, "<time>" + TIMESTAMP_FORMAT.format(date) + "</time>");
			// The default is 1; workout type 6 takes the training's condition type and type 7
			// becomes 6, so a type 7 training writes <wtype>6</wtype>.
			int keepWorkoutType = 1;
			int tmpWorkoutType = training.getWorkoutType();
			switch (tmpWorkoutType) {
			case 6:
				keepWorkoutType = training.getCondType();
				break;

			case 7:
				keepWorkoutType = 6;
				break;
			}

			// Indoor files get sport tags and an indoor flag in place of wtype, and never the
			// track distance.
			if (isIndoor) {
				if (tmpWorkoutType == 12) {
					println(pw, "<mainsport>hiking</mainsport>");
				} else {
					println(pw, "<mainsport>running</mainsport>");
				}

				println(pw, "<sportmode>running</sportmode>");
			} else {
				println(pw, "<wtype>" + String.valueOf(keepWorkoutType) + "</wtype>");
			}

			double tmpTotalDist = training.getDistance();
			if (tmpTotalDist > 0) {
				println(pw, "<total_dist>" + tmpTotalDist + "</total_dist>");
			}

			double tmpTotalDistTrack = track.getTotalDistance();
			if (isIndoor == false && tmpTotalDistTrack > 0) {
				// Locale.US keeps the decimal point a '.', so a track total of 12345.6 is written
				// as "12.35".
				println(pw, "<total_dist_track>" + String.format(Locale.US, "%.02f", tmpTotalDistTrack / 1000.0) + "</total_dist_track>");
			}

			if (isIndoor) {
				println(pw, "<indoor>1</indoor>");
			}
			println(pw, "</metadata>");
		}
	}

	@Override
	public void writeFooter() {
		if (pw != null) {
			println(pw, "</gpx>");
		}
	}

	@Override
	public void writeBeginTrack(MyLocation firstLocation) {
		if (pw != null) {
			println(pw, "<trk>");
			println(pw, "<name>" + StringUtils.stringAsCData(track.getName()) + "</name>");
			println(pw, "<desc>" + StringUtils.stringAsCData(track.getDescription()) + "</desc>");
			println(pw, "<number>" + track.getId() + "</number>");
		}
	}

	@Override
	public void writeEndTrack(MyLocation lastLocation) {
		if (pw != null) {
			println(pw, "</trk>");
		}
	}

	@Override
	public void writeOpenSegment() {
		// There is no null check here, but println skips a null writer and still records the line.
		println(pw, "<trkseg>");
	}

	@Override
	public void writeCloseSegment() {
		println(pw, "</trkseg>");
	}

	/**
	 * Cleared by the first indoor point and never set again in the shown code, so only the first
	 * indoor point this instance writes carries the lap block.
	 */
	private boolean isLapStart = true;
	@Override
	public void writeLocation(MyLocation location) {
		if (pw != null) {
			if (isIndoor == false) {
				// Only outdoor points carry coordinates; indoor points are plain trkpt elements.
				println(pw, "<trkpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\">");		
			} else {
				println(pw, "<trkpt>");
				if (isLapStart) {
					isLapStart = false;
					// The single lap block reports the training's whole distance and interval.
					double tmpLapDouble = training.getDistance();
					long tmpLapInterval = training.getInterval();
					String tmpLapStr = String.valueOf(tmpLapDouble);
					String tmpLapElapesd = String.valueOf(tmpLapInterval);
					println(pw, ("<extensions><gpxtpx:TrackPointExtension>"));
					println(pw, ("<gpxtpx:lap>1</gpxtpx:lap>"));
					println(pw, ("<gpxtpx:lap_dist>" + tmpLapStr + "</gpxtpx:lap_dist>"));
					println(pw, ("<gpxtpx:lap_elapsed>" + tmpLapElapesd + "</gpxtpx:lap_elapsed>"));
					println(pw, ("</gpxtpx:TrackPointExtension></extensions>"));
				}
			}
			long locationTime = location.getTime();
			if (CHECK_LOCATION_TIME_J7 && (locationTime < ((Long)checkDefaultTime()).longValue())) {
				if (timeOffset <= 0) {
					Date currentDate = new Date(System.currentTimeMillis());
					timeOffset = currentDate.getTime() - locationTime;
					Log.d("GpxTrackWriter", "locationTime < defaultTime timeOffset: " + timeOffset);
				}
				locationTime += timeOffset;
			}

			Date date = new Date(locationTime);
			if (isIndoor == false) {
				// Altitude and provider are written only for outdoor points.
				println(pw, "<ele>" + location.getAltitude() + "</ele>");
				println(pw, "<source>" + location.getProvider() + "</source>");
			}
			String tmpDateStr = TIMESTAMP_FORMAT.format(date);
			println(pw, "<time>" + tmpDateStr + "</time>");

			if (isIndoor == false) {	
				// The first outdoor point starts the dist element at 0.
				if (tempLocation == null) {
					println(pw, "<dist>" + "0" + "</dist>");
				} else {
					//calculate dist
					int workoutType = training.getWorkoutType();
					if (Consts.isNormalSpeed(location, tempLocation, workoutType)) {
						// Segments that fail the Consts.isNormalSpeed check are not added; for
						// example, a distanceTo of 1523.4 adds 1.5234 and is printed as "1.52".
						accuDist = accuDist + (double)(tempLocation.distanceTo(location) / 1000f);	
					}
					println(pw, "<dist>" + String.format(Locale.US, "%.02f", accuDist) + "</dist>");
				}
			}
			// Updated for indoor points too, so the next outdoor point always measures from the
			// most recent point.
			tempLocation = location;

			float tmpSpeed = 0;
			if (isIndoor == false) {
				tmpSpeed = location.getSpeed();
				// One extensions block is shared: a negative speed or a pause flag adds pause, and
				// a lap flag adds lap only when the track's run mode is above 0.
				if ((tmpSpeed < 0f || location.isPause()) //pause 
						|| (track.getRunTrackMode() > 0 && location.isLap())) { //have lap records
					println(pw, ("<extensions><gpxtpx:TrackPointExtension>"));
					if (tmpSpeed < 0f || location.isPause()) {
						println(pw, "<gpxtpx:pause>1</gpxtpx:pause>");
					}
					if (track.getRunTrackMode() > 0 && location.isLap()) {
						println(pw, "<gpxtpx:lap>1</gpxtpx:lap>");
					}
					println(pw, ("</gpxtpx:TrackPointExtension></extensions>"));
				}
			}
			println(pw, "</trkpt>");
		}
	}

	private long checkDefaultTime() {
		long reValue = 0;
		SimpleDateFormat fmDefaultTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			String defaultTime = "2016/01/01 00:00:01";
			Date dDefaultTime = fmDefaultTime.parse(defaultTime);
			reValue = dDefaultTime.getTime();
		} catch (ParseException e){
			e.printStackTrace();
		}
		return reValue;
	}

	@Override
	public void close() {
		if (pw != null) {
			pw.close();
			// Nulling the writer makes the guarded write methods skip output after close.
			pw = null;
		}
	}

	@Override
	public void writeWaypoint(Waypoint waypoint) {
		if (pw != null) {
			Location loc = waypoint.getLocation();
			// Waypoints without a location are left out entirely.
			if (loc != null) {
				println(pw, "<wpt lat=\"" + loc.getLatitude() + "\" lon=\"" + loc.getLongitude() + "\">");
				println(pw, "<name>" + StringUtils.stringAsCData(waypoint.getName()) + "</name>");
				println(pw, "<desc>" + StringUtils.stringAsCData(waypoint.getDescription()) + "</desc>");
				// Formatting the long millisecond time works because DateFormat.format accepts a
				// Number and treats it as epoch milliseconds.
				println(pw, "<time>" + TIMESTAMP_FORMAT.format(loc.getTime()) + "</time>");
				println(pw, "<ele>" + loc.getAltitude() + "</ele>");
				println(pw, "</wpt>");
			}
		}
	}

	public void println(PrintWriter outWriter, String content) {
		if (outWriter != null) {
			// Lines end with CRLF whatever the platform line separator is.
			outWriter.print(content + "\r\n");
		}

		//also keep every written line in memory
		if (tempOutput == null) {
			tempOutput = new ArrayList<String>();
		}
		// The copy is kept even when the writer is null, so getTempOutput can return content that
		// never reached a stream.
		tempOutput.add(content + "\r\n");
	}
}
