/*
 * Defines the steps of a track export: prepareNew binds the training, track, stream and indoor
 * flag, the write methods emit the header, track, segments, points, waypoints and footer, and
 * close releases the stream. GpxTrackWriter implements it.
 */
package com.miviria.challenge.datas.converts;

import com.miviria.challenge.contents.Track;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.contents.Waypoint;
import com.miviria.challenge.utils.locations.MyLocation;

import java.io.OutputStream;

public interface TrackFormatWriter {
	public void prepareNew(Training training, Track track, OutputStream out, boolean isIndoor);
	public String getDefaultDirectory();
	public String getExtension();
	public void writeHeader();
	public void writeFooter();
	public void writeBeginTrack(MyLocation firstLocation);
	public void writeEndTrack(MyLocation lastLocation);
	public void writeOpenSegment();
	public void writeCloseSegment();
	public void writeLocation(MyLocation location);
	public void writeWaypoint(Waypoint waypoint);
	public void close();
}
