package com.miviria.challenge.services.utils;

import android.content.Context;

import com.miviria.challenge.services.TrackRecordingService;

/** Fails to load if the status announcer class cannot be found. */
public class SafeStatusAnnouncerTask implements PeriodicTask {

  static {
    // Loading this class fails unless StatusAnnouncerTask can be loaded.
    try {
      Class.forName("com.miviria.challenge.services.utils.StatusAnnouncerTask");
    } catch (ClassNotFoundException e) {
      // Rethrowing from a static initializer makes class initialization fail.
      throw new RuntimeException(e);
    } catch (LinkageError e) {
      throw new RuntimeException(e);
    }
  }

  private StatusAnnouncerTask announcer;
  
  /**
   * Does nothing.  It's only purpose is to ensure this class has been loaded.
   * If the announcer class is missing, loading this class fails.
   *
   */
  public static void checkAvailable() {}
  
  public SafeStatusAnnouncerTask(Context context) {
    this.announcer = new StatusAnnouncerTask(context);
  }
  
  @Override
  public void run(TrackRecordingService recordingService) {
    announcer.run(recordingService);
  }

  @Override
  public void start() {}
  
  @Override
  public void shutdown() {
    announcer.shutdown();
  }
}
