package com.lannorio.sdk.base.report;

import android.text.TextUtils;

import com.lannorio.sdk.base.entity.ReportSdkLogInfo;

import java.util.List;

/**
 * Stores the SDK's events in the mdata_events table. Each value is a JSON member such as
 * "\"uid\":\"42\""; the content also carries the event's number in the session.
 */
public class EventReporter {
    /**
     * Counts the events since the last reset, so the first event after a reset carries seq 1.
     */
    private static int sequence = 0;

    public static void trackEvent(String eventName, List<String> params, List<String> eventData) {
        sequence++;
        // Values are joined as given. A null list gives an empty object, for example
        // {"params":{},"event":{},"seq":3}.
        String content = "{\"params\":{" + (params == null ? "" : TextUtils.join(",", params))
                + "},\"event\":{" + (eventData == null ? "" : TextUtils.join(",", eventData))
                + "},\"seq\":" + sequence + "}";
        new ReportSdkLogInfo(eventName, content);
    }

    /**
     * Starts the session's numbering over.
     */
    public static void reset() {
        sequence = 0;
    }
}
