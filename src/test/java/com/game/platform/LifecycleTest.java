package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.utils.SdkInitializer;
import com.lannorio.sdk.base.utils.SessionState;
import com.lannorio.sdk.pay.samsung.SamsungOrderStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/** Jobs 14 (role info) and 15 (lifecycle). */
public class LifecycleTest extends GameTestCase {

    @Test
    public void submitLoginInfoSetsTheRoleOnLoginAndTracksEveryAction() {
        Adjust.trackedEvents.clear();
        PlatformLvzhou.submitLoginInfo("login", "r0", "Nobody", "s0", "Server 0", "1", "0");
        SessionState.currentUser = new UserInfo();
        PlatformLvzhou.submitLoginInfo("login", "r7", "Hero", "s2", "Server 2", "10", "0");
        PlatformLvzhou.submitLoginInfo("levelup", "r8", "Other", "s3", "Server 3", "11", "1");
        waitFor("the UI thread", () -> Adjust.trackedEvents.size() == 3);
        UserInfo user = SessionState.currentUser;
        assertEquals(Arrays.asList("s2", "Server 2", "all", "Hero", "r7"),
                Arrays.asList(user.serverID, user.serverName, user.serverType, user.roleName, user.roleID));
        List<String> tracked = new ArrayList<>();
        for (AdjustEvent event : Adjust.trackedEvents) {
            tracked.add(event.eventToken);
        }
        assertEquals(Arrays.asList("login", "login", "levelup"), tracked);
        Adjust.trackedEvents.clear();
    }

    @Test
    public void lifecycleHooksTrackTheSessionAndDestroyEndsIt() throws Exception {
        assertEquals(1, StartupTest.countEvents("sdk_session_start"));
        assertTrue(Adjust.resumed);
        PlatformLvzhou.onPause();
        assertFalse(Adjust.resumed);
        PlatformLvzhou.onStop();
        PlatformLvzhou.onRestart();
        PlatformLvzhou.onStart();
        PlatformLvzhou.onResume();
        assertTrue(Adjust.resumed);
        assertEquals(1, StartupTest.countEvents("sdk_session_stop"));
        assertEquals(3, StartupTest.countEvents("sdk_session_start"));

        SessionState.currentUser = new UserInfo();
        OASISPlatform.showMenu(game, 1, true);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        PlatformLvzhou.onDestroy();
        assertEquals(1, StartupTest.countEvents("sdk_session_end"));
        assertNull(SessionState.currentUser);
        assertNull(SessionState.menuInterface);
        assertEquals(0, content.getChildCount());
        try {
            SamsungOrderStore.timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            fail("the pending order timer still runs");
        } catch (IllegalStateException expected) {
        }

        // An hour later the game is made again in the same process: a new session, numbered from 1.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(1, lastContent("sdk_track_step1").getInt("seq"));
        long duration = lastContent("sdk_session_start").getJSONObject("params").getLong("duration");
        assertTrue("duration " + duration, duration < 60000);
    }

    private static JSONObject lastContent(String name) throws Exception {
        try (Cursor cursor = SdkInitializer.getApiClient().query("mdata_events", new String[]{"eventcontent"},
                "eventname=?", new String[]{name})) {
            cursor.moveToLast();
            return new JSONObject(cursor.getString(0));
        }
    }
}
