/*
 * Launches EngineActivity with a push and a registration extra, then creates the adapter and calls
 * onCreate as the engine does. After the main looper runs, both extras must be gone. A broadcast
 * on the package's PUSH_MESSAGE_RECEIVE action must then show its JSON in a toast, and the finally
 * block restores the log flag and destroys the activity even when an assertion fails.
 */
package com.norrivik.engine.pushwoosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushWooshAdapterTest {

    /** The engine creates the adapter with the activity and calls onCreate, as it does through JNI. */
    @Test
    public void registrationReachesTheAdapterAndMessagesAreShown() {
        // Both extras are present at launch, so their later absence shows that the adapter removed
        // them.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("PUSH_RECEIVE_EVENT", "{}")
                .putExtra("REGISTER_EVENT", "stale");
        ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class, launch).setup();
        EngineActivity activity = controller.get();
        Log.isDebug = true; // a debug build, which shows the messages
        try {
            PushWooshAdapter adapter = new PushWooshAdapter(activity);
            adapter.onCreate();
            // Idling delivers the registration broadcast, which removes REGISTER_EVENT.
            shadowOf(Looper.getMainLooper()).idle();

            // onCreate clears the opening push; the registration broadcast clears the registration
            assertFalse(activity.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
            assertFalse(activity.getIntent().hasExtra("REGISTER_EVENT"));

            // The action name is the package name plus ".action.PUSH_MESSAGE_RECEIVE", and the
            // message JSON travels in "pw_data_json_string".
            activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
                    .putExtra("pw_data_json_string", "{\"title\":\"Towers on sale\"}"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("push message is {\"title\":\"Towers on sale\"}", ShadowToast.getTextOfLatestToast());

            adapter.onPause();
        } finally {
            Log.isDebug = false;
            controller.pause().stop().destroy();
        }
    }
}
