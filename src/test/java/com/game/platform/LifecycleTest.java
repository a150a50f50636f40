/*
 * Tests two things. First, that PlatformLvzhou.submitLoginInfo tracks each action as an Adjust
 * event and writes the role only into a signed-in user. Second, that the game activity's lifecycle
 * hooks report session start, stop and end events, flip Adjust's resumed flag and tear the session
 * down on destroy. Each test gets a fresh GameActivity from GameTestCase, so session counts read
 * through EventsTest.contents already include the start from that setup.
 */
package com.game.platform;

import static com.game.platform.EventsTest.contents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.utils.SessionState;
import com.lannorio.sdk.pay.samsung.SamsungOrderStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.stream.Collectors;

/** Jobs 14 (role info) and 15 (lifecycle). */
public class LifecycleTest extends GameTestCase {

    @Test
    public void submitLoginInfoSetsTheRoleOnLoginAndTracksEveryAction() {
        // Cleared first because trackedEvents is a static list that keeps the events of earlier
        // tests in the same JVM.
        Adjust.trackedEvents.clear();
        // SessionState was cleared in startGame, so no user is signed in here; the call is still
        // tracked, but its role lands nowhere.
        PlatformLvzhou.submitLoginInfo("login", "r0", "Nobody", "s0", "Server 0", "1", "0");
        // Gives the next call a user to fill.
        SessionState.currentUser = new UserInfo();
        PlatformLvzhou.submitLoginInfo("login", "r7", "Hero", "s2", "Server 2", "10", "0");
        // A levelup action does not overwrite the role: the assertion below still expects the
        // values of the r7 login.
        PlatformLvzhou.submitLoginInfo("levelup", "r8", "Other", "s3", "Server 3", "11", "1");
        // The events arrive through the UI thread, so waitFor idles the main looper until all
        // three are there.
        waitFor("the UI thread", () -> Adjust.trackedEvents.size() == 3);
        UserInfo user = SessionState.currentUser;
        // serverType "all" is not one of the arguments passed; submitLoginInfo sets it itself.
        assertEquals(Arrays.asList("s2", "Server 2", "all", "Hero", "r7"),
                Arrays.asList(user.serverID, user.serverName, user.serverType, user.roleName, user.roleID));
        assertEquals(Arrays.asList("login", "login", "levelup"),
                Adjust.trackedEvents.stream().map(event -> event.eventToken).collect(Collectors.toList()));
        Adjust.trackedEvents.clear();
    }

    @Test
    public void lifecycleHooksTrackTheSessionAndDestroyEndsIt() throws Exception {
        // One start is already reported by the activity setup in startGame.
        assertEquals(1, contents("sdk_session_start").size());
        assertTrue(Adjust.resumed);
        gameController.pause();
        assertFalse(Adjust.resumed);
        // After pause and stop have reported one stop, restart and resume together report two more
        // starts, so the count goes from 1 to 3.
        gameController.stop().restart().resume();
        assertTrue(Adjust.resumed);
        assertEquals(1, contents("sdk_session_stop").size());
        assertEquals(3, contents("sdk_session_start").size());

        // A user for showMenu to show, and for destroy to clear.
        SessionState.currentUser = new UserInfo();
        OASISPlatform.showMenu(game, 1, true);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        gameController.destroy();
        assertEquals(1, contents("sdk_session_end").size());
        assertNull(SessionState.currentUser);
        assertNull(SessionState.menuInterface);
        assertEquals(0, content.getChildCount());
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // reaching fail means destroy left the Samsung order timer running.
        try {
            SamsungOrderStore.timer.schedule(new TimerTask() { public void run() { } }, 60000);
            fail("the pending order timer still runs");
        } catch (IllegalStateException cancelled) {
        }

        // An hour later the game is made again in the same process: a new session, numbered from 1.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Robolectric.buildActivity(GameActivity.class).setup();
        // Entry 0 comes from this test's first activity and entry 1 from the new one, whose
        // sequence starts again at 1.
        assertEquals(1, contents("sdk_track_step1").get(1).getInt("seq"));
        List<JSONObject> starts = contents("sdk_session_start");
        long duration = starts.get(starts.size() - 1).getJSONObject("params").getLong("duration");
        // The hour that passed on the clock must not be counted into the new session's duration.
        assertTrue("duration " + duration, duration < 60000);
    }
}
