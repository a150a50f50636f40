/*
 * Checks the event data the SDK writes to the mdata_events table. It covers EventReporter rows
 * with a params object, an event object and a rising seq; steps 1 to 3, each tracked once; upload
 * of sandbox logs to the test server only when asked; and the channel events sent when the Adjust
 * attribution changes. contents reads the JSON eventcontent of type-3 rows by event name. uploaded
 * finds the log the server received from this device for an action.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.report.EventReporter;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SdkInitializer;
import com.lannorio.sdk.base.utils.SessionState;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 18: events in mdata_events, step tracking, sandbox log upload, channel events. */
public class EventsTest extends GameTestCase {

    @Test
    public void eventReporterStoresNumberedRowsOfType3() throws Exception {
        // Each list item is a JSON key-value fragment. As the assertions show, the first list is
        // joined into the params object and the second into the event object.
        EventReporter.trackEvent("game_event", Arrays.asList("\"uid\":\"42\"", "\"lv\":\"3\""),
                Collections.singletonList("\"item\":\"sword\""));
        // null lists still store a row, with an empty params object.
        EventReporter.trackEvent("game_event", null, null);
        List<JSONObject> rows = contents("game_event");
        assertEquals("{\"uid\":\"42\",\"lv\":\"3\"}", rows.get(0).getJSONObject("params").toString());
        assertEquals("sword", rows.get(0).getJSONObject("event").getString("item"));
        assertEquals(0, rows.get(1).getJSONObject("params").length());
        // Consecutive rows of the same event get seq values one apart.
        assertEquals(rows.get(0).getInt("seq") + 1, rows.get(1).getInt("seq"));
    }

    @Test
    public void stepsOneToThreeAreTrackedOnceEach() throws Exception {
        // Steps arrive out of order and step 2 comes twice, yet each step must be stored exactly
        // once.
        for (String step : new String[]{"sdk_track_step2", "sdk_track_step3", "sdk_track_step1", "sdk_track_step2"}) {
            SDKUtils.trackStep(step);
        }
        for (String step : new String[]{"sdk_track_step1", "sdk_track_step2", "sdk_track_step3"}) {
            assertEquals(step, 1, contents(step).size());
        }
        assertEquals(1, CommonUtils.getPreference("sdk_step_key", 0));
        assertEquals("0", contents("sdk_track_step1").get(0).getJSONObject("params").getString("from_prev"));
    }

    @Test
    public void sandboxLogsAreUploadedWhenAskedFor() {
        CommonUtils.setEnvironment("sandbox");
        try {
            // Level 5 with the upload flag false stays local. Level 6 with the flag true is
            // uploaded, with its map sent as JSON content.
            SDKUtils.logWithLevel(5, false, "kept_here", null, "not uploaded");
            SDKUtils.logWithLevel(6, true, "pay_failed", Collections.singletonMap("order", "o1"), "no answer");
            waitFor("the uploaded log", () -> uploaded("pay_failed") != null);
            assertEquals("{\"order\":\"o1\"}", uploaded("pay_failed").get("content"));
            assertNull(uploaded("kept_here"));
        } finally {
            CommonUtils.setEnvironment("online");
        }
    }

    @Test
    public void attributionSendsChannelEventsForTheUserAndRole() throws Exception {
        // Start-up writes one sdk_channel_init row before the test adds more.
        waitFor("the start-up attribution", () -> contents("sdk_channel_init").size() == 1);
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adgroup = "group1";
        attribution.creative = "banner2";
        // The listener the SDK set on Adjust's config is called directly, four times, as uid, role
        // and trackAble change.
        OnAttributionChangedListener tracker = Adjust.config.onAttributionChangedListener;
        SessionState.currentUser = new UserInfo();
        tracker.onAttributionChanged(attribution);
        SessionState.currentUser.uid = "42";
        tracker.onAttributionChanged(attribution);
        SessionState.currentUser.roleID = "r7";
        tracker.onAttributionChanged(attribution);
        PhoneInfo.instance().trackAble = false;
        try {
            tracker.onAttributionChanged(attribution);
        } finally {
            PhoneInfo.instance().trackAble = true;
        }
        // The init rows are the start-up row plus one for each of the four calls: 1 + 4 = 5.
        assertEquals(5, contents("sdk_channel_init").size());
        assertEquals(2, contents("sdk_channel_login").size());
        assertEquals(1, contents("sdk_channel_setuserinfo").size());
        List<JSONObject> roleEvents = contents("sdk_channel_setuserinfo_roleid");
        assertEquals(1, roleEvents.size());
        JSONObject params = roleEvents.get(0).getJSONObject("params");
        // The attribution's adgroup and creative are sent as channel3 and channel4.
        assertEquals(Arrays.asList("group1", "banner2"), Arrays.asList(params.get("channel3"), params.get("channel4")));
    }

    private static Map<String, String> uploaded(String action) {
        // Matching the device id as well as the action ignores logs that other devices sent to the
        // shared server.
        return server.logs().stream().filter(log -> action.equals(log.get("action"))
                && PhoneInfo.instance().deviceId.equals(log.get("device_id"))).findFirst().orElse(null);
    }

    /** Contents of the event's rows in mdata_events, all of type 3 (ReportSdkLogInfo). */
    static List<JSONObject> contents(String name) {
        List<JSONObject> rows = new ArrayList<>();
        // try-with-resources closes the cursor even when a row's content is not valid JSON.
        try (Cursor cursor = SdkInitializer.getApiClient().query("mdata_events", new String[]{"eventcontent"},
                "eventname=? AND eventtype=3", new String[]{name})) {
            while (cursor.moveToNext()) {
                rows.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
