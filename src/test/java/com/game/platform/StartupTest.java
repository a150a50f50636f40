/*
 * Checks what the SDK holds once the test application and platform init have run: the request
 * queue, prefs, billing timer, phone info values, registered interfaces, orientation and the
 * Adjust config with its attribution listener. It also checks that an SDK screen takes the game's
 * landscape orientation and language. countEvents is shared with other tests to count recorded
 * events by name.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.database.Cursor;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.lannorio.sdk.activity.OasisSdkPayHistoryActivity;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.utils.AdjustAttributionTracker;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SdkInitializer;
import com.lannorio.sdk.base.utils.SessionState;
import com.lannorio.sdk.pay.googleplay.utils.GooglePlayBillingHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends GameTestCase {

    @Test
    public void applicationAndInitPlatformStartTheSdk() {
        assertNotNull(SdkInitializer.getRequestQueue());
        assertNotNull(SessionState.prefs);
        assertNotNull(GooglePlayBillingHelper.timer);
        assertEquals("demogame", PhoneInfo.instance().gameCode);
        assertEquals("online", PhoneInfo.instance().sdk_GameMode);
        assertEquals("ja", PhoneInfo.instance().language_using);
        assertNotNull(SessionState.platformInterface);
        assertNotNull(SessionState.paymentInterface);
        assertTrue(SDKUtils.isShowLine(game));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, SessionState.screenOrientation);
        assertTrue(Adjust.config.onAttributionChangedListener instanceof AdjustAttributionTracker);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.config.environment);
        // The channel event is recorded asynchronously, so the test waits for it; step one must
        // then be recorded exactly once.
        waitFor("the attribution event", () -> countEvents("sdk_channel_init") > 0);
        assertEquals(1, countEvents("sdk_track_step1"));
    }

    @Test
    public void sdkScreensFollowTheGameOrientationAndLanguage() {
        // Built directly with no login, so orientation and language come from startup alone.
        OasisSdkPayHistoryActivity screen = Robolectric.buildActivity(OasisSdkPayHistoryActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals("ja", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    static int countEvents(String name) {
        // Counts the rows of mdata_events with the given eventname; try-with-resources closes the
        // cursor.
        try (Cursor cursor = SdkInitializer.getApiClient().query("mdata_events", new String[]{"eventname"},
                "eventname=?", new String[]{name})) {
            return cursor.getCount();
        }
    }
}
