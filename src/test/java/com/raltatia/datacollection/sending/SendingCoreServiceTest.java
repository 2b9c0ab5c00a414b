/*
 * Checks that a SendingCoreService job run still records that the first core reading was sent when
 * the static context has been cleared, as in a fresh process.
 */
package com.raltatia.datacollection.sending;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.a.g_2;
import com.raltatia.datacollection.e_2;
import com.raltatia.datacollection.utils.SdkPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SendingCoreServiceTest {

    @Test
    public void jobRunSetsFirstReadingSentInAFreshProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        e_2.a(app, new g_2("configuration"), false);
        // With the static context cleared, the service has to work without any context cached by
        // the start call above.
        SdkContext.context = null;
        // AsyncTask work then runs on the calling thread, so its result reaches the preferences
        // before the assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // A null JobParameters is passed, so the run must not depend on it.
        Robolectric.setupService(SendingCoreService.class).onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SdkPreferences.Holder.INSTANCE.getPreferences().getBoolean("is_first_core_reading_sent", false));
    }
}
