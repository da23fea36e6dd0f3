/*
 * Contract for a recurring task run against the track recording service.
 */
package com.miviria.challenge.services.utils;

import com.miviria.challenge.services.TrackRecordingService;

public interface PeriodicTask
{
	void start();
	void shutdown();
	void run(TrackRecordingService service);
}
