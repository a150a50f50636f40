// Stand-in for the Adjust SDK: records what it is given in the public static fields below, for
// tests to read; nothing leaves the machine. onCreate answers an organic attribution.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {

    public static final Map<String, String> sessionCallbackParameters =
            Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    public static volatile AdjustConfig config;
    /** True after onResume, false after onPause. */
    public static volatile boolean resumed;
    private static volatile AdjustAttribution attribution;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        final AdjustAttribution organic = new AdjustAttribution();
        organic.adgroup = "";
        organic.creative = "";
        attribution = organic;
        final OnAttributionChangedListener listener = adjustConfig.onAttributionChangedListener;
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(organic));
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }
}
