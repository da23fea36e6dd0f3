package com.miviria.challenge.services.utils;

import android.content.Context;

import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.services.TrackRecordingService;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.voices.VoicePrompt;

/**
 * Speaks the recording workout's status (time, distance and average speed so far) each time it
 * is run, as a low-priority voice prompt that is dropped while another prompt plays.
 */
public class StatusAnnouncerTask implements PeriodicTask {

    private final Context mContext;
    private final MwPref _mw_pref;
    private VoicePrompt _voice_prompt = null;

    public StatusAnnouncerTask(Context context) {
        mContext = context;
        _mw_pref = new MwPref(context);
        VoicePrompt.setting(context.getAssets());
    }

    @Override
    public void start() {
        _voice_prompt = VoicePrompt.getInstance(mContext);
        _voice_prompt.start();
    }

    /**
     * The track being recorded is the newest track; nothing is said before it exists.
     */
    @Override
    public void run(TrackRecordingService service) {
        if (service == null) {
            return;
        }
        if (_voice_prompt == null) {
            start();
        }
        Track track = MyTracksProviderUtils.Factory.get(service).getLastTrack();
        if (track == null) {
            return;
        }
        long seconds = track.getTotalTime() / 1000;
        double km = track.getTotalDistance() / 1000.0;
        double kmh = (seconds > 0) ? km / (seconds / 3600.0) : 0.0;

        int sport_type = (_mw_pref.getGPSWorkoutTypeSelected() == 6)
                ? VoicePrompt.VP_SPORT_RUNNING : VoicePrompt.VP_SPORT_CYCLING;
        int unit_type = (_mw_pref.getUserDistanceUnit() == 1)
                ? VoicePrompt.VP_UNIT_METRIC : VoicePrompt.VP_UNIT_IMPERIAL;
        VoicePrompt.add(VoicePrompt.VP_PROITY_LOW, sport_type, unit_type,
                VoicePrompt.VP_PROMPT_FEEDBACK, (int) seconds, km, kmh, false, 0.0, 0);
    }

    /**
     * Drops the prompts still queued.
     */
    @Override
    public void shutdown() {
        if (_voice_prompt != null) {
            VoicePrompt.freeInstance(_voice_prompt);
            _voice_prompt = null;
        }
    }
}
