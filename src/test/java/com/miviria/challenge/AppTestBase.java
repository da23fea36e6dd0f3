package com.miviria.challenge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwLogin;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.connects.mwapiv1.data.MdbLogin;
import com.miviria.challenge.frgs.utils.GetFriendRankingTask;
import com.miviria.challenge.frgs.utils.GetRatingListTask;
import com.miviria.challenge.frgs.utils.LoadRacePlanTask;
import com.miviria.challenge.frgs.utils.LoadRaceRatingTask;
import com.miviria.challenge.frgs.utils.UrLoadRacePlansTask;
import com.miviria.challenge.frgs.utils.UrSearchFriendsTask;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.stub.server.StandInServer;
import com.miviria.stub.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host would: the server stand-in on 127.0.0.1 (fresh from its seed for each
 * test), the app's server setting pointed at it, MWMainActivity built by Robolectric. Helpers wait
 * for the app's AsyncTasks and background handler by running the main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MWMainActivity> controller;
    protected MWMainActivity activity;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // A fresh start, as a new process has it: the tasks' shared "running" flags are down (a
        // task that a test left running never clears its own, since its result is never delivered).
        for (Class<?> task : new Class<?>[] {UrLoadRacePlansTask.class, LoadRacePlanTask.class,
                LoadRaceRatingTask.class, GetRatingListTask.class, GetFriendRankingTask.class,
                UrSearchFriendsTask.class}) {
            Field running = task.getDeclaredField("mIsRunning");
            running.setAccessible(true);
            running.setBoolean(null, false);
        }
        StandInServer.start(0);
        System.setProperty("mw.server", StandInServer.baseUrl());
        // The manifest's install-time permissions, which Android grants with the app, and the
        // runtime ones a user has allowed: the app asks for none of them at its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Lets the app's queued work (AsyncTasks, the activity's background handler) end and deliver its
     * results while the server and the screens are still there, and the screens' animations end:
     * left running, they would end in the next test, which shares the app's statics and main looper.
     * The setting keeps pointing at this machine.
     */
    @After
    public void stopServer() {
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            endAnimations();
            waitForQueuedWork();
            if (noQueuedTasks() && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
        }
        StandInServer.stop();
    }

    /**
     * Waits, without running the main looper, until the AsyncTasks and the activity's background
     * work queued so far have run: what they hand back is then waiting on the main looper.
     */
    private void waitForQueuedWork() {
        Handler background = activity == null ? null : activity.getBGHandler();
        CountDownLatch queued = new CountDownLatch(background == null ? 1 : 2);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        if (background != null) {
            background.post(queued::countDown);
        }
        try {
            queued.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Whether AsyncTask's serial executor has no task running or waiting. A task's result is posted
     * to the main looper before the executor lets it go, so a result still to come shows there.
     */
    private static boolean noQueuedTasks() {
        try {
            Object executor = AsyncTask.SERIAL_EXECUTOR;
            Field tasks = executor.getClass().getDeclaredField("mTasks");
            Field active = executor.getClass().getDeclaredField("mActive");
            tasks.setAccessible(true);
            active.setAccessible(true);
            synchronized (executor) {
                return active.get(executor) == null && ((java.util.Collection<?>) tasks.get(executor)).isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the animations still running (a screen's count-up), while their screens are there. */
    private static void endAnimations() {
        try {
            Class<?> handler = Class.forName("android.animation.AnimationHandler");
            Field callbacks = handler.getDeclaredField("mAnimationCallbacks");
            callbacks.setAccessible(true);
            List<?> running = (List<?>) callbacks.get(handler.getMethod("getInstance").invoke(null));
            for (Object callback : new ArrayList<>(running)) {
                if (callback instanceof ValueAnimator) {
                    ((ValueAnimator) callback).end();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    protected static State server() {
        return StandInServer.state();
    }

    /** Logs in through the app's own client as LoginMwFragment does, without the screen. */
    protected static void loginAs(String email, String password) {
        MwPref pref = new MwPref(RuntimeEnvironment.getApplication());
        MwBase.RetVal ret = new MwLogin(pref).login(email, password, null);
        assertTrue("login of " + email + ": " + ret.ret_str, ret.isOK());
        MdbLogin db = MdbLogin.getInstance(ret.ret_str);
        pref.setLogin(db.getUid(), password, db.getSignature(), false);
        ret = new MwUser(pref).getUserInfo();
        assertTrue("user info: " + ret.ret_str, ret.isOK());
        pref.setOwnerInfoStr(ret.ret_str);
    }

    /** Starts the app the way the launcher does and lets its first screen load. */
    protected MWMainActivity startApp() {
        controller = Robolectric.buildActivity(MWMainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper once (posted work, AsyncTask results that are in). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work ends in real time). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets running tasks end: waits until the main looper has stayed empty for a while. */
    protected static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen on top: the last added fragment that is showing. */
    protected Fragment topFragment() {
        List<Fragment> frags = activity.getSupportFragmentManager().getFragments();
        for (int i = frags.size() - 1; i >= 0; i--) {
            Fragment f = frags.get(i);
            if (f.isAdded() && !f.isHidden() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** Waits until the screen on top is of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        waitFor(type.getSimpleName() + " on top (now " + describeTop() + ")",
                () -> type.isInstance(topFragment()));
        return (T) topFragment();
    }

    private String describeTop() {
        Fragment f = topFragment();
        return f == null ? "none" : f.getClass().getSimpleName();
    }

    /** The view of that id under root; fails when it is not there. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V in(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                + " not found", v != null);
        return (V) v;
    }

    /** The view of that id on a screen; fails when the screen has no view or lacks it. */
    protected static <V extends View> V in(Fragment screen, int id) {
        assertTrue(screen.getClass().getSimpleName() + " has no view", screen.getView() != null);
        return in(screen.getView(), id);
    }

    /** Every visible text under a view, depth first, for asserts on what a screen shows. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    protected <V extends View> V view(int id) {
        V v = activity.findViewById(id);
        assertTrue("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                + " not found", v != null);
        return v;
    }
}
