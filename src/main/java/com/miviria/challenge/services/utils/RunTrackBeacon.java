package com.miviria.challenge.services.utils;

import android.location.Location;

import java.util.ArrayList;

/**
 * Derives two beacon points from the first stretch of a run, then tests whether later track
 * segments cross the line between them. Points are stored until the beacon is fixed and cleared
 * after.
 */
public class RunTrackBeacon {
	static	final	long	BIGNUM					= 10000000000L;;
	static final double	FRONT_DIST_THREAD		= 15.0;

	double	_track_dist	= -1;
	double	_cur_dist	= 0;
	boolean	_fixed		= false;

	ArrayList<RLocation>	_run_point	= new ArrayList<RLocation>();
	Location				_beacon_1	= new Location((String) null);
	Location				_beacon_2	= new Location((String) null);

	public RunTrackBeacon(double track_limit) {
		if (track_limit > 0)
			_track_dist = track_limit * 3 /4;
		else
			_track_dist = -1;
	}

	public void reset(double track_dist) {
		if (track_dist > 0)
			_track_dist = track_dist * 3 / 4;
		else
			_track_dist = -1;
		_cur_dist = 0;
		_fixed = false;
		_run_point.clear();
	}

	public int getBeacon1Lat() {
		// Degrees scaled to microdegrees and truncated toward zero, e.g. 25.0330 gives 25033000.
		return (int) (_beacon_1.getLatitude() * 1e6);
	}

	public int getBeacon1Lon() {
		return (int) (_beacon_1.getLongitude() * 1e6);
	}

	public int getBeacon2Lat() {
		return (int) (_beacon_2.getLatitude() * 1e6);
	}

	public int getBeacon2Lon() {
		return (int) (_beacon_2.getLongitude() * 1e6);
	}

	public boolean isFixed() {
		return _fixed;
	}

	public void addRunPoint(Location newl) {
		// if beacon is fixed, we don't care the new run point
		if (_fixed)
			return;

		if (newl == null)
			return;

		// A (0,0) fix is treated as no fix and skipped.
		if ((newl.getLatitude() == 0) && (newl.getLongitude() == 0))
			return;

		if (_run_point.size() == 0) {
			_run_point.add(new RLocation(newl));
			return;
		}

		
		RLocation old = _run_point.get(_run_point.size()-1);

		double dist = newl.distanceTo(old);
		if (dist <= 0)
			return;

		RLocation rl = new RLocation(newl);
		// setDist always runs first and flags a jump of at least 50 m within 0 to 20 s. Such a
		// jump before 15 m has been gathered restarts tracking from this point. Later jumps are
		// kept and counted.
		if (rl.setDist(dist, rl.getTime() - old.getTime()) && (_cur_dist<FRONT_DIST_THREAD)) {
			// get a notify point too early, it seems to be an far away point
			// clear all points, and continue tracking
			_run_point.clear();
			_cur_dist = 0;
			rl.clearDist();
			_run_point.add(rl);
		} else {
			_run_point.add(rl);
			_cur_dist += dist;
			calcBeacon();
		}
	}

	public void setFixed() {
		_fixed = true;
		_run_point.clear();
	}

	private void calcBeacon() {
		int count = _run_point.size();
		if (count < 10)
			return;

		if (_cur_dist < _track_dist)
			return;

		RLocation first = _run_point.get(0);
		double startLat = first.getLatitude();
		double startLon = first.getLongitude();

		RLocation last = _run_point.get(count - 1);
		double endLat = last.getLatitude();
		double endLon = last.getLongitude();

		double centerLat = 0;
		double centerLon = 0;

		for (int i = 0; i < count; ++i) {
			RLocation l = _run_point.get(i);
			centerLat += l.getLatitude();
			centerLon += l.getLongitude();
		}

		// Start and end each get count/8 extra weight, e.g. 16 points gives bias 2 and divisor 20.
		int bias = count / 8;

		centerLat += bias * startLat;
		centerLon += bias * startLon;

		centerLat += bias * endLat;
		centerLon += bias * endLon;

		centerLat = centerLat / (count + bias * 2);
		centerLon = centerLon / (count + bias * 2);

		_beacon_1.setLatitude(centerLat);
		_beacon_1.setLongitude(centerLon);

		// Mirrors the center through the start point, so the beacon line runs through the start.
		_beacon_2.setLatitude(startLat + startLat - centerLat);
		_beacon_2.setLongitude(startLon + startLon - centerLon);

		setFixed();
	}

