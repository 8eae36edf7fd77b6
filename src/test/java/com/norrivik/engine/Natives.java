package com.norrivik.engine;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the native engine stand-in was told: it prints each call on System.out, and this keeps
 * those lines. Also waits for what is queued on the GL thread.
 */
public final class Natives extends PrintStream {
    /**
     * A thread-safe list, since lines can be printed from the GL thread while a test reads them.
     */
    private static final List<String> sLines = new CopyOnWriteArrayList<String>();

    private Natives(PrintStream out) {
        // Autoflush is on, so each line reaches the wrapped stream at once.
        super(out, true);
    }

    /** Starts keeping the lines printed from now on. */
    public static void record() {
        // System.out is wrapped once, however often tests call record.
        if (!(System.out instanceof Natives)) {
            System.setOut(new Natives(System.out));
        }
        // Lines printed by earlier tests are dropped.
        sLines.clear();
    }

    @Override
    public void println(String line) {
        // Only println(String) calls are kept; print and the other println overloads pass through
        // unrecorded.
        sLines.add(line);
        super.println(line);
    }

    public static List<String> lines() {
        return sLines;
    }

    /** Returns once every runnable queued before on the activity's GL thread has run. */
    public static void glIdle(EngineActivity activity) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The runnable queues behind everything queued earlier, so its countdown means those have
        // run.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // The wait is bounded, so a stuck GL thread fails the test instead of hanging it.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the GL thread did not run");
        }
    }
}
