/*
 * One test starts whichever activity the launch intent names, stepping it through create, start,
 * resume and visible. It then calls the renderer's surface and frame callbacks itself on the test
 * thread, sends one tap to the GL view and waits for the GL thread before tearing the activity
 * down in reverse order.
 */
package com.norrivik.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Starts the program as Android does: the Application the manifest names, then the activity its
 * MAIN/LAUNCHER intent resolves to. Plays the device's part for GL (surface, a few frames) and
 * touches the screen once. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, so a
        // wrongly declared launcher fails here rather than inside Robolectric.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch)
                .create().start().resume().visible();
        // The cast fails unless the launcher resolves to EngineActivity, which the renderer and GL
        // view fields below need.
        EngineActivity activity = (EngineActivity) controller.get();

        Renderer renderer = activity.mRenderer;
        // The GL arguments are null and the config is an empty anonymous EGLConfig, so the
        // renderer must not call into them during these callbacks.
        renderer.onSurfaceCreated(null, new EGLConfig() {
        });
        // The surface size is whatever the view reports after visible(), possibly zero.
        renderer.onSurfaceChanged(null, activity.mGLView.getWidth(), activity.mGLView.getHeight());
        for (int frame = 0; frame < 6; frame++) {
            renderer.onDrawFrame(null);
        }

        // Both events share one down time; the release is stamped 50 ms later at the same point
        // (120, 80), which forms a single tap.
        long now = SystemClock.uptimeMillis();
        activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 80, 0));
        activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 120, 80, 0));
        // The tap may queue work on the GL thread, and glIdle returns only after that work has
        // run, so the activity is not destroyed under it.
        Natives.glIdle(activity);

        controller.pause().stop().destroy();
    }
}