	public boolean isIntersect(Location a, Location b) {
		// Always false until calcBeacon or setFixed has run.
		if (!_fixed)
			return false;

		double b1_lat = _beacon_1.getLatitude();
		double b1_lon = _beacon_1.getLongitude();
		double b2_lat = _beacon_2.getLatitude();
		double b2_lon = _beacon_2.getLongitude();

		double a_lat = a.getLatitude();
		double a_lon = a.getLongitude();

		double b_lat = b.getLatitude();
		double b_lon = b.getLongitude();

		// Cheap bounding-box rejections on each axis before the exact test. Latitude and longitude
		// are treated as plane coordinates.
		if (b1_lat > b2_lat) {
			if ((b1_lat < a_lat) && (b1_lat < b_lat))
				return false;
			if ((b2_lat > a_lat) && (b2_lat > b_lat))
				return false;
		} else {
			if ((b1_lat > a_lat) && (b1_lat > b_lat))
				return false;
			if ((b2_lat < a_lat) && (b2_lat < b_lat))
				return false;
		}

		if (b1_lon > b2_lon) {
			if ((b1_lon < a_lon) && (b1_lon < b_lon))
				return false;
			if ((b2_lon > a_lon) && (b2_lon > b_lon))
				return false;
		} else {
			if ((b1_lon > a_lon) && (b1_lon > b_lon))
				return false;
			if ((b2_lon < a_lon) && (b2_lon < b_lon))
				return false;
		}

		return doLineSegmentsIntersect(b1_lat, b1_lon, b2_lat, b2_lon, a_lat, a_lon, b_lat, b_lon);
	}

	/*
	 * Determine if two line segments intersect.
	 * 
	 * Line Segment A is given by endpoints (Ax, Ay), (Bx, By). Line Segment B
	 * is given by endpointes (Cx, Cy), (Dx, Dy).
	 */
	static boolean doLineSegmentsIntersect(double Ax, double Ay, double Bx, double By, double Cx, double Cy, double Dx,
			double Dy) {
		int d1 = computeDirection(Cx, Cy, Dx, Dy, Ax, Ay);
		int d2 = computeDirection(Cx, Cy, Dx, Dy, Bx, By);
		int d3 = computeDirection(Ax, Ay, Bx, By, Cx, Cy);
		int d4 = computeDirection(Ax, Ay, Bx, By, Dx, Dy);

		// A proper crossing needs each segment to straddle the other. Collinear touching also
		// counts as intersecting.
		return ((((d1 > 0) && (d2 < 0)) || ((d1 < 0) && (d2 > 0))) && (((d3 > 0) && (d4 < 0)) || ((d3 < 0) && (d4 > 0))))
				|| ((d1 == 0) && isOnSegment(Cx, Cy, Dx, Dy, Ax, Ay))
				|| ((d2 == 0) && isOnSegment(Cx, Cy, Dx, Dy, Bx, By))
				|| ((d3 == 0) && isOnSegment(Ax, Ay, Bx, By, Cx, Cy))
				|| ((d4 == 0) && isOnSegment(Ax, Ay, Bx, By, Dx, Dy));
	}

	static int computeDirection(double Ax, double Ay, double Bx, double By, double Cx, double Cy) {
		// Compute the cross product of the vector a = AB and
		// the vector b = AC (the length is not important).

		double crossproduct = (Cx - Ax) * (By - Ay) - (Bx - Ax) * (Cy - Ay);

		if (crossproduct < 0) {
			// orientation is clockwise.

			return -1; // point C is right of segment AB when
			// the segment is oriented towards B from A.

		} else if (crossproduct > 0) {

			return 1; // point C is left of segment AB.

		}

		// crossproduct==0, then we know that A, B and C are colinear.

		return 0;

	}

	/**
	 * A box check alone is enough only because callers first require a zero cross product.
	 */
	static boolean isOnSegment(double Ax, double Ay, double Bx, double By, double Cx, double Cy) {
		// Checks whether a point C lies on the closed line segment AB, by
		// checking whether C lies within the bounding box of A and B

		return ((Ax <= Cx) || (Bx <= Cx)) && ((Cx <= Ax) || (Cx <= Bx)) && ((Ay <= Cy) || (By <= Cy))
				&& ((Cy <= Ay) || (Cy <= By));

	}

	class RLocation extends Location {
		static final long		TIME_DIF_THREAD	= 20000;
		static final double	NOTIFY_DIST		= 50;

		private double	_dist			= 0;
		private boolean	_notify_flag	= false;

		public RLocation(Location l) {
			super(l);
		}

		/**
		 * t is a time difference in milliseconds. Zero or negative values never set the flag.
		 */
		public boolean setDist(double d, long t) {
			_dist = d;
			if ((_dist >= NOTIFY_DIST) && (t > 0) && (t < TIME_DIF_THREAD))
				_notify_flag = true;
			else
				_notify_flag = false;
			return _notify_flag;
		}

		public void clearDist() {
			_dist = 0;
			_notify_flag = false;
		}

		public double getDist() {
			return _dist;
		}

		public boolean isNotify() {
			return _notify_flag;
		}
	}
}
