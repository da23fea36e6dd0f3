/*
 * Runs a pre-workout screen that either counts down from ten on screen and then starts recording,
 * or starts recording at once, depending on the workout-countdown preference read in
 * onViewCreated. Starting means launching TrackRecordingService and finishing the host activity.
 * One Runnable, posted eleven times on a main-thread Handler, drives the countdown, and every tick
 * shares the _countdown_cur counter. A partial wake lock is taken when the countdown begins;
 * onDestroy releases the lock and drops any pending ticks.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.services.TrackRecordingService;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.prefs.MwPref;

//------------------------------------------------------------------------`-----
public class SportPreFragment extends MWFragment
{
    private MwTextView    countdownText;
    private FrameLayout   countdownLayout;
    /**
     * Seconds still to show. startCountdown sets it to 10 and each tick decrements it until 0,
     * when the next tick ends the countdown.
     */
    private int           _countdown_cur;
    private MwPref        _pref;
    private PowerManager.WakeLock _wake_lock;

    /**
     * Copy of the preference taken when the view was created; the final tick starts the workout
     * only when it is true.
     */
    private boolean _enable_countdown_start;

    private Handler _handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_sport_pre, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        findViews(view);
        initViews();
        _pref = ((MWMainActivity) getActivity()).getPref();
        _enable_countdown_start = _pref.getWorkoutCountdownStart();
        if (_pref.getWorkoutCountdownStart())
        {
            startCountdown();
        }
        else
        {
            startWorkout();
        }
    }

    //----------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    } //onResume

    //----------------------------
    @Override
    public void onPause()
    {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    } // onPause()

    //----------------------------
    @Override
    public int msgId()
    {
        return 257;
    } // msgId()

    //----------------------------
    @Override
    public void msgDispatch(final Message msg)
    {
    } // msgDispatch()

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (_wake_lock != null && _wake_lock.isHeld())
        {
            _wake_lock.release();
        }

        // Removes every queued tick so none runs after the fragment is destroyed.
        _handler.removeCallbacks(_count_down);
    }

    void findViews(View view)
    {
        countdownLayout = (FrameLayout) view.findViewById(R.id.sportPreFrag_countdownLayout);
        countdownText = (MwTextView) view.findViewById(R.id.sportPreFrag_countdownText);
    }

    void initViews()
    {
        // Both countdown views start hidden and only startCountdown shows them, so the
        // direct-start path never displays them.
        countdownLayout.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
    }

    void startCountdown()
    {
        // Held from the start of the countdown so the CPU keeps running until the service is
        // started; it is released only in onDestroy.
        acquireWakeLock();

        final int sec         = 10;

        // Clears ticks left from an earlier call so two countdowns never share the counter.
        _handler.removeCallbacks(_count_down);
        // Shows 10 right away, before the first tick posted below repeats it with a fade.
        countdownText.setText(sec + ""); // TODO OVO JE DA SE PRIKAZE KADA RENDERUJE
        countdownText.setVisibility(View.VISIBLE);
        countdownLayout.setVisibility(View.VISIBLE);
        _countdown_cur = sec;

        // Eleven posts in total: one now and one per second for ten seconds. Trace: the immediate
        // tick shows 10, the ticks at 1 to 9 s show 9 down to 1, and the tick at 10 s finds 0,
        // hides the views and starts the workout.
        _handler.post(_count_down);
        for (int i = 1; i <= sec; i ++)
        {
            _handler.postDelayed(_count_down, i * 1000);
        }
    }

        private final Runnable _count_down = new Runnable()
        {
            @Override
            public void run()
            {
                // A fresh one-second fade from opaque to transparent on each tick matches the
                // one-second spacing of the posts, so each number fades out before the next
                // appears.
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(1000);

                if (_countdown_cur > 0)
                {
                    countdownText.setText(_countdown_cur + "");
                    countdownText.startAnimation(anim);
                    _countdown_cur--;
                }
                else
                {
                    countdownText.setVisibility(View.GONE);
                    countdownLayout.setVisibility(View.GONE);
                    if (_enable_countdown_start)
                    {
                        startWorkout();
                    }
                }
            }

        };

    void startWorkout()
    {
        Intent intent = new Intent(getActivity(), TrackRecordingService.class);

        getActivity().startService(intent);
        // The host activity finishes right after starting the service, so this fragment is torn
        // down with it.
        getActivity().finish();
    }

    // DATA METHODS
    void acquireWakeLock()
    {
        // using a PowerManager.WakeLock to prevent  your app from losing the CPU lock
        // prevents the application processor from going to sleep, keeping the device awake while our app is running...
        try
        {
            // Each failure path returns quietly, and the countdown goes on without a lock: no
            // power service, no lock created, or a RuntimeException from the calls below.
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (pm == null)
            {
                return;
            }
            // The lock is created once and reused, and the isHeld check avoids a second acquire
            // when the countdown runs again.
            if (_wake_lock == null)
            {
                // So, we get the power manager service, and then create a wake-lock with param PowerManager.PARTIAL_WAKE_LOCK. This indicates the CPU won't go to sleep, but that the screen can.
                _wake_lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SportPreFragment");
                if (_wake_lock == null)
                {
                    return;
                }
            }
            // Then if the wave lock is not held, we can hold it
            if (!_wake_lock.isHeld())
            {
                _wake_lock.acquire();
            }
        }
        catch (RuntimeException e)
        {
            // Do nothing...
        }
    }

} // class SportPreFragment
