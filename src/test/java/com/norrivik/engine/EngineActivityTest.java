/*
 * Drives the game activity under Robolectric with native calls recorded as text lines. One test
 * plays the renderer by hand to show when frames start rendering and how tick listeners wrap them,
 * one sends touches, keys and text through the views and checks the lines they produce, and one
 * walks the lifecycle to check what reaches the engine and an added expansion. Each test starts
 * from a fully set-up activity that is torn down afterwards unless the test already destroyed it.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norrivik.expansions.ActivityState;
import com.norrivik.expansions.ExpansionsManager;
import com.norrivik.expansions.IEngineExpansion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

/** The game activity: render loop and tick listeners, input reaching the engine, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

    private ActivityController<EngineActivity> controller;
    private EngineActivity activity;

    @Before
    public void start() {
        // Recording starts before setup so the calls made while the activity starts are captured.
        Natives.record();
        controller = Robolectric.buildActivity(EngineActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void finish() {
        // Skipped when the test has already destroyed the activity itself.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void framesRunBetweenTickListenersOnceTheSurfaceHasSettled() {
        final List<String> ticks = new ArrayList<String>();
        EngineActivity.ActivityTickListener listener = new EngineActivity.ActivityTickListener() {
            @Override
            public void onBeginTick() {
                ticks.add("begin");
            }

            @Override
            public void onEndTick() {
                ticks.add("end");
            }
        };
        activity.addTickListener(listener);
        // Added twice, yet each frame below yields one begin and one end, so a listener is held
        // only once.
        activity.addTickListener(listener);

        Renderer renderer = activity.mRenderer;
        renderer.onSurfaceCreated(null, new EGLConfig() {
        });
        renderer.onSurfaceChanged(null, 320, 470);
        // The four frames right after the surface change draw nothing: the last native line is
        // still the init for the 320 by 470 surface and no tick has fired.
        for (int frame = 0; frame < 4; frame++) {
            renderer.onDrawFrame(null);
        }
        assertEquals(Arrays.asList("nativeInit(320, 470)"), Natives.lines().subList(Natives.lines().size() - 1, Natives.lines().size()));
        assertTrue(ticks.isEmpty());

        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // From the fifth frame on, each frame is one begin, one native render and one end.
        assertEquals(Arrays.asList("begin", "end", "begin", "end"), ticks);
        assertEquals(Arrays.asList("nativeInit(320, 470)", "nativeInit(320, 470)", "nativeRender()", "nativeRender()"),
                Natives.lines().subList(Natives.lines().size() - 4, Natives.lines().size()));

        // A single removal stops the listener even though it was added twice, so the seventh frame
        // adds no ticks.
        activity.removeTickListener(listener);
        renderer.onDrawFrame(null);
        assertEquals(4, ticks.size());
    }

    @Test
    public void touchesKeysAndTextReachTheEngine() throws Exception {
        EngineGLSurfaceView view = activity.mGLView;
        long now = SystemClock.uptimeMillis();
        // Single-pointer events with no meta state, so each reaches the engine as touch id 0 at
        // the given coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 15, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 15, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_CANCEL, 15, 25, 0));
        view.requestFocus();
        // The back key reaches the engine as key code 4 on both press and release.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The trailing newline produces no line of its own; only hi is inserted.
        activity.mEditText.append("hi\n");
        // Removing the character at index 1 is reported as one backward delete, and the view's
        // content is then h.
        activity.mEditText.getText().delete(1, 2);
        Natives.glIdle(activity);

        assertEquals(Arrays.asList("nativeTouchesBegin(0, 10.0, 20.0)", "nativeTouchesMove(0 15.0 25.0)",
                "nativeTouchesEnd(0, 15.0, 25.0)", "nativeTouchesCancel(0 15.0 25.0)", "nativeKeyDown(4)",
                "nativeKeyUp(4)", "nativeInsertText(hi)", "nativeDeleteBackward()"),
                Natives.lines().subList(Natives.lines().size() - 8, Natives.lines().size()));
        assertEquals("h", view.getContentText());
    }

    @Test
    public void lifecycleReachesTheEngineAndTheExpansions() throws Exception {
        final List<ActivityState> states = new ArrayList<ActivityState>();
        final List<Integer> results = new ArrayList<Integer>();
        // Added after setup, so the start-up resume is not among its states; it records each state
        // change and each result's request code.
        ExpansionsManager.getInstance(activity).addExpansion(new IEngineExpansion() {
            public void onAddExpansion() {
            }

            public void onRemoveExpansion() {
            }

            public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
                results.add(requestCode);
            }

            public void onActivitySateChange(ActivityState what, Context context, Handler handler) {
                states.add(what);
            }
        });
        // The resume during setup has already reached the engine.
        assertTrue(Natives.lines().contains("nativeOnResume()"));

        controller.pause();
        // Each lifecycle step is flushed through Natives.glIdle before its line is checked.
        Natives.glIdle(activity);
        assertEquals("nativeOnPause()", Natives.lines().get(Natives.lines().size() - 1));
        controller.resume();
        Natives.glIdle(activity);
        assertEquals("nativeOnResume()", Natives.lines().get(Natives.lines().size() - 1));

        // Losing window focus reaches the expansion as LOST_FOCUS, between the RESUME and the
        // final PAUSE.
        controller.windowFocusChanged(false);
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
        // Delivers a result for the request started with code 7; the expansion receives that code
        // exactly once.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(new Intent(Intent.ACTION_VIEW), 0, null);
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList(ActivityState.PAUSE, ActivityState.RESUME, ActivityState.LOST_FOCUS,
                ActivityState.PAUSE, ActivityState.STOP, ActivityState.DESTROY), states);
        assertEquals(Arrays.asList(7), results);
        // After destroy, the activity no longer reports itself as the current instance.
        assertEquals(null, EngineActivity.getInstance());
    }
}
