package com.miviria.challenge.services.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a short sound clip from the app's assets once per beat. The beat interval is set in
 * milliseconds (setDelay); the clip is played on a background thread until stop.
 */
public class Metronome {

    private static final String TAG = "Metronome";

    private final SoundPool _sound_pool;
    private int _sound_id = 0;

    private int _delay_ms = 0;
    private float _left_volume = 1.0f;
    private float _right_volume = 1.0f;
    /**
     * True keeps the beat going while the workout is paused.
     */
    private boolean _continue = true;
    private boolean _paused = false;

    private HandlerThread _thread = null;
    private Handler _handler = null;

    /**
     * assetPath is the clip's path in the assets, for example "ch/metronome.wav". A clip that
     * cannot be opened leaves the metronome silent.
     */
    public Metronome(Context context, String assetPath) {
        _sound_pool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd(assetPath);
            _sound_id = _sound_pool.load(afd, 1);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + assetPath + ": " + e.toString());
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    public void setDelay(int delay_ms) {
        _delay_ms = delay_ms;
    }

    public void setVolume(float left, float right) {
        _left_volume = left;
        _right_volume = right;
    }

    public void setContiune(boolean is_continue) {
        _continue = is_continue;
    }

    /**
     * While paused the beat stops, unless setContiune(true) asked it to go on.
     */
    public void pause(boolean is_pause) {
        _paused = is_pause;
    }

    /**
     * Starts beating; a second start while running does nothing. Needs a positive delay.
     */
    public synchronized void start() {
        if (_thread != null || _delay_ms <= 0) {
            return;
        }
        _thread = new HandlerThread("metronome");
        _thread.start();
        _handler = new Handler(_thread.getLooper());
        _handler.post(_beat);
    }

    public synchronized void stop() {
        if (_handler != null) {
            _handler.removeCallbacks(_beat);
            _handler = null;
        }
        if (_thread != null) {
            _thread.quit();
            _thread = null;
        }
        _sound_pool.release();
    }

    private final Runnable _beat = new Runnable() {
        @Override
        public void run() {
            synchronized (Metronome.this) {
                // stopped meanwhile: the pool may be released already
                if (_handler == null) {
                    return;
                }
                if ((!_paused || _continue) && _sound_id != 0) {
                    _sound_pool.play(_sound_id, _left_volume, _right_volume, 1, 0, 1.0f);
                }
                _handler.postDelayed(this, _delay_ms);
            }
        }
    };
}
