/*
 * Contract for producing text descriptions of one waypoint, and of a track from separate latitude
 * and longitude vectors.
 */
package com.miviria.challenge.contents;

import java.util.Vector;

public interface DescriptionGenerator
{
  public String generateWaypointDescription(Waypoint waypoint);
  public String generateTrackDescription(Track track,
                                         Vector<Double> latCoordinates,
                                         Vector<Double> lonCoordinates);
}
